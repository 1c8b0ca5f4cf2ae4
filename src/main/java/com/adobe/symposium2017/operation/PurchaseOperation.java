package com.adobe.symposium2017.operation;

import android.app.AlertDialog;

import com.adobe.symposium2017.MainApplication;
import com.adobe.symposium2017.R;
import com.adobe.symposium2017.ViewerExceptionCode;
import com.adobe.symposium2017.debug.log.DpsLog;
import com.adobe.symposium2017.debug.log.DpsLogCategory;
import com.adobe.symposium2017.entitlement.EntitlementException;
import com.adobe.symposium2017.entitlement.EntitlementService;
import com.adobe.symposium2017.purchasing.PurchasingService;
import com.adobe.symposium2017.purchasing.Receipt;
import com.adobe.symposium2017.utils.DpsActivity;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import javax.inject.Inject;

/**
 * <p>PurchaseOperation is an Operation that automates the in-app purchase flow.</p>
 */
public class PurchaseOperation extends Operation<Void> {
    private final String _productId;
    private final DpsActivity _activity;

    @Inject
    PurchasingService _purchasingService;

    @Inject
    EntitlementService _entitlementService;

    /**
     * Creates a new operation to initiate the purchase flow.
     *
     * @param productId Id of product to purchase.
     * @param activity  The activity to query to display UI elements to user if necessary.
     */
    protected PurchaseOperation(String productId, DpsActivity activity) {
        super(true);

        _productId = productId;
        _activity = activity;
    }

    @Override
    protected void doWork() throws Throwable {


        // The services are field-injected after construction, so a missing injection is reported
        // here rather than as a null dereference.
        if (_purchasingService == null) {
            throw new IllegalStateException("Attempting to purchase without a purchasing service");
        }

        PurchasingService.PurchaseResponse purchaseResponse = _purchasingService.doPurchase(_activity, _productId);
        ViewerExceptionCode exceptionCode;

        // A null response is reported as a store error.
        if (purchaseResponse == null) {
            throw new EntitlementException(ViewerExceptionCode.STORE_ERROR, "Null purchase response");
        } else if (purchaseResponse.response == PurchasingService.Response.ITEM_ALREADY_OWNED ||
                purchaseResponse.response == PurchasingService.Response.OK) {
            // the product was purchased. Either we might not have a receipt yet, or there was no receipt returned by the store
            if (purchaseResponse.response == PurchasingService.Response.ITEM_ALREADY_OWNED) {
                // ITEM_ALREADY_OWNED may arrive without a receipt, so the account's receipts are
                // searched and the first one matching this product is used.
                DpsLog.w(DpsLogCategory.PURCHASING, "Item already owned but no store receipt yet. Calling " +
                        "getReceipts()...");
                List<Receipt> orderedReceipts = _purchasingService.getReceipts();
                // A null receipt list is treated like no match.
                if (orderedReceipts != null) {
                    for (Receipt receipt : orderedReceipts) {
                        if (_productId.equals(receipt.productId)) {
                            purchaseResponse.receipt = receipt;
                            DpsLog.d(DpsLogCategory.PURCHASING, "Found receipt for %s after ITEM_ALREADY_OWNED " +
                                    "response", _productId);
                            break;
                        }
                    }
                }

                // Without a receipt, the user is alerted and the purchase fails instead of passing
                // a null receipt to addReceipt.
                if (purchaseResponse.receipt == null) {
                    // if receipt is still null, then the account doesn't have the entitlement even though it has bought it
                    // will assume corrupted account in this case and stop
                    DpsLog.e(DpsLogCategory.ENTITLEMENT, "No receipt found for %s", _productId);
                    // Let user know that there is something going on that we can't correct for them
                    alert(MainApplication.getResourceString(R.string.alert_no_receipt));
                    exceptionCode = ViewerExceptionCode.STORE_ERROR;
                    throw new EntitlementException(exceptionCode, purchaseResponse.response.toString());
                }
            }

            try {
                // For OK this is the store's receipt, and for ITEM_ALREADY_OWNED it is the receipt
                // found above.
                _entitlementService.addReceipt(purchaseResponse.receipt);
            } catch (EntitlementException e) {
                // INVALID_PURCHASE and PROJECT_CONFIGURATION carry their own user-facing message,
                // while every other code shows the generic one. The exception is still rethrown so
                // the operation fails.
                switch (e.getErrorCode()) {
                    case INVALID_PURCHASE:
                    case PROJECT_CONFIGURATION:
                        alert(e.getUserFacingErrorMessage());
                        break;
                    default:
                        alert(MainApplication.getResourceString(R.string.alert_invalid_purchase));
                        break;
                }
                throw e;
            } catch (IOException ioException) {
                // Let user know we can't complete the purchase
                alert(MainApplication.getResourceString(R.string.alert_invalid_purchase));
                throw ioException;
            }

            // Reached only after the receipt is accepted. Non-entitlements are cleared, then
            // entitlements are refreshed for this one product.
            _entitlementService.clearNonEntitlements();
            _entitlementService.refreshEntitlements(Arrays.asList(_productId));
            return;
        }

        // if billing is not available, show a special dialog.
        if (purchaseResponse.response == PurchasingService.Response.ITEM_UNAVAILABLE) {
            // Each failure response maps to an exception code. Only BILLING_UNAVAILABLE also
            // alerts the user.
            exceptionCode = ViewerExceptionCode.PRODUCT_NOT_AVAILABLE;
        } else if (purchaseResponse.response == PurchasingService.Response.USER_CANCELLED) {
            exceptionCode = ViewerExceptionCode.PAYMENT_CANCELLED;
        } else if (purchaseResponse.response == PurchasingService.Response.SERVICE_UNAVAILABLE) {
            exceptionCode = ViewerExceptionCode.NETWORK_UNAVAILABLE;
        } else if (purchaseResponse.response == PurchasingService.Response.BILLING_UNAVAILABLE) {
            exceptionCode = ViewerExceptionCode.STORE_ERROR;
            alert(MainApplication.getResourceString(R.string.alert_billing_unavailable));
        } else {
            exceptionCode = ViewerExceptionCode.STORE_ERROR;
        }

        // Every response other than OK and ITEM_ALREADY_OWNED ends here, and the exception carries
        // the response name.
        throw new EntitlementException(exceptionCode, purchaseResponse.response.toString());
    }

    @Override
    protected String getThreadDescription() {
        return "product#" + _productId;
    }

    private void alert(final String message) {
        // Null messages show nothing, for example a null user-facing message from the exception.
        if (message != null) {
            // Dialogs are built on the UI thread because alert is called from inside doWork.
            _activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    new AlertDialog.Builder(_activity)
                            .setMessage(message)
                            .setPositiveButton(R.string.alert_ok, null)
                            .show();
                }
            });
        }
    }}
