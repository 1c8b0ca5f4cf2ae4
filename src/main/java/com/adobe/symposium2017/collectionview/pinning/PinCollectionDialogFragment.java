/*
 * Builds the yes/no pin dialog from ids passed in its arguments. showDialog stores the collection
 * element id and the collection id. onCreateDialog reloads both, then picks a message and what the
 * buttons do from the collection's pin state and the pin manager's current operation, and wires
 * the buttons to the pin manager. A local resume flag decides the actions: when true, yes restarts
 * pinning and no unpins in the background; when false, yes unpins in the background and no only
 * dismisses. Services are injected in the constructor, so they are available before any lifecycle
 * callback.
 */
package com.adobe.symposium2017.collectionview.pinning;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.widget.TextView;

import com.adobe.symposium2017.MainApplication;
import com.adobe.symposium2017.R;
import com.adobe.symposium2017.ViewerExceptionCode;
import com.adobe.symposium2017.debug.log.DpsLog;
import com.adobe.symposium2017.debug.log.DpsLogCategory;
import com.adobe.symposium2017.model.FilteredCollection;
import com.adobe.symposium2017.model.joins.CollectionElement;
import com.adobe.symposium2017.operation.OperationState;
import com.adobe.symposium2017.operation.exceptions.DistributionException;
import com.adobe.symposium2017.operation.pinning.PinCollectionOperationList;
import com.adobe.symposium2017.utils.DatabaseUtils;
import com.adobe.symposium2017.utils.concurrent.BackgroundExecutor;

import java.sql.SQLException;

import javax.inject.Inject;

/**
 * Pin Control:  Presents a yes/no dialog for a Collection that is pinned, being pinned,
 * or whose pinning failed, offering to unpin it or to resume pinning.
 */
public class PinCollectionDialogFragment extends DialogFragment {

	@Inject
    PinManager _pinManager;
	@Inject
	BackgroundExecutor _executor;
    @Inject
    DatabaseUtils _databaseUtils;

	/**
	 * Both fields are loaded in onCreateDialog and read later by the button listeners.
	 */
	private CollectionElement _collectionElement = null;
    private FilteredCollection _collection = null;

	/**
	 * Injects through the static application accessor rather than through an activity, so the
	 * fields are set as soon as the fragment is constructed.
	 */
	public PinCollectionDialogFragment () {
		MainApplication.getApplication().getApplicationGraph().inject(this);
	}

    /**
     * A null activity or an existing fragment tagged PinCollectionDialog makes this a no-op.
     * Otherwise both arguments must be non-null, and executePendingTransactions makes the new
     * fragment findable by its tag at once.
     */
    public static void showDialog(Activity activity, CollectionElement collectionElement, FilteredCollection collection) {
        FragmentManager fm = (activity == null ? null : activity.getFragmentManager());
        
        if (fm != null) {
            if (fm.findFragmentByTag("PinCollectionDialog") == null) {
	            DialogFragment fragment = new PinCollectionDialogFragment();
	            Bundle args = new Bundle();
                args.putInt("collectionElementId", collectionElement.getId());
	            args.putString("collectionId", collection.getId());
	            fragment.setArguments(args);
                fragment.show(fm, "PinCollectionDialog");
	            fm.executePendingTransactions();
            }
        }
    }

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

        //Set the collection element from the bundle
        Bundle args = getArguments();

        if (args == null) {
            throw new IllegalArgumentException("We should have a bundle containing a Collection Id");
        }

        // getInt cannot return null, so -1 marks a missing value; an element whose id really is -1
        // would also be rejected.
        Integer collectionElementId = args.getInt("collectionElementId", -1);

        if (collectionElementId == -1) {
            throw new IllegalStateException("Bundle should contain a CollectionElement Id");
        }

        // The query holds the shared CollectionElement lock so it does not interleave with other
        // code synchronizing on that lock. On SQLException the error is only logged and
        // _collectionElement is left unset.
        synchronized (CollectionElement.DATABASE_LOCK) {
            try {
                _collectionElement = (CollectionElement) CollectionElement.getDao().queryForId(collectionElementId);
            } catch (SQLException e) {
                DpsLog.d(DpsLogCategory.PINNING, "Pin dialog failed to load CollectionElement %s: %s", collectionElementId, e);
            }
        }

        //Set the collection from the bundle
        String collectionId = args.getString("collectionId");

        if (collectionId == null) {
            throw new IllegalStateException("Bundle should contain a Collection Id");
        }

        _collection = _databaseUtils.getFilteredCollection(collectionId);
        //End setting up collection and collectionElement from bundle

		Boolean resumeDownload;
		String  message;
		int  positiveBtnCaptionResourceId;
		int  negativeBtnCaptionResourceId;

		AlertDialog.Builder adBuilder = new AlertDialog.Builder(getActivity());

		// States are tested in order, so a collection reporting PINNED gets the unpin prompt even
		// if other states are also set. Every branch uses the yes and no captions.
		if (_collection.isPinStateSet(FilteredCollection.PinState.PINNED)) {
			resumeDownload = false;
			message = String.format(getResources().getString(R.string.unpin_pinned_collection), _collection.getTitle());
			positiveBtnCaptionResourceId = R.string.yes;
			negativeBtnCaptionResourceId = R.string.no;
		}
		else if (_collection.isPinStateSet(FilteredCollection.PinState.PINNED_WITH_ERROR)) {
			resumeDownload = true;
			message = getResources().getString(R.string.repin_failed_collection_content_not_found);
			positiveBtnCaptionResourceId = R.string.yes;
			negativeBtnCaptionResourceId = R.string.no;
		}
		else  {
			PinCollectionOperationList operation = _pinManager.getPinOperation(_collection);
			if (operation != null && OperationState.FAILED == operation.getState()) {
				resumeDownload = true;
				Throwable exception = operation.getThrowable();
				// Only a DistributionException carrying NETWORK_UNAVAILABLE gets the no-internet
				// text; any other throwable, including null, falls back to the content-not-found
				// text.
				if (exception instanceof DistributionException && (((DistributionException) exception).getErrorCode() == ViewerExceptionCode.NETWORK_UNAVAILABLE)) {
					message = getResources().getString(R.string.repin_failed_collection_no_internet);
				}
				else {
					message = getResources().getString(R.string.repin_failed_collection_content_not_found);
				}
				DpsLog.d(DpsLogCategory.PINNING, "Pin dialog showing message %s due to throwable %s and error code %s", message, exception, exception instanceof DistributionException ? ((DistributionException) exception).getErrorCode() :  null);
				positiveBtnCaptionResourceId = R.string.yes;
				negativeBtnCaptionResourceId = R.string.no;
			} else {
				resumeDownload = false;
				message = getResources().getString(R.string.unpin_inprogress_collection);
				positiveBtnCaptionResourceId = R.string.yes;
				negativeBtnCaptionResourceId = R.string.no;
			}
		}

		// fromHtml lets the string resources carry markup. For PINNED, the collection title is
		// substituted into the format first.
		adBuilder.setMessage(Html.fromHtml(message));

		// A final copy is needed because the anonymous listeners below capture it.
		final Boolean resume = resumeDownload;

		adBuilder.setPositiveButton(positiveBtnCaptionResourceId, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				if (resume) {
					// Pinning restarts directly in the click handler. The unpin in the other
					// branch goes to the executor, so the click returns without waiting for it.
					_pinManager.pinCollection(_collectionElement, _collection, false);
				} else {
					_executor.execute(new Runnable() {
						public void run() {
							_pinManager.unpinAllCollectionVersions(_collection, true);
						}
					});
				}
				dialog.dismiss();
			}
		});

		adBuilder.setNegativeButton(negativeBtnCaptionResourceId, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				// No on a resume prompt gives up on the failed pin by unpinning every version,
				// passing false where the yes button passes true. On an unpin prompt, no only
				// dismisses.
				if (resume) {
					_executor.execute(new Runnable() {
						public void run() {
							_pinManager.unpinAllCollectionVersions(_collection, false);
						}
					});
				}
				dialog.dismiss();
			}
		});

		// The message view is looked up after show, once the dialog has installed its content.
		AlertDialog ad = adBuilder.create();
		ad.show();

		// Center the message text at this point
		TextView textView = (TextView) ad.findViewById(android.R.id.message);
		textView.setGravity(Gravity.CENTER);

		return ad;
	}
}
