/*
 * Shows one doctor's photo, name, grade and introduction. The data comes from a serialized
 * DoctorInfo that the launching Intent carries under "docinfo" inside a Bundle extra named
 * "bundle". onCreate reads that object before initViews, so all four views are filled in one pass.
 */
package com.drarodor.cloud2.activity.medicalwisdom;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarodor.cloud2.R;
import com.drarodor.cloud2.activity.bean.DoctorInfo;

public class DoctorIntroInfoActivity extends Activity {
    private FrameLayout titleLayout;
    private Button backButton;
    private TextView titleText;
    private ImageView doctorImage;
    private TextView doctorName;
    private TextView doctorGrade;
    private TextView introText;

    private DoctorInfo doctorInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_doctor_intro_info);

        // The Intent must carry this bundle; getBundleExtra returns null without it, and the next
        // line would then throw.
        Bundle bundle=getIntent().getBundleExtra("bundle");
        doctorInfo=(DoctorInfo) bundle.getSerializable("docinfo");

        initViews();
    }

    private void initViews() {
        titleLayout = (FrameLayout) findViewById(R.id.main_top_lay);
        backButton = (Button) titleLayout.findViewById(R.id.iv_backtitle);

        titleText = (TextView) titleLayout.findViewById(R.id.tv_titlebar);
        titleText.setText("医生信息");

        doctorImage = (ImageView) findViewById(R.id.doctor_img);
        doctorName = (TextView) findViewById(R.id.doctor_name);
        doctorGrade = (TextView) findViewById(R.id.doctor_grade);
        introText = (TextView) findViewById(R.id.tv_docintro);

        // getImageRes holds a drawable resource id as decimal text, so it is parsed to an int
        // here; non-numeric text makes Integer.parseInt throw NumberFormatException.
        doctorImage.setImageResource(Integer.parseInt(doctorInfo.getImageRes()));
        doctorName.setText(doctorInfo.getName().toString());
        doctorGrade.setText(doctorInfo.getGrade());
        introText.setText(doctorInfo.getIntro());

        backButton.setOnClickListener(new BackClickListener(this));
    }

}
