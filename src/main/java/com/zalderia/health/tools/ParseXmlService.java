/*
 * Turns a flat update XML into a map from each root child's element name to its trimmed text.
 */
package com.zalderia.health.tools;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.util.HashMap;

/**
 * Reads the app-update XML: each element under the root gives its name and text, e.g.
 * &lt;update&gt;&lt;versionCode&gt;2&lt;/versionCode&gt;...&lt;/update&gt;.
 */
public class ParseXmlService {

    public HashMap<String, String> parseXml(InputStream inStream) throws Exception {
        HashMap<String, String> hashMap = new HashMap<>();
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(inStream, "UTF-8");
        int event = parser.getEventType();
        while (event != XmlPullParser.END_DOCUMENT) {
            // Depth 2 means a direct child of the root; nextText leaves the parser on that child's
            // end tag, and a repeated name keeps the last value.
            if (event == XmlPullParser.START_TAG && parser.getDepth() == 2) {
                hashMap.put(parser.getName(), parser.nextText().trim());
            }
            event = parser.next();
        }
        return hashMap;
    }
}
