package com.adobe.symposium2017.entitlement;

import com.adobe.symposium2017.MainApplication;
import com.adobe.symposium2017.ViewerExceptionCode;
import com.adobe.symposium2017.analytics.AnalyticsTracker;
import com.adobe.symposium2017.auth.AuthenticationProvider;
import com.adobe.symposium2017.configuration.SettingsService;
import com.adobe.symposium2017.debug.log.DpsLog;
import com.adobe.symposium2017.debug.log.DpsLogCategory;
import com.adobe.symposium2017.model.Article;
import com.adobe.symposium2017.model.ContentElement;
import com.adobe.symposium2017.purchasing.Receipt;
import com.adobe.symposium2017.signal.PropertyChange;
import com.adobe.symposium2017.signal.Signal;
import com.adobe.symposium2017.signal.SignalFactory;
import com.adobe.symposium2017.utils.HttpUtils;
import com.adobe.symposium2017.utils.NameValuePair;
import com.adobe.symposium2017.utils.PreferencesService;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.base.Joiner;
import com.google.common.base.Objects;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.inject.Inject;
import javax.inject.Singleton;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Client of the entitlement server ({@code SettingsService.getEntitlementEndpoint()}). It holds the
 * project info (access ticket, authentication and metering settings), the signed-in user's token,
 * the entitlements (cached in memory and in the database) and the offers, and tells listeners when
 * any of them change. Sign-in with credentials goes through {@link DirectEntitlementService}.
 *
 * Requests carry the query parameters projectId, appId and uuid, and the header
 * {@link #AUTH_TOKEN_HEADER} while a user is signed in. Answers are JSON, except sign-in and token
 * renewal, which use the direct entitlement XML.
 */
@Singleton
public class EntitlementService implements AuthenticationProvider {

	public static final String SIGNATURE_HEADER = "x-dps-signature";
	public static final String SIGNING_KEY_ID_HEADER = "x-dps-signing-key-id";
	public static final String TICKET_HEADER = "x-dps-ticket";
	/**
	 * Carries the signed-in user's token to the entitlement server.
	 */
	public static final String AUTH_TOKEN_HEADER = "x-dps-auth-token";

	/**
	 * How long the server's "not entitled" answer for a product id is trusted.
	 */
	static final long NON_ENTITLEMENT_DURATION = 5 * 60 * 1000L;

	private static final String PREF_AUTH_TOKEN = "EntitlementAuthToken";
	private static final MediaType JSON = MediaType.parse("application/json");
	private static final ObjectMapper MAPPER = new ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

	/**
	 * The JSON answer of {@code GET projectInfo}.
	 */
	static class ProjectInfo {
		public String ticket;
		public String signature;
		public String signingKeyId;
		public boolean authenticationRequired = false;
		public boolean hasAuthentication = false;
		public boolean meteringEnabled = false;
		public String webAuthenticationUrl;
		public String forgotPasswordUrl;
		public String createAccountUrl;
	}

	/**
	 * The JSON answer of {@code GET offers}.
	 */
	static class OffersResponse {
		public List<Offer> offers = new ArrayList<>();
	}

	@Inject HttpUtils _httpUtils;
	@Inject SettingsService _settingsService;
	@Inject PreferencesService _preferencesService;
	@Inject AnalyticsTracker _analyticsTracker;
	@Inject DirectEntitlementService _directEntitlementService;
	@Inject DirectEntitlementParser _xmlParser;

	private final SignalFactory.SignalImpl<PropertyChange<AuthenticationProvider>> _changedSignal;
	private final SignalFactory.SignalImpl<List<String>> _entitlementsChangedSignal;
	private final SignalFactory.SignalImpl<Boolean> _previewsDepletedSignal;

	private String _projectId = null;
	private ProjectInfo _projectInfo = null;
	private ProjectAccessTicket _projectAccessTicket = null;
	private String _authToken = null;
	private boolean _tokenLoaded = false;
	private ArticlePreviewResponse _articlePreview = null;
	private final AtomicBoolean _meteringToastShown = new AtomicBoolean(false);

	/**
	 * Entitlements by product id: real ones and "non-entitlements" (no access ticket) that record a
	 * recent refusal. Null until loaded from the database.
	 */
	private Map<String, Entitlement> _entitlements = null;
	private final Map<String, List<Offer>> _offers = new ConcurrentHashMap<>();

	@Inject
	public EntitlementService(SignalFactory signalFactory) {
		_changedSignal = signalFactory.createSignal();
		_entitlementsChangedSignal = signalFactory.createSignal();
		_previewsDepletedSignal = signalFactory.createSignal();
	}

	//region Signals
	/**
	 * Dispatches "isAuthenticated" (Boolean), "authTokenChanged" (the new token) and
	 * "hasAuthentication" (Boolean) changes.
	 */
	public Signal<PropertyChange<AuthenticationProvider>> getChangedSignal() {
		return _changedSignal;
	}

	/**
	 * Dispatches the product ids whose entitlement appeared or went away.
	 */
	public Signal<List<String>> getEntitlementsChangedSignal() {
		return _entitlementsChangedSignal;
	}

	/**
	 * Dispatches true when the metered previews run out.
	 */
	public Signal<Boolean> getPreviewsDepletedSignal() {
		return _previewsDepletedSignal;
	}
	//endregion

	//region Project info
	/**
	 * Switches to another project (preflight): its ticket, entitlements and offers are forgotten.
	 */
	public synchronized void setProjectId(String projectId) {
		if (!Objects.equal(projectId, _projectId)) {
			_projectId = projectId;
			_projectInfo = null;
			_projectAccessTicket = null;
			_articlePreview = null;
			_offers.clear();
			clearEntitlements();
		}
	}

	private synchronized String getProjectId() {
		if (_projectId == null) {
			_projectId = _settingsService.getProjectId();
		}
		return _projectId;
	}

	public String getBundleId() {
		return MainApplication.getAppContext().getPackageName();
	}

	public synchronized ProjectAccessTicket getProjectAccessTicket() {
		return _projectAccessTicket;
	}

	/**
	 * Fetches the project info, and the metering state when metering is on. A change of whether
	 * the project offers sign-in is dispatched as "hasAuthentication".
	 */
	public void refreshProjectInfo() throws IOException {
		final ProjectInfo info = get("projectInfo", null, ProjectInfo.class);
		final boolean hadAuthentication;
		synchronized (this) {
			hadAuthentication = hasAuthentication();
			_projectInfo = info;
			final ProjectAccessTicket pat = new ProjectAccessTicket();
			pat.ticket = info.ticket;
			pat.signature = info.signature;
			pat.signingKeyId = info.signingKeyId;
			_projectAccessTicket = info.ticket != null ? pat : null;
		}
		if (info.meteringEnabled) {
			setArticlePreview(get("articlePreview", null, ArticlePreviewResponse.class));
		}
		if (hadAuthentication != info.hasAuthentication) {
			_changedSignal.dispatch(new PropertyChange<AuthenticationProvider>(this, "hasAuthentication", hadAuthentication, info.hasAuthentication, null));
		}
	}

	public synchronized boolean isAuthenticationRequired() {
		return _projectInfo != null && _projectInfo.authenticationRequired;
	}

	/**
	 * Whether the project offers sign-in at all; false until the project info is known.
	 */
	public synchronized boolean hasAuthentication() {
		return _projectInfo != null && _projectInfo.hasAuthentication;
	}

	public synchronized boolean isAuthenticationUsingWebView() {
		return _projectInfo != null && _projectInfo.webAuthenticationUrl != null;
	}

	public synchronized String getWebAuthenticationBaseURL() {
		return _projectInfo == null ? null : _projectInfo.webAuthenticationUrl;
	}

	public synchronized String getForgotPasswordUrl() {
		return _projectInfo == null ? null : _projectInfo.forgotPasswordUrl;
	}

	public synchronized String getCreateAccountUrl() {
		return _projectInfo == null ? null : _projectInfo.createAccountUrl;
	}
	//endregion

	//region Authentication
	public synchronized String getAssociatedToken() {
		if (!_tokenLoaded) {
			_tokenLoaded = true;
			_authToken = _preferencesService.getString(PREF_AUTH_TOKEN);
		}
		return _authToken;
	}

	public boolean isAuthenticated() {
		return getAssociatedToken() != null;
	}

	@Override
	public void authenticate(String username, String password, Object origin) throws IOException, EntitlementException {
		final DirectEntitlementResponse der = _directEntitlementService.getToken(_settingsService.getEntitlementEndpoint(), username, password, getBundleId());
		setToken(checkTokenResponse(der, ViewerExceptionCode.INVALID_CREDENTIALS), origin);
	}

	/**
	 * Signs in with a token handed over by integrator code: the server must renew it.
	 */
	public void authenticateWithToken(String authToken) throws IOException, EntitlementException {
		setToken(checkTokenResponse(renewToken(authToken), ViewerExceptionCode.UNAUTHORIZED), null);
	}

	/**
	 * Renews the current token. A token the server no longer accepts signs the user out.
	 */
	public void refreshAuthToken() throws IOException {
		final String token = getAssociatedToken();
		if (token != null) {
			try {
				setToken(checkTokenResponse(renewToken(token), ViewerExceptionCode.UNAUTHORIZED), null);
			} catch (EntitlementException e) {
				DpsLog.w(DpsLogCategory.ENTITLEMENT, e, "Auth token refresh refused");
				if (e.getErrorCode() == ViewerExceptionCode.UNAUTHORIZED) {
					logout();
				}
			}
		}
	}

	@Override
	public void logout() {
		setToken(null, null);
	}

	private DirectEntitlementResponse renewToken(String token) throws IOException {
		final List<NameValuePair> params = new ArrayList<>();
		params.add(new NameValuePair("authToken", token));
		final Response response = _httpUtils.getHttpClient().newCall(_httpUtils.createRequestBuilder()
				.url(createUrl("RenewAuthToken", params)).addHeader("Accept", "application/xml").build()).execute();
		final ResponseBody body = response.body();
		try {
			if (response.isSuccessful()) {
				return _xmlParser.parseSignInResponse(body.byteStream());
			}
			final DirectEntitlementResponse der = new DirectEntitlementResponse();
			der.httpResponseCode = response.code();
			return der;
		} finally {
			if (body != null) {
				body.close();
			}
		}
	}

	/**
	 * @return the token of a successful answer
	 * @throws EntitlementException refusedCode for a 401/403 answer, BAD_RESPONSE otherwise
	 */
	private static String checkTokenResponse(DirectEntitlementResponse der, ViewerExceptionCode refusedCode) throws EntitlementException {
		if (der.httpResponseCode == 200 && der.token != null && der.token.length() > 0) {
			return der.token;
		}
		if (der.httpResponseCode == 401 || der.httpResponseCode == 403) {
			throw new EntitlementException(refusedCode, "Refused by the entitlement server: " + der.errorCode, false);
		}
		throw new EntitlementException(ViewerExceptionCode.BAD_RESPONSE, "Entitlement server answered " + der.httpResponseCode + " " + der.errorCode, true);
	}

	/**
	 * Stores the token (null signs out). A change of user forgets the entitlements and offers, and
	 * "isAuthenticated"/"authTokenChanged" are dispatched as they change.
	 */
	private void setToken(String token, Object origin) {
		final String oldToken;
		synchronized (this) {
			oldToken = getAssociatedToken();
			_authToken = token;
			_preferencesService.setString(PREF_AUTH_TOKEN, token);
		}
		if ((oldToken == null) != (token == null)) {
			_offers.clear();
			clearEntitlements();
			_changedSignal.dispatch(new PropertyChange<AuthenticationProvider>(this, "isAuthenticated", oldToken != null, token != null, origin));
		}
		if (!Objects.equal(oldToken, token)) {
			_changedSignal.dispatch(new PropertyChange<AuthenticationProvider>(this, "authTokenChanged", oldToken, token, origin));
		}
	}
	//endregion

	//region Entitlements
	private synchronized Map<String, Entitlement> getEntitlements() {
		if (_entitlements == null) {
			_entitlements = new HashMap<>();
			try {
				for (Entitlement entitlement : Entitlement.getDao().queryForAll()) {
					_entitlements.put(entitlement.getProductId(), entitlement);
				}
			} catch (SQLException e) {
				DpsLog.e(DpsLogCategory.DATABASE, e, "Unable to load entitlements");
			}
		}
		return _entitlements;
	}

	public Entitlement getExistingEntitlement(List<String> productIds) {
		return getExistingEntitlement(productIds, false);
	}

	/**
	 * @param allowExpired also return an entitlement whose time is up (e.g. when offline)
	 * @return a real entitlement for one of the ids if there is one, else a cached refusal for one
	 * of them, else null
	 */
	public synchronized Entitlement getExistingEntitlement(List<String> productIds, boolean allowExpired) {
		Entitlement refusal = null;
		if (productIds != null) {
			for (String productId : productIds) {
				final Entitlement entitlement = getEntitlements().get(productId);
				if (entitlement != null && (allowExpired || !entitlement.isExpired())) {
					if (entitlement.isEntitlement()) {
						return entitlement;
					}
					refusal = entitlement;
				}
			}
		}
		return refusal;
	}

	/**
	 * Asks the server about the product ids that have no unexpired answer cached.
	 */
	public void prefetchEntitlements(List<String> productIds) throws IOException {
		refreshEntitlements(productIds);
	}

	/**
	 * Asks the server about the product ids that have no unexpired answer cached (real or
	 * refusal), stores the answers and dispatches the ids whose state changed.
	 */
	public void refreshEntitlements(List<String> productIds) throws IOException {
		final List<String> ids = new ArrayList<>();
		synchronized (this) {
			if (productIds != null) {
				for (String productId : productIds) {
					final Entitlement cached = getEntitlements().get(productId);
					if (productId != null && (cached == null || cached.isExpired())) {
						ids.add(productId);
					}
				}
			}
		}
		if (ids.isEmpty()) {
			return;
		}

		final List<NameValuePair> params = new ArrayList<>();
		params.add(new NameValuePair("productIds", Joiner.on(',').join(ids)));
		final EntitlementDetailsResponse details = get("entitlements", params, EntitlementDetailsResponse.class);
		final long now = System.currentTimeMillis();
		final List<String> changed = new ArrayList<>();
		synchronized (this) {
			for (EntitlementDescriptor descriptor : details.entitlements) {
				if (descriptor.productId != null && descriptor.accessTicket != null) {
					descriptor.timeStamp = now;
					ids.remove(descriptor.productId);
					if (store(new Entitlement(descriptor))) {
						changed.add(descriptor.productId);
					}
				}
			}
			for (String productId : ids) {
				final EntitlementDescriptor refusal = new EntitlementDescriptor();
				refusal.productId = productId;
				refusal.timeStamp = now;
				refusal.duration = NON_ENTITLEMENT_DURATION;
				if (store(new Entitlement(refusal))) {
					changed.add(productId);
				}
			}
		}
		if (!changed.isEmpty()) {
			_entitlementsChangedSignal.dispatch(changed);
		}
	}

	/**
	 * @return true when the entitled state of the product changed
	 */
	private boolean store(Entitlement entitlement) {
		final Entitlement old = getEntitlements().put(entitlement.getProductId(), entitlement);
		final boolean wasEntitled = old != null && old.isEntitlement();
		if (wasEntitled && !entitlement.isEntitlement()) {
			old.unpersist();
		}
		entitlement.persist();
		entitlement.postConstruct();
		return wasEntitled != entitlement.isEntitlement();
	}

	/**
	 * Forgets the cached refusals, so the next refresh asks the server again.
	 */
	public synchronized void clearNonEntitlements() {
		final java.util.Iterator<Entitlement> iterator = getEntitlements().values().iterator();
		while (iterator.hasNext()) {
			if (!iterator.next().isEntitlement()) {
				iterator.remove();
			}
		}
	}

	/**
	 * Forgets every entitlement (memory and database) and dispatches the ids that were entitled.
	 */
	private void clearEntitlements() {
		final List<String> changed = new ArrayList<>();
		synchronized (this) {
			for (Entitlement entitlement : getEntitlements().values()) {
				if (entitlement.isEntitlement()) {
					entitlement.unpersist();
					changed.add(entitlement.getProductId());
				}
			}
			_entitlements.clear();
		}
		if (!changed.isEmpty()) {
			_entitlementsChangedSignal.dispatch(changed);
		}
	}

	/**
	 * Sends a store receipt to the server, which grants its product's entitlement.
	 *
	 * @throws EntitlementException INVALID_PURCHASE when the server refuses the receipt,
	 * PROJECT_CONFIGURATION when the project can't validate receipts
	 */
	public void addReceipt(Receipt receipt) throws IOException, EntitlementException {
		final Response response = _httpUtils.getHttpClient().newCall(createRequestBuilder("receipts", null)
				.post(RequestBody.create(JSON, MAPPER.writeValueAsBytes(receipt))).build()).execute();
		response.close();
		if (response.code() == 403) {
			throw new EntitlementException(ViewerExceptionCode.PROJECT_CONFIGURATION, "Receipt validation not configured");
		} else if (!response.isSuccessful()) {
			throw new EntitlementException(ViewerExceptionCode.INVALID_PURCHASE, "Receipt refused with " + response.code());
		}
	}

	/**
	 * @return the subscription state as a JSON string, or null when there is none
	 */
	public String getSubscriptionInfo() throws IOException, EntitlementException {
		try {
			return get("subscriptions", null, SubscriptionsResponse.class).subscriptionState;
		} catch (ServerException e) {
			throw new EntitlementException(e.code == 401 ? ViewerExceptionCode.UNAUTHORIZED : ViewerExceptionCode.BAD_RESPONSE, e.getMessage());
		}
	}

	/**
	 * Asks which of the restricted collections (name to visibility policy) the user may see.
	 */
	public ContentVisibilityResponse getContentVisibility(HashMap<String, String> restrictedCollectionMap) throws IOException {
		if (restrictedCollectionMap == null) {
			return null;
		}
		final ContentVisibilityResponse response = post("contentVisibility", restrictedCollectionMap, ContentVisibilityResponse.class);
		if (response.timestamp == 0) {
			response.timestamp = System.currentTimeMillis();
		}
		return response;
	}
	//endregion

	//region Offers
	/**
	 * @return the cached offers of the element, or null when they were never fetched
	 */
	public List<Offer> getExistingOffers(ContentElement<?> element) {
		return element == null ? null : _offers.get(element.getId());
	}

	public void refreshOffers(ContentElement<?> element) throws IOException {
		final List<NameValuePair> params = new ArrayList<>();
		params.add(new NameValuePair("productIds", Joiner.on(',').join(element.getProductIds())));
		_offers.put(element.getId(), get("offers", params, OffersResponse.class).offers);
	}
	//endregion

	//region Metering
	public synchronized boolean isMeteringEnabled() {
		return _projectInfo != null && _projectInfo.meteringEnabled;
	}

	/**
	 * True once per run while metering is on, to tell the user that free views are counted.
	 */
	public boolean shouldShowMeteringToast() {
		return isMeteringEnabled() && _meteringToastShown.compareAndSet(false, true);
	}

	/**
	 * Whether the metered article may be shown: it was viewed already in this period, or previews
	 * remain.
	 */
	public synchronized boolean canPreview(Article article) {
		return isMeteringEnabled() && _articlePreview != null && _articlePreview.enabled
				&& (_articlePreview.remainingPreviews > 0 || _articlePreview.consumedPreviews.contains(article.getId()));
	}

	/**
	 * Counts one free view of the article; the previews-depleted signal fires when none remain.
	 */
	public void registerArticleViewed(Article article) {
		final List<NameValuePair> params = new ArrayList<>();
		params.add(new NameValuePair("articleId", article.getId()));
		try {
			setArticlePreview(post("articlePreview?" + _httpUtils.encodeUrlParameters(params), null, ArticlePreviewResponse.class));
		} catch (IOException e) {
			DpsLog.w(DpsLogCategory.METERING, e, "Failed to register the view of %s", article.getId());
		}
	}

	private void setArticlePreview(ArticlePreviewResponse preview) {
		final boolean depleted;
		synchronized (this) {
			final boolean hadPreviews = _articlePreview == null || _articlePreview.remainingPreviews > 0;
			_articlePreview = preview;
			depleted = hadPreviews && preview.enabled && preview.remainingPreviews <= 0;
		}
		if (depleted) {
			_previewsDepletedSignal.dispatch(true);
		}
	}
	//endregion

	//region HTTP
	/**
	 * A non-successful HTTP answer.
	 */
	static class ServerException extends IOException {
		final int code;

		ServerException(int code, String url) {
			super("HTTP " + code + " from " + url);
			this.code = code;
		}
	}

	private String createUrl(String path, List<NameValuePair> params) throws IOException {
		final List<NameValuePair> all = new ArrayList<>();
		all.add(new NameValuePair("projectId", getProjectId()));
		all.add(new NameValuePair("appId", getBundleId()));
		all.add(new NameValuePair("uuid", _analyticsTracker.getDeviceId()));
		if (params != null) {
			all.addAll(params);
		}
		return _settingsService.getEntitlementEndpoint() + "/" + path + (path.contains("?") ? "&" : "?") + _httpUtils.encodeUrlParameters(all);
	}

	private Request.Builder createRequestBuilder(String path, List<NameValuePair> params) throws IOException {
		final Request.Builder builder = _httpUtils.createRequestBuilder().url(createUrl(path, params)).addHeader("Accept", JSON.toString());
		final String token = getAssociatedToken();
		if (token != null) {
			builder.addHeader(AUTH_TOKEN_HEADER, token);
		}
		return builder;
	}

	private <T> T get(String path, List<NameValuePair> params, Class<T> type) throws IOException {
		return execute(createRequestBuilder(path, params).build(), type);
	}

	private <T> T post(String path, Object body, Class<T> type) throws IOException {
		final byte[] bytes = body == null ? new byte[0] : MAPPER.writeValueAsBytes(body);
		return execute(createRequestBuilder(path, null).post(RequestBody.create(JSON, bytes)).build(), type);
	}

	private <T> T execute(Request request, Class<T> type) throws IOException {
		final Response response = _httpUtils.getHttpClient().newCall(request).execute();
		final ResponseBody body = response.body();
		try {
			if (!response.isSuccessful()) {
				throw new ServerException(response.code(), request.url().toString());
			}
			return MAPPER.readValue(body.byteStream(), type);
		} finally {
			if (body != null) {
				body.close();
			}
		}
	}
	//endregion
}
