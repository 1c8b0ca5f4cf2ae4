/*
 * Loads the bundled application settings XML into a flat map whose keys are slash-joined element
 * paths. getSettings opens the raw resource and hands it to the nested parser, which walks the
 * root's children, descends only into the Android element and skips the rest. Inside it,
 * processSubTag recurses through nested elements, building the key path as it goes, and sends
 * Rendition and PublicationIdChoice elements to helpers that append to list values. One map is
 * threaded through every call, so a value is a String, a Collection of Dimension or a Collection
 * of Pair, depending on its key.
 */
package com.adobe.symposium2017.configuration;

import android.content.Context;
import android.content.res.Resources;
import android.util.Pair;

import com.adobe.symposium2017.R;
import com.adobe.symposium2017.articlemodel.Dimension;
import com.adobe.symposium2017.debug.log.DpsLog;
import com.adobe.symposium2017.debug.log.DpsLogCategory;
import com.adobe.symposium2017.utils.BaseXmlParser;
import com.google.common.base.Strings;
import com.google.common.primitives.Ints;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Reads publication settings from the application's bundle.
 */
@Singleton
class LocalSettingsReader {
    private Context _context;

    @Inject
	public LocalSettingsReader(Context context) {
		_context = context;
	}

	/**
	 * Failures to find, read or parse the resource are logged rather than thrown, so callers get
	 * whatever entries were stored before the error, or an empty map.
	 */
	public Map<String, Object> getSettings() {
		Map<java.lang.String,java.lang.Object> settings = new HashMap<>();
    	
    	try {
			AppSettingsXmlParser.parseAppSettingsXml(
	    			_context.getResources().openRawResource(R.raw.application_settings), settings);
    	} catch (Resources.NotFoundException e) {
    		DpsLog.e(DpsLogCategory.SETTINGS, "Failed to find the application-settings.xml file", e);
    	} catch (XmlPullParserException e) {
    		DpsLog.e(DpsLogCategory.SETTINGS, "Failed to parse the application-settings.xml file", e);
		} catch (IOException e) {
			DpsLog.e(DpsLogCategory.SETTINGS, "Failed to parse the application-settings.xml file", e);
		}
    	
    	return settings;
	}

	/**
	 * XML-parser for application settings. Only the settings under the
	 * Android tag are read; other tags are skipped.
	 */
    private static class AppSettingsXmlParser extends BaseXmlParser {
    	public static void parseAppSettingsXml(InputStream in, Map<java.lang.String,java.lang.Object> settings) throws XmlPullParserException, IOException {
			XmlPullParser parser = createParser(in);
			// Moves to the root start tag, which the loop then sees as its first event; a Settings
			// root falls through, so the following next() enters its children.
			parser.nextTag();

			try {	
				int eventType = parser.getEventType();
				// The loop stops at the first END_TAG it reaches, which for a Settings root is its
				// closing tag once all children have been handled or skipped.
				while (eventType != XmlPullParser.END_TAG) {
					if (parser.getEventType() == XmlPullParser.START_TAG) {
						String tag = parser.getName();
						// Android tag is processed separately
						if ("Settings".equals(tag)) {
							// The children of Settings are handled by this loop
						} else if ("Android".equals(tag)) {
							processAndroidTag(parser, settings);
						} else {
							skipTag(parser);
						}
					}
					eventType = parser.next();
				}
			} finally {
	        	// Runs even when parsing throws, so the resource stream is released; an exception
	        	// from close is swallowed so it cannot replace the parse outcome.
	        	if (in != null) {
	        		try {
					in.close();
		        		} catch (Exception e) {
		        			// Well, we tried        			
	        		}
	        	}
			}
    	}
    	        
        /**
    	 * Extract the settings under the Android-tag.
    	 */
        private static void processAndroidTag(XmlPullParser parser, Map<java.lang.String,java.lang.Object> settings) 
        	throws XmlPullParserException, IOException {
    		// Steps past the Android start tag so the sub-tag loop sees its children with an empty
    		// path prefix.
    		parser.next();
    		processSubTag(parser, settings, "");
        }
        
        private static void processSubTag(XmlPullParser parser, Map<java.lang.String,java.lang.Object> settings, java.lang.String whiteListPath) 
            throws XmlPullParserException, IOException {
        	int eventType = parser.getEventType();
        	// Each level of recursion ends at the first END_TAG, the close of the element whose
        	// children it is reading.
        	while (eventType != XmlPullParser.END_TAG) {
        		if (parser.getEventType() == XmlPullParser.START_TAG) {
        			String tag = parser.getName();

        			// Special cases
        			if (whiteListPath.startsWith("SupportedRenditions") && tag.equals("Rendition")) {
        				// whiteListPath ends with a slash, e.g. "SupportedRenditions/", so the
        				// startsWith test matches Rendition children of that element.
        				processRenditionTag(parser, settings);
        			} else if (whiteListPath.startsWith("Backdoor/PublicationIdChoices") 
        					   && tag.equals("PublicationIdChoice")) {
        				processPairChoiceTag(parser, settings, "Backdoor/PublicationIdChoices");
        			}
        			
        			// The text is still read after a special case, so a Rendition or
        			// PublicationIdChoice element also goes through the generic key handling
        			// below.
        			String value = readXmlTextNoFail(parser).trim();
    				// For a marketplace child such as GooglePlay, the tag name itself becomes the
    				// "Marketplace" value, whatever its text is.
    				if (whiteListPath.startsWith("Marketplace")) {
					if (tag.equals("GooglePlay") ||
							tag.equals("Amazon") ||
							tag.equals("Samsung")
					) {
						settings.put("Marketplace", tag);
					}
				}
        			// Non-empty text is stored under the full path, e.g. Library containing Title
        			// with text News yields "Library/Title" = "News"; empty text treats the
        			// element as a container and recurses with a prefix such as "Library/".
        			if (!Strings.isNullOrEmpty(value)) {
        				settings.put(whiteListPath.concat(tag), value);
        			} else {
        				processSubTag(parser, settings, whiteListPath.concat(tag+"/"));
        			}
        		}
				eventType = parser.next();
 			} 
    	}
        
        /**
         * Parse the rendition structure: <Rendition ShortEdge="768" LongEdge="1024" />
         */
        private static void processRenditionTag(XmlPullParser parser, Map<java.lang.String,java.lang.Object> settings) {
			java.lang.String shortEdgeString = parser.getAttributeValue(null, "ShortEdge");
			java.lang.String longEdgeString = parser.getAttributeValue(null, "LongEdge");
			
			if (shortEdgeString != null && longEdgeString != null) {
				// Ints.tryParse returns null for non-numeric text, so a malformed rendition is
				// dropped instead of throwing.
				Integer shortEdge = Ints.tryParse(shortEdgeString);
				Integer longEdge = Ints.tryParse(longEdgeString);
				
				if (shortEdge != null && longEdge != null) {
		        	@SuppressWarnings("unchecked")
					Collection<Dimension> renditions = (Collection<Dimension>) settings.get("SupportedRenditions");
		        	
		        	// The first valid rendition creates the list under "SupportedRenditions";
		        	// later ones append to it.
		        	if (renditions == null) {
		        		renditions = new ArrayList<Dimension>();
		        		settings.put("SupportedRenditions", renditions);
		        	}
		        	
		        	try {
		    			// Dimension takes the long edge first, so ShortEdge="768" LongEdge="1024"
		    			// becomes new Dimension(1024, 768); a rejected dimension is logged and
		    			// skipped.
		    			renditions.add(new Dimension(longEdge, shortEdge));
					} catch (IllegalArgumentException ex) {
		    			DpsLog.e(DpsLogCategory.SETTINGS, ex);
		    		}
				}
			}
        }

        /**
         * Parse the pairChoice structure: <PublicationIdChoice Name="Magazine free" Value="01" />
         */
        private static void processPairChoiceTag(XmlPullParser parser, Map<java.lang.String,java.lang.Object> settings, java.lang.String startTag) {
			java.lang.String nameString = parser.getAttributeValue(null, "Name");
			java.lang.String valueString = parser.getAttributeValue(null, "Value");
			
			// Choices missing either attribute are ignored; the rest accumulate as (Name, Value)
			// pairs in a list keyed by startTag, e.g. "Backdoor/PublicationIdChoices".
			if (nameString != null && valueString != null) {
		        	@SuppressWarnings("unchecked")
					Collection<Pair<java.lang.String, java.lang.String>> pairChoices = (Collection<Pair<java.lang.String, java.lang.String>>) settings.get(startTag);
		        	
	        	if (pairChoices == null) {
	        		pairChoices = new ArrayList<Pair<java.lang.String, java.lang.String>>();
	        		settings.put(startTag, pairChoices);
	        	}
	        
	        	try {
					pairChoices.add(new Pair<java.lang.String, java.lang.String>(nameString, valueString));
				} catch (IllegalArgumentException ex) {
					DpsLog.e(DpsLogCategory.SETTINGS, ex);
				}
			}
        }

	}

}
