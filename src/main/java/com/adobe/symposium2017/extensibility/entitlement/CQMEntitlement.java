/*
 * Cordova plugin that exposes offers, purchases and subscription state to JavaScript. execute
 * dispatches on the action name. getOffers, purchaseOffer and getSubscriptionInfo each queue a
 * Runnable on the injected BackgroundExecutor and return true at once; the answer comes later
 * through the CallbackContext as a success payload or one of the integer error codes below.
 * restorePurchases is refused immediately, and unknown actions return false. The network paths
 * share two RateLimiter instances, and the injected services exist only after initialize has run
 * the graph injection.
 */
package com.adobe.symposium2017.extensibility.entitlement;

import com.adobe.symposium2017.MainApplication;
import com.adobe.symposium2017.ViewerExceptionCode;
import com.adobe.symposium2017.debug.log.DpsLog;
import com.adobe.symposium2017.debug.log.DpsLogCategory;
import com.adobe.symposium2017.entitlement.EntitlementException;
import com.adobe.symposium2017.entitlement.EntitlementService;
import com.adobe.symposium2017.entitlement.Offer;
import com.adobe.symposium2017.extensibility.CQMCordovaPlugin;
import com.adobe.symposium2017.extensibility.RateLimiter;
import com.adobe.symposium2017.model.Collection;
import com.adobe.symposium2017.operation.OperationState;
import com.adobe.symposium2017.operation.PurchaseOperation;
import com.adobe.symposium2017.operation.RefreshOffersOperation;
import com.adobe.symposium2017.operation.exceptions.OperationException;
import com.adobe.symposium2017.purchasing.PurchasingService;
import com.adobe.symposium2017.utils.DatabaseUtils;
import com.adobe.symposium2017.utils.concurrent.BackgroundExecutor;
import com.google.common.base.Strings;

import java.io.IOException;
import java.util.List;

import javax.inject.Inject;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaWebView;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CQMEntitlement extends CQMCordovaPlugin {

    // Plugin methods.
    private static final String GET_OFFERS = "getOffers";
    private static final String GET_SUBSCRIPTION_INFO = "getSubscriptionInfo";
    private static final String PURCHASE_OFFER = "purchaseOffer";
    private static final String RESTORE_PURCHASES = "restorePurchases";

    // Error codes.
    private static final int UNKNOWN_ERROR = 0;
    /**
     * These integers are passed unchanged to callbackContext.error, so the JavaScript side sees
     * exactly these values.
     */
    private static final int NOT_SUPPORTED_ERROR = 1;
    private static final int INVALID_ARGUMENT_ERROR = 10;
    private static final int NETWORK_ERROR = 41;
    private static final int NETWORK_RATE_LIMIT_EXCEEDED = 42;
    private static final int PROJECT_CONFIGURATION_ERROR = 81;
    private static final int ENTITY_NOT_FOUND_ERROR = 61;
    private static final int STORE_ERROR = 70;
    private static final int STORE_PAYMENT_CANCELLED_ERROR = 71;
    private static final int STORE_PRODUCT_NOT_AVAILABLE_ERROR = 72;

    /**
     * Allows 60 recorded calls in any 60-second window. isLimited compares now with the oldest of
     * the last 60 timestamps, so a 61st call less than 60 seconds after the first is refused with
     * NETWORK_RATE_LIMIT_EXCEEDED. Only cache misses in getOffers consult it.
     */
    private RateLimiter _getOffersLimiter = new RateLimiter(60, 60);
    /**
     * Same 60-per-60-seconds window, but it is consulted on every getSubscriptionInfo call.
     */
    private RateLimiter _getSubscriptionInfoLimiter = new RateLimiter(60, 60);

    /**
     * Null until initialize injects them; of these, only _purchasingService is null-checked before
     * use.
     */
    @Inject
    EntitlementService _entitlementService;
    @Inject BackgroundExecutor _executor;
    @Inject PurchasingService _purchasingService;
    @Inject DatabaseUtils _databaseUtils;

	@Override
	public void initialize(CordovaInterface cordova, CordovaWebView webView) {
	    // Sets _dpsWebViewContext before the graph injection fills the @Inject fields.
	    super.initialize(cordova, webView);
	    MainApplication.getApplication().getApplicationGraph().inject(this);
	}
	
	@Override
	public boolean execute(String action, final JSONArray args, final CallbackContext callbackContext) throws JSONException {
	    // Stays true for every recognized action, including restorePurchases, which reports its
	    // error through the callback.
	    boolean validAction = true;

		if (GET_OFFERS.equals(action)) {
			// Runs off the calling thread because it may block on database and network work;
			// execute returns before any callback fires.
			_executor.execute(new Runnable() {
				@Override
				public void run() {

                    // Extract the collection name.
                    try {
                        // A missing first argument throws JSONException, which the catch below
                        // answers with UNKNOWN_ERROR.
                        String collectionName = args.getString(0);
                        // When no collection has this name, the else branch reports
                        // ENTITY_NOT_FOUND_ERROR.
                        Collection collection = _databaseUtils.getLatestCollectionByName(collectionName);
                        if (collection != null) {

                            // Go look for cached offers.
                            List<Offer> offers = _entitlementService.getExistingOffers(collection);

                            // Nothing cached?
                            if (offers == null) {
                                // Let's go to the network, if allowed.
                                if (_getOffersLimiter.isLimited()) {
                                    // Rate limit exceeded.
                                    callbackContext.error(NETWORK_RATE_LIMIT_EXCEEDED);
                                    return;
                                }
                                // Reached only after the limiter accepts the call, so answers
                                // served from the cache never count against the limit.
                                RefreshOffersOperation op = collection.refreshOffers();
                                // Blocks this background thread until the refresh ends and may
                                // throw InterruptedException.
                                op.waitForCompletion();
                                // Any state other than COMPLETED counts as failure, and the cause
                                // comes from getThrowable.
                                if (op.getState() == OperationState.COMPLETED) {
                                    // Let's try again.
                                    offers = _entitlementService.getExistingOffers(collection);
                                    // A completed refresh that still leaves no cached offers is
                                    // reported as UNKNOWN_ERROR.
                                    if (offers == null) {
                                        callbackContext.error(UNKNOWN_ERROR);
                                        DpsLog.e(DpsLogCategory.PLUGIN_ENTITLEMENT, "Successful refresh but no offers?");
                                        return;
                                    }
                                } else {
                                    // Throw the appropriate error.
                                    if (op.getThrowable() instanceof IOException) {
                                        // An IOException cause maps to NETWORK_ERROR; any other
                                        // cause, including none, maps to UNKNOWN_ERROR.
                                        callbackContext.error(NETWORK_ERROR);
                                    } else {
                                        callbackContext.error(UNKNOWN_ERROR);
                                    }
                                    return;
                                }
                            }

                            // Convert the offers to JSON.
                            JSONArray result = new JSONArray();
                            for (Offer offer : offers) {
                                result.put(offerToJSON(offer));
                            }
                            callbackContext.success(result);
                        } else {
                            callbackContext.error(ENTITY_NOT_FOUND_ERROR);
                            DpsLog.e(DpsLogCategory.PLUGIN_ENTITLEMENT, "Collection '%s' not found in database", collectionName);
                        }
                    } catch (JSONException | InterruptedException | OperationException e) {
                        // Covers a bad argument, an interrupted wait, or an operation failure
                        // thrown directly.
                        callbackContext.error(UNKNOWN_ERROR);
                        DpsLog.e(DpsLogCategory.PLUGIN_ENTITLEMENT, e);
                    }
				}
			});

        } else if (PURCHASE_OFFER.equals(action)) {
			// Checks run in order (purchasing service, web view context, then product ID), each
			// with its own error. After that the purchase blocks this thread until the store flow
			// ends.
			_executor.execute(new Runnable() {
				@Override
				public void run() {
					// TODO:  What about subscription offers?
                    try {

                        // Make sure we have a purchasing service.
                        if (_purchasingService != null) {

                            // Make sure we have a web view context.
                            if (_dpsWebViewContext != null) {

                                // Fetch the ID from the first argument.
                                String productId = args.getString(0);
                                // A null or empty ID gives INVALID_ARGUMENT_ERROR without
                                // contacting the store.
                                if (!Strings.isNullOrEmpty(productId)) {
                                    // Purchase the product.
                                    PurchaseOperation op = _purchasingService.purchase(_dpsWebViewContext.getDpsActivity(), productId);
                                    // The purchase needs the hosting DPS activity, which is why a
                                    // null web view context is rejected above.
                                    op.waitForCompletion();
                                    if (op.getState() == OperationState.COMPLETED) {
                                        callbackContext.success();
                                    } else {
                                        // Throw the appropriate error.
                                        Throwable t = op.getThrowable();
                                        // EntitlementException codes are translated where the
                                        // plugin API has a match; for example, PAYMENT_CANCELLED
                                        // becomes 71, and NETWORK_UNAVAILABLE shares NETWORK_ERROR
                                        // (41) with IOException.
                                        if (t instanceof IOException) {
                                            callbackContext.error(NETWORK_ERROR);
                                        } else if (t instanceof EntitlementException) {
                                            EntitlementException entitlementException = (EntitlementException) t;
                                            if (entitlementException.getErrorCode() == ViewerExceptionCode.PAYMENT_CANCELLED) {
                                                callbackContext.error(STORE_PAYMENT_CANCELLED_ERROR);
                                            } else if (entitlementException.getErrorCode() == ViewerExceptionCode.PRODUCT_NOT_AVAILABLE) {
                                                callbackContext.error(STORE_PRODUCT_NOT_AVAILABLE_ERROR);
                                            } else if (entitlementException.getErrorCode() == ViewerExceptionCode.STORE_ERROR) {
                                                callbackContext.error(STORE_ERROR);
                                            } else if (entitlementException.getErrorCode() == ViewerExceptionCode.PROJECT_CONFIGURATION) {
                                                callbackContext.error(PROJECT_CONFIGURATION_ERROR);
                                            } else if (entitlementException.getErrorCode() == ViewerExceptionCode.NETWORK_UNAVAILABLE) {
                                                callbackContext.error(NETWORK_ERROR);
                                            } else {
                                                // The error does not map to a supported error via the native plugins API.
                                                callbackContext.error(UNKNOWN_ERROR);
                                            }
                                        } else {
                                            // Any other cause, including no throwable at all, is
                                            // UNKNOWN_ERROR.
                                            callbackContext.error(UNKNOWN_ERROR);
                                        }
                                    }
                                } else {
                                    callbackContext.error(INVALID_ARGUMENT_ERROR);
                                }
                            } else {
                                DpsLog.e(DpsLogCategory.PLUGIN_ENTITLEMENT, "_dpsWebViewContext is NULL");
                                callbackContext.error(UNKNOWN_ERROR);
                            }
                        } else {
                            DpsLog.e(DpsLogCategory.PLUGIN_ENTITLEMENT, "No purchasing configured");
                            // A missing purchasing service is reported as a store problem rather
                            // than as unknown.
                            callbackContext.error(STORE_ERROR);
                        }
                    } catch (JSONException | InterruptedException | OperationException e) {
                        // Generic catch.
                        callbackContext.error(UNKNOWN_ERROR);
                        DpsLog.e(DpsLogCategory.PLUGIN_ENTITLEMENT, e);
                    }
				}
			});

		} else if (GET_SUBSCRIPTION_INFO.equals(action)) {

			// Unlike getOffers, this path has no cache step, so every call goes through the
			// limiter.
			_executor.execute(new Runnable() {
				@Override
				public void run() {

                    try {

                        // Let's go to the network, if allowed.
                        if (_getSubscriptionInfoLimiter.isLimited()) {
                            // Rate limit exceeded.
                            callbackContext.error(NETWORK_RATE_LIMIT_EXCEEDED);
                            return;
                        }

                        // Look for the subscription state.
                        String subscriptionState = _entitlementService.getSubscriptionInfo();

                        // Create an object for the result.
                        JSONObject result = new JSONObject();
                        // Always an empty array; only the state is filled in.
                        result.put("subscriptionOffers", new JSONArray());

                        if (subscriptionState != null) {
                            // The service returns the state as a JSON string; invalid JSON throws
                            // JSONException and ends in UNKNOWN_ERROR.
                            result.put("subscriptionState", new JSONObject(subscriptionState));
                        } else {
                            // JSONObject.NULL keeps the key present with a JSON null instead of
                            // dropping it.
                            result.put("subscriptionState", JSONObject.NULL);
                        }

                        callbackContext.success(result);

                    } catch (JSONException | EntitlementException e) {
                        // Generic catch.
                        callbackContext.error(UNKNOWN_ERROR);
                        DpsLog.e(DpsLogCategory.PLUGIN_ENTITLEMENT, e);
                    } catch (IOException e) {
                        // An IOException from the service means the network call failed, so
                        // NETWORK_ERROR is sent instead of UNKNOWN_ERROR.
                        callbackContext.error(NETWORK_ERROR);
                        DpsLog.e(DpsLogCategory.PLUGIN_ENTITLEMENT, e);
                    }
                }
			});

		} else if (RESTORE_PURCHASES.equals(action)) {
		    // Restoring purchases is not supported.
		    callbackContext.error(NOT_SUPPORTED_ERROR);

		} else {
		    // Returning false lets Cordova report the action to the caller as invalid.
		    DpsLog.e(DpsLogCategory.PLUGIN_ENTITLEMENT, "Unsupported method: %s", action);
			validAction = false;
		}
		
		return validAction;
	}

    /**
     * Maps an Offer to the plugin's JSON shape, and a null offer yields null. Missing label,
     * description, price and type become JSONObject.NULL so those keys are always present, and
     * subscriptionType is always null.
     */
    private JSONObject offerToJSON(Offer offer) throws JSONException {
        JSONObject result;
        if (offer == null) {
            result = null;
        } else {
            result = new JSONObject();
            result.put("productId", offer.id);
            result.put("label", offer.label != null ? offer.label : JSONObject.NULL);
            result.put("description", offer.description != null ? offer.description : JSONObject.NULL);
            result.put("price", offer.price != null ? offer.price : JSONObject.NULL);
            result.put("offerType", offer.type != null ? offer.type : JSONObject.NULL);
            result.put("subscriptionType", JSONObject.NULL);
            result.put("isFree", offer.isFree);
        }
        return result;
    }

}
