/*
 * Two public string fields, both null until set: a device ID and a device ticket.
 */
package com.adobe.symposium2017.entitlement;

public class RegisterDeviceResponse {

    public String deviceId = null;
    public String deviceTicket = null;

}
