package com.adobe.symposium2017.configuration;

import com.adobe.symposium2017.debug.log.DpsLog;
import com.adobe.symposium2017.debug.log.DpsLogCategory;
import com.adobe.symposium2017.utils.BaseXmlParser;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Parses the configuration XML returned by the configuration service.
 */
@Singleton
class ConfigurationParser extends BaseXmlParser {
    @Inject
    public ConfigurationParser() {}

    /**
     * Parses the viewer roles configuration read from the given stream.
     *
     * @param in the Input stream for viewer roles configuration to be parsed
     * @return map of endpoint names to endpoint values
     */
	public Map<String,String> parseViewerRoles(InputStream in) throws IOException{
		// When no endpoints element is present, this empty map is what gets returned.
		Map<String, String> endpoints = new HashMap<>();

		try {
			XmlPullParser parser = createParser(in);
			parser.nextTag();
			parser.require(XmlPullParser.START_TAG, null, "result");
			// Text and other non-start events at this level are passed over. Only start tags
			// directly under result are dispatched.
			while (parser.next() != XmlPullParser.END_TAG) {
				if (parser.getEventType() != XmlPullParser.START_TAG) {
					continue;
				}

				String tagName = parser.getName();
				if (tagName.equals("apis")) {
					skipTag(parser);
				} else if (tagName.equals("endpoints")){
					// putAll lets a second endpoints block add to the first. Where a name repeats,
					// the later value replaces the earlier one.
					endpoints.putAll(parseEndpoints(parser));
				} else {
					DpsLog.e(DpsLogCategory.CONFIG,"Skipping unexpected start tag [%s] while parsing viewer roles.", tagName);
					skipTag(parser);
				}
			}
		} catch (XmlPullParserException e) {
			// Rethrow the exception as IOException
			throw new IOException(e);
		} 

		return endpoints;
	}

	/**
	 * The parser must be on the endpoints start tag, or require throws. Each child element becomes
	 * a name to text pair, and a repeated name keeps its last value.
	 */
	private Map<String,String> parseEndpoints(XmlPullParser parser) throws XmlPullParserException, IOException {
		Map<String,String> endpoints = new HashMap<>();
		parser.require(XmlPullParser.START_TAG, null, "endpoints");

		while (parser.next() != XmlPullParser.END_TAG) {
			if (parser.getEventType() != XmlPullParser.START_TAG) {
				continue;
			}

			final String name = parser.getName();
			final String value = readXmlTextNoFail(parser);
			endpoints.put(name, value);
		}

		return endpoints;
	}
}
