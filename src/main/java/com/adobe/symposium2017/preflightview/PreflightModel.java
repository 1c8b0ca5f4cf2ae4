/*
 * Holds the preflight account list in memory, keeps a stored copy in step with it, and notifies
 * listeners whenever a network refresh ends. refreshAccounts fetches permissions on a background
 * executor, trims each account's publications and passes the result to setAccounts. setAccounts
 * carries over cached logo data, clears the stored table, swaps in the new volatile list and
 * starts persisting each account. getAccounts and isPublicationViewPermitted read whichever list
 * was last swapped in, which may be null. The static SignalFactory must be injected before the
 * first instance is built.
 */
package com.adobe.symposium2017.preflightview;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Pair;

import com.adobe.creativesdk.foundation.internal.auth.AdobeAuthIdentityManagementService;
import com.adobe.creativesdk.foundation.internal.auth.AdobeAuthManager;
import com.adobe.symposium2017.MainApplication;
import com.adobe.symposium2017.R;
import com.adobe.symposium2017.configuration.SettingsService;
import com.adobe.symposium2017.debug.log.DpsLog;
import com.adobe.symposium2017.debug.log.DpsLogCategory;
import com.adobe.symposium2017.model.factory.EntityFactory;
import com.adobe.symposium2017.model.preflight.MasterAccount;
import com.adobe.symposium2017.model.preflight.PreflightPublication;
import com.adobe.symposium2017.persistence.PersistenceManager;
import com.adobe.symposium2017.signal.SignalFactory;
import com.adobe.symposium2017.utils.AmasParser;
import com.adobe.symposium2017.utils.HttpUtils;
import com.adobe.symposium2017.utils.PreferencesService;
import com.adobe.symposium2017.utils.concurrent.BackgroundExecutor;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.inject.Inject;
import javax.inject.Singleton;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * The in-memory data storage for preflight. This
 * keeps track of the AMAS account list, and provides notifications
 * whenever it is refreshed.
 */

@Singleton
public class PreflightModel {

    /**
     * These instance fields are filled by the application graph inside the constructor, not by the
     * code that creates the model.
     */
    @Inject
    BackgroundExecutor _executor;
    @Inject
    HttpUtils _httpUtils;
    @Inject
    AmasParser _amasParser;
    @Inject
    SettingsService _settingsService;
    @Inject
    EntityFactory _entityFactory;
    @Inject
    PersistenceManager _persistenceManager;
    /**
     * This field is static, so the separate static injection step sets it once for all instances;
     * it must be in place before the constructor calls createSignal.
     */
    @Inject
    static SignalFactory _signalFactory;
    @Inject
    PreferencesService _preferencesService;

    // The latest list of account/publisher pairs that the user has access to.
    private volatile List<MasterAccount> _accounts = null;

    // A flag to prevent multiple simultaneous calls to AMAS
    private final AtomicBoolean _hasCalledForAmasPermission = new AtomicBoolean(false);

    // A signal which is fired after every AMAS refresh attempt
    private SignalFactory.SignalImpl<List<MasterAccount>> _accountsListRefreshed = null;

    /**
     * These hold the revoke-access dialog currently built and the activity it belongs to; both are
     * reset to null when its OK button is pressed, so the next prompt builds a new dialog.
     */
    private AlertDialog _alertDialog = null;
    private Activity _activity = null;

    public PreflightModel() {
        // Injection has to happen first because the next two lines read injected fields; the list
        // starts from whatever the entity factory returns, so accounts can be available before any
        // network refresh.
        MainApplication.getApplication().getApplicationGraph().inject(this);
        _accountsListRefreshed = _signalFactory.createSignal();
        _accounts = _entityFactory.getPreflightMasterAccounts();
    }

    /**
     * The signal which is fired whenever a network AMAS fetch completes
     */
    public SignalFactory.SignalImpl<List<MasterAccount>> getAccountListRefreshedSignal() {
        return _accountsListRefreshed;
    }

    /**
     * The current list of accounts that the user has access to
     */
    public List<MasterAccount> getAccounts() {
        return _accounts;
    }

    /**
     * A call to AMAS to refresh the current list of accounts.
     * If the request is successful the account list is replaced; a 404
     * clears it. The account list signal is fired once the call completes,
     * whether it succeeded or not.
     * <p>
     * If the request fails, the error is logged.
     */
    public void refreshAccounts() {
        // compareAndSet lets only one refresh run at a time. A call made while the flag is true
        // returns without doing anything and without firing the signal; the flag is cleared only
        // at the end of the background task.
        if (_hasCalledForAmasPermission.compareAndSet(false, true)) {
            final AdobeAuthIdentityManagementService ims = AdobeAuthIdentityManagementService.getSharedInstance();
            // The token is read on the calling thread and captured by the task, so the request
            // uses the token that was current when the refresh was asked for.
            final String token = ims.getAccessToken();
            _executor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        final Request request = _httpUtils.createRequestBuilder()
                                .url(_settingsService.getAuthEndpoint() + "/permissions")
                                .addHeader("Authorization", "Bearer " + token)
                                .addHeader("x-dps-api-key", "YOUR_DPS_API_KEY")
                                .build();
                        // This call blocks until the response arrives, on the executor's thread
                        // rather than the caller's; an IOException from it skips to the catch
                        // below and leaves the current list in place.
                        final Response response = _httpUtils.getHttpClient().newCall(request).execute();
                        final ResponseBody body = response.body();
                        // The finally block closes the body whichever branch of the response
                        // handling runs, including when parsing throws.
                        try {
                            if (response.isSuccessful()) {
                                final ArrayList<MasterAccount> accounts = _amasParser.parsePermissionResponse(body.byteStream());
                                if (accounts != null) {
                                    for (final MasterAccount account : accounts) {
                                        final List<PreflightPublication> publications = account.getPublications();
                                        // Publications are sorted in place by their natural order
                                        // before filtering, so the list that remains after
                                        // removals stays sorted.
                                        Collections.sort(publications);
                                        // Accounts holding master_admin keep every publication.
                                        // For other accounts, a publication survives only if it
                                        // has at least one of the producer permissions below: for
                                        // example, one with only producer_preview is kept, and one
                                        // with no producer permission is removed.
                                        if (!account.getPermissions().contains("master_admin")) {
                                            final List<String> grantingPermissions = Arrays.asList(
                                                    "producer_content_add",
                                                    "producer_content_delete",
                                                    "producer_content_view",
                                                    "producer_content_publish",
                                                    "producer_preview",
                                                    "producer_layout_add",
                                                    "producer_layout_delete",
                                                    "producer_layout_view",
                                                    "producer_layout_publish");
                                            // Removal goes through the iterator because removing
                                            // from the list inside a for-each loop would typically
                                            // throw ConcurrentModificationException.
                                            final Iterator<PreflightPublication> iterator = publications.iterator();
                                            while (iterator.hasNext()) {
                                                final PreflightPublication publication = iterator.next();
                                                // Remove the publication if it has none of the
                                                // granting permissions
                                                if (Collections.disjoint(publication.getPermissions(), grantingPermissions)) {
                                                    iterator.remove();
                                                }
                                            }
                                        }
                                    }
                                }
                                // This is also called when the parser returns null, which clears
                                // the list just as a 404 does.
                                setAccounts(accounts);

                            } else {
                                // Only a 404 clears the list; any other unsuccessful code keeps
                                // the previous accounts and is only logged.
                                if (response.code() == 404) {
                                    PreflightModel.this.setAccounts(null);
                                }
                                DpsLog.e(DpsLogCategory.PREFLIGHT, "Unsuccessful response code %s from AMAS", response.code());
                            }
                        } finally {
                            if (body != null) {
                                body.close();
                            }
                        }
                    } catch (IOException e) {
                        DpsLog.e(DpsLogCategory.PREFLIGHT, e, "Failed to make AMAS call");
                    }
                    // This line is reached after success, after an error code and after an
                    // IOException, so listeners get the latest list, possibly null. The flag is
                    // cleared only after the dispatch, so a new refresh cannot begin before
                    // listeners hear about this one.
                    _accountsListRefreshed.dispatch(_accounts);
                    _hasCalledForAmasPermission.set(false);
                }
            });
        }
    }

    /**
     * Given a publication id, tells whether any account contains that publication
     */
    public boolean isPublicationViewPermitted(final String publicationId) {
        // Ids are compared with equals across every publication of every account, and a null id, a
        // null list or an empty list gives false. Publications that refreshAccounts filtered out
        // for lacking producer permissions are therefore reported as not permitted.
        if (publicationId != null) {
            if (_accounts != null && !_accounts.isEmpty()) {
                for (final MasterAccount account : _accounts) {
                    for (final PreflightPublication publication : account.getPublications()) {
                        if (publication.getId().equals(publicationId)) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    public void showRevokeAccessPrompt(Activity activity) {
        // A new dialog is built when none exists or when the caller is a different activity,
        // because a dialog is tied to the activity it was built with; for the same activity, an
        // existing dialog is only shown again if it is hidden.
        if (_alertDialog == null || !Objects.equals(_activity, activity)) {
            _activity = activity;
            final AlertDialog.Builder builder = new AlertDialog.Builder(_activity);
            builder.setTitle(activity.getResources().getString(R.string.preflight_access_removed_title));
            builder.setMessage(activity.getResources().getString(R.string.preflight_access_removed_body));
            builder.setPositiveButton(R.string.alert_ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // If we see the alert that access has been removed, we want to wipe
                    // all of the state that we might have stored for "last viewed project"
                    _preferencesService.setString("PreflightOrientation", null);
                    _preferencesService.setString("PreflightPublication", null);
                    // Once the saved project keys are cleared, a user who is no longer signed in
                    // goes to login and a signed-in user goes to the drawer.
                    if (!AdobeAuthManager.sharedAuthManager().isAuthenticated()) {
                        PreflightNavigator.goToLoginActivity(_activity);
                    } else {
                        PreflightNavigator.goToDrawerActivity(_activity);
                    }
                    // Dropping both references lets the next call build a fresh dialog and stops
                    // the model from holding on to the activity.
                    _alertDialog = null;
                    _activity = null;
                }
            });
            // Back presses and outside taps do not dismiss the dialog, so it closes through the OK
            // handler that clears the saved state.
            builder.setCancelable(false);
            _alertDialog = builder.show();
        } else if (!_alertDialog.isShowing()) {
            // Re-show the dialog already built for this activity
            _alertDialog.show();
        }
    }

    /**
     * Removes the account list
     */
    public void clearAccounts() {
        setAccounts(null);
    }

    /**
     * The method is synchronized so that the network thread and callers of clearAccounts cannot
     * interleave the clear-and-persist steps, while readers still see the volatile field without
     * locking. The caller's list is copied, so adding to or removing from it afterwards does not
     * change the model's list.
     */
    private synchronized void setAccounts(final List<MasterAccount> accounts) {
        List<MasterAccount> newAccounts = null;
        if (accounts != null) {
            newAccounts = new ArrayList<>(accounts);
        }
        // Re-use the logo data for any publications
        if (newAccounts != null && _accounts != null) {
            // Logos are keyed by publication id and kept only when both the URL and the edge auth
            // token are present. For example, if the old list has p1 with a logo and token, then
            // p1 in the new list receives that pair whether or not it already had one; a
            // publication missing from the old list keeps its parsed values.
            final Map<String, Pair<String, String>> logos = new HashMap<>();
            for (final MasterAccount account : _accounts) {
                for (final PreflightPublication pub : account.getPublications()) {
                    final String logo = pub.getLogoUrl();
                    final String edgeAuthToken = pub.getLogoEdgeAuthToken();
                    if (logo != null && edgeAuthToken != null) {
                        logos.put(pub.getId(), new Pair<>(logo, edgeAuthToken));
                    }
                }
            }

            for (final MasterAccount account : newAccounts) {
                for (final PreflightPublication pub : account.getPublications()) {
                    final Pair<String, String> pair = logos.get(pub.getId());
                    if (pair != null) {
                        pub.setLogo(pair.first, pair.second);
                    }
                }
            }
        }

        // Clear the stored table before persisting the new list.
        try {
            // The table is cleared only if it exists; an SQLException is logged, and the new list
            // is still swapped in and persisted.
            if (MasterAccount.getDao().isTableExists()) {
                _persistenceManager.clearTable(MasterAccount.class);
            }
        } catch (final SQLException e) {
            DpsLog.e(DpsLogCategory.PREFLIGHT, e, "Error clearing MasterAccount table");
        }

        // Save a reference to the list
        _accounts = newAccounts;
        persistAccounts();
    }

    /**
     * Starts a background save for each account in the current list, and does nothing when the
     * list is null, so after clearAccounts the cleared table stays empty.
     */
    public void persistAccounts() {
        if (_accounts != null) {
            for (final MasterAccount account : _accounts) {
                account.backgroundPersist();
            }
        }
    }
}
