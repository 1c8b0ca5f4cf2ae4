/*
 * Describes one publication inside a MasterAccount, serialized with a custom field list. Both the
 * constructor and readObject call init, which injects services from the application graph and
 * rebuilds the signal, flags and logo runnable. Deserialization does not run constructors or field
 * initializers, so without init those members would be null. refreshLogo schedules a request to
 * the logo endpoint with redirects disabled; a redirect's Location is split into a logo URL and an
 * edgeAuthToken and passed to setLogo. setLogo dispatches the logo-changed signal.
 * getEdsPublication loads or creates the linked Publication reference once.
 */
package com.adobe.symposium2017.model.preflight;

import com.adobe.symposium2017.MainApplication;
import com.adobe.symposium2017.configuration.SettingsService;
import com.adobe.symposium2017.debug.log.DpsLog;
import com.adobe.symposium2017.debug.log.DpsLogCategory;
import com.adobe.symposium2017.model.Publication;
import com.adobe.symposium2017.model.factory.EntityFactory;
import com.adobe.symposium2017.model.joins.UnversionedReference;
import com.adobe.symposium2017.signal.Signal;
import com.adobe.symposium2017.signal.SignalFactory;
import com.adobe.symposium2017.utils.HttpUtils;
import com.adobe.symposium2017.utils.concurrent.NetworkExecutor;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.inject.Inject;

import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.Response;

public class PreflightPublication implements Serializable, Comparable<PreflightPublication> {

    private static final long serialVersionUID = 1L;

    @Inject
    EntityFactory _entityFactory;

    @Inject
    static SignalFactory _signalFactory;

    @Inject
    NetworkExecutor _netExecutor;

    @Inject
    SettingsService _settingsService;

    @Inject
    HttpUtils _httpUtils;

    private String _id;

    private String _title;

    private String _name;
    private String _href;

    private String _logoUrl;
    private String _logoEdgeAuthToken;
    private SignalFactory.SignalImpl<String> _logoChanged = null;

    private ArrayList<String> _permissions = null;

    private AtomicBoolean _isRecent = new AtomicBoolean(false);

    private AtomicBoolean _hasLoadedEdsPublication = new AtomicBoolean(false);
    private AtomicBoolean _isLogoUrlUpdating = new AtomicBoolean(false);
    private UnversionedReference<Publication> _edsPublication = null;

    private Runnable _updateLogoUrlRunnable;

    public PreflightPublication(String id, String title, String name, String href, ArrayList<String> permissions) {
        _id = id;
        _title = title;
        _name = name;

        // With id "abc", a null href and segment "tablet", _href ends as
        // "/publication/abc?deviceSegment=tablet".
        if (href != null) {
            _href = href;
        } else {
            _href = "/publication/" + id;
        }

        _permissions = permissions;

        // Must run before the next line, because _settingsService is injected only inside init.
        init();

        // Only the constructor appends this; readObject restores the already suffixed _href, so
        // the suffix is not added twice.
        _href += "?deviceSegment=" + _settingsService.getSegmentName();
    }

    private void init() {
        MainApplication.getApplication().getApplicationGraph().inject(this);

        _logoChanged = _signalFactory.createSignal();

        // Reassigned here because a deserialized instance skips the field initializers and would
        // otherwise hold nulls.
        _isRecent = new AtomicBoolean(false);
        _hasLoadedEdsPublication = new AtomicBoolean(false);
        _isLogoUrlUpdating = new AtomicBoolean(false);

        // Built once and reused by every refreshLogo call.
        _updateLogoUrlRunnable = new Runnable() {
            @Override
            public void run() {
                Response response = null;

                try {

                    Request logoRequest = _httpUtils.createRequestBuilder()
                            .url(_settingsService.getDeliveryEndpoint() + "/publication/" + _id + "/logo")
                            .build();

                    // Redirects are disabled so that the 3xx response and its Location header can
                    // be read instead of being followed.
                    response = _httpUtils.getHttpClient().newBuilder()
                            .followRedirects(false)
                            .build()
                            .newCall(logoRequest)
                            .execute();

                    if (response.isRedirect()) {
                        // We have an updated logoUrl; update the model

                        String fullUrl = response.header("Location");
                        // A relative Location is resolved against the request URL; the result is
                        // null if it cannot be resolved.
                        HttpUrl locationUrl = fullUrl != null
                                ? response.request().url().resolve(fullUrl)
                                : null;
                        if (locationUrl != null) {
                            // A Location that does not parse as an absolute URL is replaced by its
                            // resolved absolute form.
                            if (HttpUrl.parse(fullUrl) == null) {
                                fullUrl = locationUrl.toString();
                            }
                            int queryStart = fullUrl.lastIndexOf("?");
                            String urlWithoutQueryParams = queryStart >= 0
                                    ? fullUrl.substring(0, queryStart)
                                    : fullUrl;
                            String edgeAuthToken = locationUrl.queryParameter("edgeAuthToken");

                            setLogo(urlWithoutQueryParams, edgeAuthToken);
                        }
                    }

                } catch (IOException exception) {

                    // An I/O failure or a non-redirect response leaves the current logo unchanged.
                    DpsLog.d(DpsLogCategory.PREFLIGHT, "Logo check failed for %s", _id);

                } finally {

                    // Closing the body releases the connection.
                    if (response != null && response.body() != null) {
                        response.body().close();
                    }

                    // Clearing the flag allows the next refreshLogo to schedule a new check; the
                    // publication is marked recent even when the check failed.
                    _isLogoUrlUpdating.set(false);
                    _isRecent.set(true);
                }
            }
        };
    }

    /**
     * Field order must match readObject exactly; the leading long is read back and discarded.
     */
    private void writeObject(ObjectOutputStream out) throws IOException {
        out.writeLong(serialVersionUID);
        out.writeObject(_id);
        out.writeObject(_title);
        out.writeObject(_name);
        out.writeObject(_href);
        out.writeObject(_permissions);
        out.writeObject(_logoUrl);
        out.writeObject(_logoEdgeAuthToken);
    }

    @SuppressWarnings("unchecked")
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.readLong();

        _id = (String) in.readObject();
        _title = (String) in.readObject();
        _name = (String) in.readObject();
        _href = (String) in.readObject();
        _permissions = (ArrayList<String>) in.readObject();

        // Data written without the two logo fields fails here, and those fields stay null instead
        // of aborting the whole read.
        try {
            _logoUrl = (String) in.readObject();
            _logoEdgeAuthToken = (String) in.readObject();
        } catch (Exception exception) {
            // Ignore these for compatibility sake
        }

        init();
    }

    /* JAVA interface */

    @Override
    public int compareTo(PreflightPublication another) {
        return _title.compareToIgnoreCase(another._title);
    }

    public String getId() {
        return _id;
    }

    public String getTitle() {
        return _title;
    }

    public String getLogoUrl() { return _logoUrl; }

    public void setLogo(String url, String edgeAuthToken) {

        // Dispatches only when the URL or the token actually changes, and passes the new URL to
        // listeners.
        if (!Objects.equals(_logoUrl, url) || !Objects.equals(_logoEdgeAuthToken, edgeAuthToken)) {
            _logoUrl = url;
            _logoEdgeAuthToken = edgeAuthToken;
            _logoChanged.dispatch(_logoUrl);
        }
    }

    public String getLogoEdgeAuthToken() { return _logoEdgeAuthToken; }

    public ArrayList<String> getPermissions() {
        return _permissions;
    }

    public Signal<String> getLogoChangedSignal() {
        return _logoChanged;
    }

    public boolean isRecent() {
        return _isRecent.get();
    }

    @SuppressWarnings("unchecked")
    public UnversionedReference<Publication> getEdsPublication() {
        // Locking on the flag makes concurrent callers wait until the first load finishes;
        // compareAndSet ensures the lookup happens only once, even if it leaves the reference
        // null.
        synchronized (_hasLoadedEdsPublication) {
            if (_hasLoadedEdsPublication.compareAndSet(false, true)) {
                // The reference is looked up under the id prefixed with "urn:".
                String projectId = "urn:" + _id;

                synchronized (UnversionedReference.DATABASE_LOCK) {
                    try {
                        _edsPublication = (UnversionedReference) UnversionedReference.getDao().queryForId(projectId);
                    } catch (SQLException exception) {
                        DpsLog.e(DpsLogCategory.DATABASE, exception, "Unable to load unversioned Publication reference from database");
                    }
                }

                // Reached when no row exists or the query failed; a new Publication is created
                // from the id and the segment-suffixed href, then persisted in the background.
                if (_edsPublication == null) {
                    Publication publication = _entityFactory.createPublication(_id, _href);

                    publication.backgroundPersist();

                    _edsPublication = publication.getPublication();
                }
            }
        }

        return _edsPublication;
    }

    public void refreshLogo() {

        // compareAndSet stops a second check from being queued while one is pending; the runnable
        // clears the flag in its finally block.
        if (_isLogoUrlUpdating.compareAndSet(false, true)) {
            _netExecutor.execute(_updateLogoUrlRunnable);
        }
    }
}
