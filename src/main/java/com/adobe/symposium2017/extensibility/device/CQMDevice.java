/*
 * Cordova plugin whose only action, getDeviceInfo, replies with a JSON object whose class field is
 * Tablet or Phone, chosen by MainApplication.isTablet().
 */
package com.adobe.symposium2017.extensibility.device;

import com.adobe.symposium2017.MainApplication;
import com.adobe.symposium2017.extensibility.CQMCordovaPlugin;

import org.apache.cordova.CallbackContext;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CQMDevice extends CQMCordovaPlugin {

	@Override
	public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
		boolean validAction = false;
		
		if ("getDeviceInfo".equals(action)) {
		    // Prepare the device info object.
		    JSONObject json = new JSONObject();
		    
		    // Custom methods.
		    json.put("class", MainApplication.isTablet() ? "Tablet" : "Phone");
		    
		    callbackContext.success(json);
		    validAction = true;
		}
		
		// Any other action returns false without logging or calling the callback.
		return validAction;
	}
	
}
