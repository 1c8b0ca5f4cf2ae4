package com.adobe.symposium2017.utils;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;

/**
 * Shared helpers for the app's XmlPull parsers.
 */
public abstract class BaseXmlParser {

    /**
     * @return a parser without namespace processing reading the stream (encoding from the XML
     *         declaration, UTF-8 by default)
     */
    protected static XmlPullParser createParser(InputStream in) throws XmlPullParserException {
        XmlPullParser parser = Xml.newPullParser();
        parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
        parser.setInput(in, null);
        return parser;
    }

    /**
     * Skips the element the parser is on, with all its children, ending on its end tag.
     */
    protected static void skipTag(XmlPullParser parser) throws XmlPullParserException, IOException {
        parser.require(XmlPullParser.START_TAG, null, null);
        int depth = 1;
        while (depth != 0) {
            switch (parser.next()) {
                case XmlPullParser.START_TAG:
                    depth++;
                    break;
                case XmlPullParser.END_TAG:
                    depth--;
                    break;
                case XmlPullParser.END_DOCUMENT:
                    throw new XmlPullParserException("Unexpected end of document", parser, null);
                default:
                    break;
            }
        }
    }

    /**
     * Reads the text that follows the start tag the parser is on, untrimmed. For a text-only
     * element the parser ends on its end tag. When the element has children instead, it does not
     * fail: it returns the text before the first child (often whitespace, or "") and leaves the
     * parser on that child's start tag; for an empty element it returns "" on its end tag.
     */
    protected static String readXmlTextNoFail(XmlPullParser parser) throws XmlPullParserException, IOException {
        String result = "";
        if (parser.next() == XmlPullParser.TEXT) {
            result = parser.getText();
            parser.next();
        }
        return result;
    }
}
