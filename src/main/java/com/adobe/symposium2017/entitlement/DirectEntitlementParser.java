/*
 * Builds the XML credentials body for a sign-in request and reads the server's sign-in reply into
 * a DirectEntitlementResponse, using the pull parser supplied by BaseXmlParser. It is a singleton
 * made by injection; the service calls createCredentialsPayload before sending and
 * parseSignInResponse only on a successful reply.
 */
package com.adobe.symposium2017.entitlement;

import com.adobe.symposium2017.utils.BaseXmlParser;
import com.google.common.escape.Escaper;
import com.google.common.xml.XmlEscapers;

import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Pull parser used to read the entitlement server's XML responses.
 */

@Singleton
class DirectEntitlementParser extends BaseXmlParser {

	@Inject
	DirectEntitlementParser() {}

	public String createCredentialsPayload(String username, String password) {
		final Escaper xmlEscaper = XmlEscapers.xmlContentEscaper();
		// Null credentials become empty strings and markup characters are escaped, so a password
		// containing < or & cannot break the XML body.
		username = xmlEscaper.escape(username == null ? "" : username);
		password = xmlEscaper.escape(password == null ? "" : password);
		return (String.format((Locale) null, "<credentials><emailAddress>%s</emailAddress><password>%s</password></credentials>", username, password));
	}

	public DirectEntitlementResponse parseSignInResponse(final InputStream in) throws IOException {
		DirectEntitlementResponse result = new DirectEntitlementResponse();
		if (in != null) {
			try {
				final XmlPullParser parser = super.createParser(in);
				// Only START_TAG events are acted on, and the loop stops at the first END_TAG seen
				// here, so each branch below must leave the parser past the element it handled.
				for (int event = parser.next(); event != XmlPullParser.END_TAG; event = parser.next()) {
					switch (event) {
						case XmlPullParser.START_TAG:
							String tagName = parser.getName();
							if (tagName.equals("result")) {
								// Integer.parseInt throws NumberFormatException, which is not
								// caught here, when the httpResponseCode attribute is absent or
								// not numeric.
								result.httpResponseCode = Integer.parseInt(parser.getAttributeValue(null, "httpResponseCode"));
								result.errorCode = parser.getAttributeValue(null, "errorCode");
							} else if (tagName.equals("authToken")) {
								result.token = readXmlTextNoFail(parser);
							} else {
								skipTag(parser);
							}
							break;
					}
				}
			} catch (final XmlPullParserException e) {
				// Parser errors are rethrown as IOException so callers deal with one exception
				// type; a null stream instead returns the default response with httpResponseCode
				// -1.
				throw new IOException(e);
			}
		}
		return result;
	}

}
