package com.adobe.symposium2017.entitlement;

/**
 * The unentitled access ticket of the project, sent with metadata requests when no entitlement
 * ticket applies.
 */
public class ProjectAccessTicket {
	public String ticket = null;
	public String signature = null;
	public String signingKeyId = null;
}
