/*
 * Shows a full-screen paywall dialog for one collection and closes it once access is gained.
 * showDialog passes only the collection id in the arguments. onAttach injects the four services
 * from the application graph, and onCreateDialog then loads the collection, builds the paywall
 * view and subscribes two handlers. The authentication handler closes the dialog when sign-in
 * completes, and the entitlements handler closes it when a newly entitled product belongs to the
 * collection. onDestroyView unsubscribes both, so the signals stop calling into a fragment whose
 * view is gone.
 */
package com.adobe.symposium2017.collectionview.paywall;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.view.WindowManager;

import com.adobe.symposium2017.MainApplication;
import com.adobe.symposium2017.auth.AuthenticationModel;
import com.adobe.symposium2017.entitlement.EntitlementService;
import com.adobe.symposium2017.model.Collection;
import com.adobe.symposium2017.signal.PropertyChange;
import com.adobe.symposium2017.signal.Signal;
import com.adobe.symposium2017.utils.DatabaseUtils;
import com.adobe.symposium2017.utils.factories.ViewFactory;

import java.util.Collections;
import java.util.List;

import javax.inject.Inject;

public class PaywallDialogFragment extends DialogFragment {

	@Inject
	ViewFactory _viewFactory;
	@Inject
	AuthenticationModel _authenticationModel;
	@Inject
	EntitlementService _entitlementService;
	@Inject
    DatabaseUtils _databaseUtils;

    private Collection _collection = null;
	private PaywallView _paywallView = null;

	/**
	 * Opens at most one paywall: a fragment already tagged PaywallDialog or a null activity makes
	 * this a no-op. collection must be non-null whenever the activity is not.
	 */
	public static void showDialog(Activity activity, Collection collection) {
        FragmentManager fm = (activity == null ? null : activity.getFragmentManager());

        if (fm != null) {
            if (fm.findFragmentByTag("PaywallDialog") == null) {
                DialogFragment fragment = new PaywallDialogFragment();
                Bundle args = new Bundle();
                args.putString("collectionId", collection.getId());
                fragment.setArguments(args);
                fragment.show(fm, "PaywallDialog");
                // Runs the show transaction now, so a second call made right after finds the tag
                // and does not add a duplicate.
                fm.executePendingTransactions();
            }
        }
    }

	public static void dismissDialog(Activity activity) {
		FragmentManager fm = (activity == null ? null : activity.getFragmentManager());

		if (fm != null) {
			DialogFragment fragment = (DialogFragment) fm.findFragmentByTag("PaywallDialog");

			if (fragment != null) {
				fragment.dismiss();
			}
		}
	}

	/**
	 * Injection needs the activity's application context, which must be the MainApplication.
	 * onAttach runs before onCreateDialog, so the services are set by the time the dialog is
	 * built.
	 */
	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);

		MainApplication app = (MainApplication)activity.getApplicationContext();
		app.getApplicationGraph().inject(this);
	}

    /**
     * Kept in a final field so the instance added in onCreateDialog is the same one removed in
     * onDestroyView.
     */
    private final Signal.Handler<List<PropertyChange<AuthenticationModel>>> _authenticationChangedHandler =
            new Signal.Handler<List<PropertyChange<AuthenticationModel>>>() {
                @Override
                public void onDispatch(List<PropertyChange<AuthenticationModel>> data) {

                    for (PropertyChange<AuthenticationModel> propertyChange : data) {
                        // Only an isSignedIn change that leaves the user signed in closes the
                        // dialog; a sign-out or a change to any other property is ignored.
                        // dismissAllowingStateLoss lets this run even after the activity has saved
                        // its state.
                        if (propertyChange.getPropertyName().equals("isSignedIn") && _authenticationModel.isSignedIn())
                            PaywallDialogFragment.this.dismissAllowingStateLoss();
                    }
                }
            };

    private final Signal.Handler<List<String>> _entitlementsChangedHandler =
            new Signal.Handler<List<String>>() {
                @Override
                public void onDispatch(List<String> data) {
                    if (_collection != null) {
                        // Dismisses if any changed entitlement matches one of the collection's
                        // product ids; for example, changed ids [a, b] against product ids [b, c]
                        // share b. Nothing happens before the collection is loaded.
                        if (!Collections.disjoint(data, _collection.getProductIds())) {
                            PaywallDialogFragment.this.dismissAllowingStateLoss();
                        }
                    }
                }
            };

    @Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

        Bundle args = getArguments();

        // showDialog supplies these arguments, so a fragment built without them fails here.
        if (args == null) {
            throw new IllegalArgumentException("We should have a bundle containing a Collection Id");
        }

        String collectionId = args.getString("collectionId");

        if (collectionId == null) {
            throw new IllegalStateException("Bundle should contain a Collection Id");
        }

        _collection = _databaseUtils.getCollection(collectionId);

		Dialog dialog = new Dialog(getActivity(), android.R.style.Theme_Translucent_NoTitleBar);
		_paywallView = _viewFactory.createPaywallView(getActivity(), null, _collection, _collection);

		_authenticationModel.getChangedSignal().add(_authenticationChangedHandler);
		_entitlementService.getEntitlementsChangedSignal().add(_entitlementsChangedHandler);

		// Refreshes the view once so it shows the sign-in state at the moment the dialog opens,
		// before any change signal arrives.
		_paywallView.updateAuthenticationState();

		dialog.setContentView(_paywallView);
		// ADJUST_PAN pans the window instead of resizing it when the soft keyboard opens. A touch
		// outside the dialog cancels it.
		dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		dialog.setCanceledOnTouchOutside(true);

		return dialog;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		_authenticationModel.getChangedSignal().remove(_authenticationChangedHandler);
		_entitlementService.getEntitlementsChangedSignal().remove(_entitlementsChangedHandler);
	}
}
