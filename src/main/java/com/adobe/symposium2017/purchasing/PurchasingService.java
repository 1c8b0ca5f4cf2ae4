package com.adobe.symposium2017.purchasing;

import android.content.Intent;

import com.adobe.symposium2017.debug.log.DpsLog;
import com.adobe.symposium2017.debug.log.DpsLogCategory;
import com.adobe.symposium2017.operation.Operation;
import com.adobe.symposium2017.operation.OperationFactory;
import com.adobe.symposium2017.operation.OperationOwner;
import com.adobe.symposium2017.operation.OperationOwnerDelegate;
import com.adobe.symposium2017.operation.PurchaseOperation;
import com.adobe.symposium2017.utils.DpsActivity;
import com.adobe.symposium2017.utils.ModificationKey;
import com.adobe.symposium2017.utils.concurrent.BackgroundExecutor;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

import appstore.AppStore;

/**
 * In-app purchases through the app store. {@link #purchase} runs a {@link PurchaseOperation},
 * which calls {@link #doPurchase} and hands the receipt to the entitlement service. One purchase
 * runs at a time.
 */
@Singleton
public class PurchasingService implements OperationOwner {

	/**
	 * The outcome of a store purchase.
	 */
	public enum Response {
		OK, USER_CANCELLED, SERVICE_UNAVAILABLE, BILLING_UNAVAILABLE, ITEM_UNAVAILABLE, ITEM_ALREADY_OWNED, ERROR
	}

	/**
	 * The store's answer to a purchase; the receipt is null unless the purchase went through.
	 */
	public static class PurchaseResponse {
		public Response response;
		public Receipt receipt;

		PurchaseResponse(Response response, Receipt receipt) {
			this.response = response;
			this.receipt = receipt;
		}
	}

	@Inject OperationFactory _operationFactory;
	@Inject BackgroundExecutor _executor;

	private final OperationOwnerDelegate _operationOwnerDelegate = new OperationOwnerDelegate(null);

	@Inject
	public PurchasingService() {
	}

	/**
	 * Starts the purchase of the product, or returns the purchase already running.
	 */
	public synchronized PurchaseOperation purchase(DpsActivity activity, String productId) {
		final Operation<?> current = getCurrentStateChangingOperation();
		if (current instanceof PurchaseOperation) {
			return (PurchaseOperation) current;
		}
		final PurchaseOperation operation = _operationFactory.createPurchaseOperation(this, productId, activity);
		try {
			operation.start(_executor);
		} catch (Operation.DoubleStartException e) {
			DpsLog.e(DpsLogCategory.PURCHASING, e, "Unexpected DoubleStartException");
		}
		return operation;
	}

	/**
	 * Runs the store's purchase flow for the product and blocks until it ends.
	 */
	public PurchaseResponse doPurchase(DpsActivity activity, String productId) {
		final AppStore.Result result = AppStore.getInstance().purchase(activity, productId);
		DpsLog.d(DpsLogCategory.PURCHASING, "Store answered %d for %s", result.code, productId);
		switch (result.code) {
			case AppStore.RESULT_OK:
				return new PurchaseResponse(Response.OK, toReceipt(result.purchase));
			case AppStore.RESULT_USER_CANCELED:
				return new PurchaseResponse(Response.USER_CANCELLED, null);
			case AppStore.RESULT_SERVICE_UNAVAILABLE:
				return new PurchaseResponse(Response.SERVICE_UNAVAILABLE, null);
			case AppStore.RESULT_BILLING_UNAVAILABLE:
				return new PurchaseResponse(Response.BILLING_UNAVAILABLE, null);
			case AppStore.RESULT_ITEM_UNAVAILABLE:
				return new PurchaseResponse(Response.ITEM_UNAVAILABLE, null);
			case AppStore.RESULT_ITEM_ALREADY_OWNED:
				return new PurchaseResponse(Response.ITEM_ALREADY_OWNED, null);
			default:
				return new PurchaseResponse(Response.ERROR, null);
		}
	}

	/**
	 * The receipts of everything the store account owns.
	 */
	public List<Receipt> getReceipts() {
		final List<Receipt> receipts = new ArrayList<>();
		for (AppStore.Purchase purchase : AppStore.getInstance().getPurchases()) {
			receipts.add(toReceipt(purchase));
		}
		return receipts;
	}

	/**
	 * Hands an activity result to the store's purchase flow.
	 */
	public void handleActivityResult(int requestCode, int resultCode, Intent data) {
		AppStore.getInstance().handleActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Ends a waiting purchase flow as cancelled (its activity is going away).
	 */
	public void cancelPurchases() {
		AppStore.getInstance().cancel();
	}

	private static Receipt toReceipt(AppStore.Purchase purchase) {
		final Receipt receipt = new Receipt();
		receipt.productId = purchase.productId;
		receipt.orderId = purchase.orderId;
		receipt.data = purchase.data;
		receipt.signature = purchase.signature;
		return receipt;
	}

	//region OperationOwner
	@Override
	public void registerOperation(Operation<?> operation) {
		_operationOwnerDelegate.registerOperation(operation);
	}

	@Override
	public void operationComplete(Operation<?> operation) {
		_operationOwnerDelegate.operationComplete(operation);
	}

	@Override
	public Operation<?> getCurrentStateChangingOperation() {
		return _operationOwnerDelegate.getCurrentStateChangingOperation();
	}

	@Override
	public boolean validateKey(ModificationKey key) {
		return _operationOwnerDelegate.validateKey(key);
	}
	//endregion
}
