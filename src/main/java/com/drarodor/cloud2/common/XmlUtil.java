/*
 * Parses an XML string into a SoapElement tree with a pull parser. parse encodes the text in the
 * given charset, moves to the root start tag and hands off to parseElement. parseElement copies
 * the attributes, calls itself for each nested start tag and collects the text until its own end
 * tag.
 */
package com.drarodor.cloud2.common;

import java.io.ByteArrayInputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * 解析SOAP响应报文
 */
public class XmlUtil {

    public static SoapElement parse(String xml, String encoding) throws Exception {
        XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
        parser.setInput(new ByteArrayInputStream(xml.getBytes(encoding)), encoding);
        // nextTag skips leading whitespace and stops on the root start tag; any other text before
        // the root makes it throw.
        parser.nextTag();
        return parseElement(parser);
    }

    private static SoapElement parseElement(XmlPullParser parser) throws Exception {
        SoapElement element = new SoapElement();
        element.setName(parser.getName());
        for (int i = 0; i < parser.getAttributeCount(); i++) {
            element.addAttribute(new SoapAttribute(parser.getAttributeName(i), parser.getAttributeValue(i)));
        }
        StringBuilder text = new StringBuilder();
        int event;
        // The loop ends at this element's own END_TAG, because each nested START_TAG is consumed,
        // through its end tag, by its own recursive call.
        while ((event = parser.next()) != XmlPullParser.END_TAG) {
            if (event == XmlPullParser.START_TAG) {
                element.addChild(parseElement(parser));
            } else if (event == XmlPullParser.TEXT) {
                // Text pieces on both sides of child elements are joined into one string, so
                // <a>x<b/>y</a> gives the text xy.
                text.append(parser.getText());
            }
        }
        element.setText(text.toString());
        return element;
    }
}
