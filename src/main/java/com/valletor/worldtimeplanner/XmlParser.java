/*
 * Pulls an XML stream event by event and turns each start tag named template into a
 * BGTemplateData, copying its four attributes as strings. Templates come out in document order at
 * any depth, and other elements are passed over. An attribute that is missing is stored as null.
 * The stream is closed whether parsing succeeds or throws.
 */
package com.valletor.worldtimeplanner;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the background template list, assets/BGTemplateList.xml: one template element per
 * template, its four fields as attributes, in the order the screen shows them.
 */
public class XmlParser {

    public static List<BGTemplateData> Parse(InputStream in) throws XmlPullParserException, IOException {
        List<BGTemplateData> bgTemplateDataList = new ArrayList<BGTemplateData>();
        try {
            XmlPullParser parser = Xml.newPullParser();
            // With a null encoding, the parser works the encoding out from the stream itself.
            parser.setInput(in, null);
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG && parser.getName().equals("template")) {
                    BGTemplateData templateData = new BGTemplateData();
                    templateData.groupName = parser.getAttributeValue(null, "groupName");
                    templateData.bgTemplateDir = parser.getAttributeValue(null, "bgTemplateDir");
                    templateData.bgTemplateName = parser.getAttributeValue(null, "bgTemplateName");
                    templateData.productID = parser.getAttributeValue(null, "productID");
                    bgTemplateDataList.add(templateData);
                }
            }
        } finally {
            // The caller's stream is closed here in every case, so it cannot be read again after
            // this call.
            in.close();
        }
        return bgTemplateDataList;
    }
}
