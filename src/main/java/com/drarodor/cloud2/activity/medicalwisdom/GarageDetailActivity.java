/*
 * Shows the plan of one garage floor named by the garageName extra and turns a tap into one of
 * four named areas. onCreate picks the background image and the outlines of areas A to D for
 * floors B3, B4 and B5. The touch listener rescales a tap into the 640 by 1008 space those outline
 * coordinates use, tests it against each outline with isPointInPolygon, and opens
 * GarageDetailInfoActivity with a name such as "B3-A区". A blank or unknown name disables the
 * image.
 */
package com.drarodor.cloud2.activity.medicalwisdom;

import android.content.Intent;
import android.graphics.PointF;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.drarodor.cloud2.R;
import com.drarodor.cloud2.activity.base.BaseActivity;
import com.drarodor.cloud2.common.StringUtils2;

/**
 * 车位图详情
 */
public class GarageDetailActivity extends BaseActivity {

    private String garageName;
    private ImageView garageImage;
    /**
     * Polygon outlines in plan coordinates; they stay null for blank or unknown floor names.
     */
    private PointF[] areaA, areaB, areaC, areaD;
    private PointF touchPoint;
    private float viewHeight, viewWidth;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_garage_detail);

        garageImage = (ImageView) findViewById(R.id.garage_img_total);
        garageName = getIntent().getStringExtra("garageName");

        if (StringUtils2.isNotBlank(garageName)) {
            setTitle(garageName);
            garageImage.setEnabled(true);

            if ("B3".equals(garageName)) {
                garageImage.setBackgroundResource(R.drawable.garage_b3);

                areaA = new PointF[]{new PointF(0, 816), new PointF(398, 816), new PointF(398, 1008), new PointF(0, 1008)};
                areaB = new PointF[]{new PointF(0, 332), new PointF(210, 332), new PointF(210, 816), new PointF(0, 816)};
                areaC = new PointF[]{new PointF(210, 407), new PointF(561, 407), new PointF(561, 534),
                        new PointF(398, 534), new PointF(398, 816), new PointF(210, 816)};
                areaD = new PointF[]{new PointF(133, 3), new PointF(561, 3), new PointF(561, 407), new PointF(210, 407), new PointF(210, 332), new PointF(133, 332)};
            } else if ("B4".equals(garageName)) {
                garageImage.setBackgroundResource(R.drawable.garage_b4);

                areaA = new PointF[]{new PointF(0, 814), new PointF(374, 814), new PointF(374, 1008), new PointF(0, 1008)};
                areaB = new PointF[]{new PointF(198, 346), new PointF(332, 346), new PointF(332, 814),
                        new PointF(120, 814), new PointF(120, 605), new PointF(196, 605)};
                areaC = new PointF[]{new PointF(332, 346), new PointF(530, 346), new PointF(530, 556), new PointF(333, 556)};
                areaD = new PointF[]{new PointF(200, 67), new PointF(530, 67), new PointF(530, 346), new PointF(200, 346)};
            } else if ("B5".equals(garageName)) {
                garageImage.setBackgroundResource(R.drawable.garage_b5);

                areaA = new PointF[]{new PointF(0, 810), new PointF(374, 810), new PointF(374, 1008), new PointF(0, 1008)};
                areaB = new PointF[]{new PointF(202, 453), new PointF(562, 453), new PointF(560, 556),
                        new PointF(351, 556), new PointF(351, 810), new PointF(202, 810)};
                areaC = new PointF[]{new PointF(157, 269), new PointF(562, 269), new PointF(562, 453), new PointF(157, 453)};
                areaD = new PointF[]{new PointF(157, 78), new PointF(562, 78), new PointF(562, 269), new PointF(157, 269)};
            } else {
                // A disabled view never calls its OnTouchListener, so the null area arrays never
                // reach isPointInPolygon.
                garageImage.setEnabled(false);
            }
        } else {
            garageImage.setEnabled(false);
        }

        garageImage.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only the initial press is handled; returning false below leaves the event
                // unconsumed.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (garageImage != null) {
                        viewHeight = garageImage.getHeight();
                        viewWidth = garageImage.getWidth();

                        touchPoint = new PointF(event.getX(), event.getY());

                        // Rescales view pixels to plan coordinates. Example: in a 1280 by 2016
                        // view a tap at (400, 1700) becomes (200, 850), inside B3's area A (x 0 to
                        // 398, y 816 to 1008).
                        touchPoint.x = touchPoint.x * 640 / viewWidth;
                        touchPoint.y = touchPoint.y * 1008 / viewHeight;

                        String name = garageName;

                        // Areas are tested in order A to D and the first hit wins; a point in none
                        // leaves the name unchanged and nothing opens.
                        if (isPointInPolygon(touchPoint, areaA)) {
                            name += "-A区";
                        } else if (isPointInPolygon(touchPoint, areaB)) {
                            name += "-B区";
                        } else if (isPointInPolygon(touchPoint, areaC)) {
                            name += "-C区";
                        } else if (isPointInPolygon(touchPoint, areaD)) {
                            name += "-D区";
                        }

                        if (!name.equals(garageName)) {
                            Intent intent = new Intent(GarageDetailActivity.this, GarageDetailInfoActivity.class);
                            intent.putExtra("garageName", name);
                            startActivity(intent);
                        }
                    }
                }
                return false;
            }
        });
    }

    /**
     * Even-odd ray casting: counts the edges crossed by a ray running right from tp and reports
     * inside when the count is odd. Edges join consecutive vertices, with the last vertex wrapping
     * to the first.
     */
    private boolean isPointInPolygon(PointF tp, PointF[] pointArray) {
        boolean isIn = false;

        int sides = pointArray.length;
        int j = 0, k = 0;
        int count = 0;
        double xinters = 0.0;

        for (int i = 0; i < sides; i++) {
            j = i;
            k = i + 1;
            if (k == sides) {
                k = 0;
            }
            PointF p1 = pointArray[j];
            PointF p2 = pointArray[k];
            // Horizontal edges are skipped, which also avoids dividing by zero below, and the
            // half-open y test counts a vertex shared by two edges only once.
            if ((p1.y == p2.y) || (tp.y < Math.min(p1.y, p2.y)) || (tp.y >= Math.max(p1.y, p2.y))) {
                continue;
            }
            // x where the edge meets the horizontal line through tp. For B3's area A and tp (200,
            // 850), only the two vertical edges at x 398 and x 0 span y 850; only 398 lies right
            // of 200, so count is 1 and the point is inside.
            xinters = (double) (tp.y - p1.y) * (p2.x - p1.x) / (p2.y - p1.y) + p1.x;
            if (xinters > tp.x) {
                count++;
            }
        }
        if (count % 2 == 1) {
            isIn = true;
        }
        return isIn;
    }
}
