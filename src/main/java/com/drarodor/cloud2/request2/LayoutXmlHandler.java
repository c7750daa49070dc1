/*
 * A SAX handler that turns a home-page layout XML into a list of RelativeLayout function blocks.
 * Each UIView element starts a new block. UIImageView, UITitleLabel and UIDetailLabel elements
 * create child views, which are added to the current block at their closing tag. Position and size
 * attributes are given in 640-wide design units and scaled to screenWidth, and the funcode, url
 * and isOpen attributes become view tags. An element's text is used as the image URL or the label
 * text. parse() runs the parser and returns whatever blocks were finished.
 */
package com.drarodor.cloud2.request2;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarodor.cloud2.R;
import com.drarodor.cloud2.common.DensityUtils;
import com.drarodor.cloud2.common.ImageLoader;
import com.drarodor.cloud2.common.StringUtils2;
import com.drarodor.cloud2.storage.AppDataStore;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class LayoutXmlHandler extends DefaultHandler {
	/**
	 * Design units scale linearly: x="320" with screenWidth 1080 gives round(1080*320/640) = 540
	 * px.
	 */
	private static final int DESIGN_WIDTH = 640;
	private Context context;

	/**
	 * Created in startDocument, so it stays null if parsing never reaches the document start.
	 */
	private List<RelativeLayout> layouts = null;
	private RelativeLayout currentLayout;
	private View currentView;
	private String currentElement = null;
	private String currentText = null;
	private String layoutName = null;
	private int screenWidth;

	public LayoutXmlHandler(Context context, String layoutName, int screenWidth) {
		this.context = context;
		this.layoutName = layoutName;
		this.screenWidth = screenWidth;
	}

	@Override
	public void startDocument() throws SAXException {
		super.startDocument();

		currentLayout = null;
		layouts = new ArrayList<RelativeLayout>();
	}

	@Override
	public void endDocument() throws SAXException {
		super.endDocument();
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {

		// Label text sizes use a 750 base with integer division: a screenWidth of 1080 gives a
		// title size of 24*1080/750 = 34 px and a detail size of 25 px.
		switch (qName) {
			case "UIView":
				currentLayout = new RelativeLayout(context);
				currentView = currentLayout;
				currentLayout.setBackgroundResource(R.drawable.shape_bg_home_view);
				break;
			case "UIImageView":
				currentView = new ImageView(context);
				break;
			case "UITitleLabel":
				currentView = new TextView(context);
				((TextView) currentView).setTextSize(TypedValue.COMPLEX_UNIT_PX,
						24 * screenWidth / 750);
				((TextView) currentView).setTextColor(Color.rgb(70, 70, 70));
				break;
			case "UIDetailLabel":
				currentView = new TextView(context);
				((TextView) currentView).setTextSize(TypedValue.COMPLEX_UNIT_PX,
						18 * screenWidth / 750);
				((TextView) currentView).setTextColor(Color.rgb(150, 150, 150));
				break;
			default:
				break;
		}

		// Missing width, height, x or y stay 0, so a view with no size gets zero-size layout
		// params.
		if (null != attributes && null != currentView) {
			int width = 0;
			int height = 0;
			int x = 0;
			int y = 0;

			for (int i = 0; i < attributes.getLength(); i++) {
				switch (attributes.getQName(i)) {
					case "width":
						width = Math.round(screenWidth
							* Float.parseFloat(attributes.getValue(i))
							/ DESIGN_WIDTH);
						break;
					case "height":
						height = Math.round(screenWidth
							* Float.parseFloat(attributes.getValue(i))
							/ DESIGN_WIDTH);
						break;
					case "x":
						x = Math.round(screenWidth
							* Float.parseFloat(attributes.getValue(i))
							/ DESIGN_WIDTH);
						break;
					case "y":
						y = Math.round(screenWidth
							* Float.parseFloat(attributes.getValue(i))
							/ DESIGN_WIDTH);
						break;
					case "funcode":
						currentView.setTag(R.id.tag_main_function_code,
							attributes.getValue(i));
						break;
					case "url":
						currentView.setTag(R.id.tag_main_function_url,
							attributes.getValue(i));
						break;
					case "rgb":
						String colorStr = attributes.getValue(i);
						String[] colorStrArray = colorStr.split(",");
						// Expects three comma-separated integers such as "70,70,70"; any other
						// count leaves the colour unchanged.
						if (colorStrArray.length == 3) {
							int r = Integer.parseInt(colorStrArray[0]);
							int g = Integer.parseInt(colorStrArray[1]);
							int b = Integer.parseInt(colorStrArray[2]);
							((TextView) currentView).setTextColor(Color.rgb(r, g,
								b));
						}
						break;
					case "isOpen":
						// An isOpen attribute that is present but blank counts as "1", so it turns
						// the badge on.
						String isOpenStr = "1";
						if(StringUtils2.isNotBlank(attributes.getValue(i))) {
                            isOpenStr = attributes.getValue(i);
                        }
						currentView.setTag(R.id.tag_main_function_isOpen, isOpenStr);
						break;
					default:
						break;
				}
			}

			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
			// x and y become the left and top margins, which places the view at that offset inside
			// its parent RelativeLayout.
			params.setMargins(x, y, 0, 0);
			if (qName.equals("UIView")) {
				((RelativeLayout) currentView).setLayoutParams(params);
			} else if (qName.equals("UIImageView")) {
				((ImageView) currentView).setLayoutParams(params);
			} else if (qName.equals("UITitleLabel")
					|| qName.equals("UIDetailLabel")) {
				((TextView) currentView).setLayoutParams(params);
			}
		}
		// Recording the element lets characters() and endElement() know where the collected text
		// belongs.
		currentElement = qName;
		currentText = null;
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		super.characters(ch, start, length);

		if (null != currentElement && null != currentView) {
			String chunk = new String(ch, start, length);
			// SAX may split one text node across several characters() calls, so the chunks are
			// joined here.
			currentText = (null == currentText) ? chunk : currentText + chunk;
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		super.endElement(uri, localName, qName);

		if (null != currentElement && null != currentView && null != currentText) {
			// All spaces and newlines are removed, including inner ones, so "Hello World" becomes
			// "HelloWorld".
			currentText = currentText.replace(" ", "");
			currentText = currentText.replace("\n", "");
			if (null != currentText && !currentText.equals("")
					&& !currentText.equals("\n")) {
				if (currentElement.equals("UIImageView")) {
					if(StringUtils2.isNotBlank(currentText)) {
						ImageLoader.displayImage((ImageView) currentView, currentText, AppDataStore.getDownloadDir(), 0);
					}
				} else if (currentElement.equals("UITitleLabel")) {
					((TextView) currentView).setText(currentText);
					// The title text is also stored on the enclosing block, so a block can be
					// identified by its label name.
					currentLayout.setTag(R.id.tag_main_function_name,
							currentText);
				} else if (currentElement.equals("UIDetailLabel")) {
					((TextView) currentView).setText(currentText);
				}
			}
		}
		// Cleared here so the closing tag of the parent UIView does not apply the child's text a
		// second time.
		currentText = null;
		currentElement = null;

		switch (qName) {
			case "UIView":
				// Only an isOpen attribute on the UIView element itself sets this tag; without it
				// the tag is null and no badge is added.
				String isOpenStr = (String)currentLayout.getTag(R.id.tag_main_function_isOpen);
				if("1".equals(isOpenStr)) {
					ImageView openView = new ImageView(context);
					RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
					// The badge sits 0.5 dp in from the edges; -1 is RelativeLayout.TRUE, which
					// pins it to the right edge.
					int roundLeft = DensityUtils.dpToPx(context, 0.5f);
					int roundTop = roundLeft;
					int roundRight = roundLeft;
					int roundBottom = roundLeft;
					params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
					params.setMargins(roundLeft, roundTop, roundRight, roundBottom);
					openView.setLayoutParams(params);
					openView.setImageResource(R.drawable.new_coding_png);
					openView.setScaleType(ImageView.ScaleType.FIT_XY);
					currentLayout.addView(openView);
				}
				// Blocks are added when their UIView closes, so the list follows document order.
				layouts.add(currentLayout);
				currentLayout = null;
				break;
			case "UIImageView":
			case "UITitleLabel":
			case "UIDetailLabel":
				// A child is attached only at its own closing tag, so it must sit inside a UIView
				// element.
				currentLayout.addView(currentView);
				break;
			default:
				break;
		}
	}

	public List<RelativeLayout> getLayouts() {
		return this.layouts;
	}

	/** 解析首页布局 xml，生成各功能块 */
	public static List<RelativeLayout> parse(InputStream inputStream, Context context, String layoutName, int screenWidth) {
		// layoutName is only stored by the handler.
		LayoutXmlHandler handler = new LayoutXmlHandler(context, layoutName, screenWidth);
		try {
			SAXParserFactory.newInstance().newSAXParser().parse(inputStream, handler);
		} catch (Exception e) {
			// A parse error is printed, and the layouts finished before it are still returned; if
			// the parser fails to start, the result is null.
			e.printStackTrace();
		}
		return handler.getLayouts();
	}

}
