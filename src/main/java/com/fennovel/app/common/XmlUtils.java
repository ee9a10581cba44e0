/*
 * Loads a language pack from a file or stream into a key-to-text map. The file overload opens the
 * stream and hands it to the stream overload. That overload catches its own parse errors, so a
 * broken file still gives the entries read before the error.
 */
package com.fennovel.app.common;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Reads a language pack: {@code <resources><string name="key">text</string>...</resources>}
 * into a map key -> text. A file that cannot be read gives what was read so far.
 */
public class XmlUtils {

    public static Map<String, String> xmlToMap(File file) {
        try {
            InputStream in = new FileInputStream(file);
            try {
                return xmlToMap(in);
            } finally {
                // Runs even when parsing ends early, so the stream is always closed. A failure
                // here or at opening gives an empty map.
                in.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return new HashMap<>();
        }
    }

    public static Map<String, String> xmlToMap(InputStream in) {
        Map<String, String> map = new HashMap<>();
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, "UTF-8");
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG && "string".equals(parser.getName())) {
                    String name = parser.getAttributeValue(null, "name");
                    // nextText moves the parser to the element's end tag. A string element that
                    // holds child tags throws here, which stops the loop.
                    String text = parser.nextText();
                    // An element without a name attribute is skipped, but its text has already
                    // been consumed.
                    if (name != null) {
                        // A repeated name replaces the earlier text, so the last one wins.
                        map.put(name, text);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return map;
    }
}
