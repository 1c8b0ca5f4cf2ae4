// Stand-in for the entitlement server that the app's EntitlementService and DirectEntitlementService
// talk to (the real one can't be had). It answers from the data files under data/ent/ and keeps the
// sign-ins, receipts and metered views of this run in memory.
package stubserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Serves {@code /ent/...}:
 * <ul>
 * <li>{@code POST SignInWithCredentials} (XML credentials, checked against {@code accounts.json}) and
 * {@code GET RenewAuthToken?authToken=} answer the direct entitlement XML
 * {@code <result httpResponseCode=".." errorCode=".."><authToken>..</authToken></result>};</li>
 * <li>{@code GET projectInfo?projectId=} serves {@code projects/<projectId>.json};</li>
 * <li>{@code GET entitlements?productIds=a,b} lists the entitlements among those ids that the signed-in
 * account ({@code x-dps-auth-token}) or the device ({@code uuid}, through accepted receipts) holds;</li>
 * <li>{@code GET offers?productIds=} lists the offers of {@code offers.json} for those ids;</li>
 * <li>{@code POST receipts} accepts a receipt for a product that {@code offers.json} sells;</li>
 * <li>{@code GET/POST articlePreview[?articleId=]} reads or counts the device's metered views, up to the
 * project's {@code meteringThreshold};</li>
 * <li>{@code POST contentVisibility} answers which restricted collections ({@code contentVisibility.json}
 * names the products that open each) are visible;</li>
 * <li>{@code GET subscriptions} gives the signed-in account's subscription state.</li>
 * </ul>
 */
public class EntitlementHandler implements HttpHandler {

	static final String AUTH_TOKEN_HEADER = "x-dps-auth-token";
	/** How long an entitlement holds, in milliseconds. */
	static final long ENTITLEMENT_DURATION = 60 * 60 * 1000L;

	private static final Pattern EMAIL = Pattern.compile("<emailAddress>(.*?)</emailAddress>", Pattern.DOTALL);
	private static final Pattern PASSWORD = Pattern.compile("<password>(.*?)</password>", Pattern.DOTALL);

	private final File _dir;
	private final ObjectMapper _mapper = new ObjectMapper();
	/** Auth token to account email. */
	private final Map<String, String> _tokens = new ConcurrentHashMap<>();
	/** Device uuid to the products it bought. */
	private final Map<String, Set<String>> _receipts = new ConcurrentHashMap<>();
	/** Device uuid to the metered articles it viewed. */
	private final Map<String, Set<String>> _viewed = new ConcurrentHashMap<>();

	public EntitlementHandler(File dataDir) {
		_dir = new File(dataDir, "ent").isDirectory() ? new File(dataDir, "ent") : dataDir;
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		try {
			final String path = exchange.getRequestURI().getPath().replaceFirst("^.*/ent/", "");
			final Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
			final byte[] body = readAll(exchange.getRequestBody());
			final String token = exchange.getRequestHeaders().getFirst(AUTH_TOKEN_HEADER);
			final String account = token == null ? null : _tokens.get(token);
			final String uuid = String.valueOf(query.get("uuid"));

			switch (path) {
				case "SignInWithCredentials":
					signIn(exchange, new String(body, StandardCharsets.UTF_8));
					break;
				case "RenewAuthToken":
					final String renewed = query.get("authToken");
					sendTokenResult(exchange, renewed != null && _tokens.containsKey(renewed) ? renewed : null, "InvalidToken");
					break;
				case "projectInfo":
					final File project = new File(_dir, "projects/" + query.get("projectId") + ".json");
					if (project.isFile()) {
						send(exchange, 200, _mapper.readTree(project));
					} else {
						send(exchange, 404, null);
					}
					break;
				case "entitlements":
					sendEntitlements(exchange, ids(query), account, uuid);
					break;
				case "offers":
					final ArrayNode offers = _mapper.createArrayNode();
					final Set<String> wanted = ids(query);
					for (JsonNode offer : read("offers.json").path("offers")) {
						if (wanted.contains(offer.path("id").asText())) {
							offers.add(offer);
						}
					}
					send(exchange, 200, _mapper.createObjectNode().set("offers", offers));
					break;
				case "receipts":
					final String productId = _mapper.readTree(body).path("productId").asText(null);
					if (productId == null || !offeredProducts().contains(productId)) {
						send(exchange, 400, null);
					} else {
						_receipts.computeIfAbsent(uuid, k -> ConcurrentHashMap.newKeySet()).add(productId);
						send(exchange, 204, null);
					}
					break;
				case "articlePreview":
					sendArticlePreview(exchange, query, uuid, "POST".equals(exchange.getRequestMethod()));
					break;
				case "contentVisibility":
					sendContentVisibility(exchange, _mapper.readTree(body), account, uuid);
					break;
				case "subscriptions":
					final JsonNode state = findAccount(account).path("subscriptionState");
					send(exchange, 200, _mapper.createObjectNode().put("subscriptionState", state.isMissingNode() ? null : state.toString()));
					break;
				default:
					send(exchange, 404, null);
			}
		} finally {
			exchange.close();
		}
	}

	private void signIn(HttpExchange exchange, String credentials) throws IOException {
		final Matcher email = EMAIL.matcher(credentials);
		final Matcher password = PASSWORD.matcher(credentials);
		String token = null;
		if (email.find() && password.find()) {
			final JsonNode account = findAccount(unescape(email.group(1)));
			if (account.path("password").asText().equals(unescape(password.group(1)))) {
				token = UUID.randomUUID().toString();
				_tokens.put(token, account.path("email").asText());
			}
		}
		sendTokenResult(exchange, token, "InvalidCredentials");
	}

	/**
	 * A refused token or credentials still answer HTTP 200: the refusal is in the result's attributes.
	 */
	private void sendTokenResult(HttpExchange exchange, String token, String errorCode) throws IOException {
		final String xml = token != null
				? "<result httpResponseCode=\"200\" errorCode=\"\"><authToken>" + token + "</authToken></result>"
				: "<result httpResponseCode=\"401\" errorCode=\"" + errorCode + "\"></result>";
		sendBytes(exchange, 200, "application/xml", xml.getBytes(StandardCharsets.UTF_8));
	}

	private void sendEntitlements(HttpExchange exchange, Set<String> productIds, String account, String uuid) throws IOException {
		final Set<String> held = held(account, uuid);
		final ArrayNode entitlements = _mapper.createArrayNode();
		for (String productId : productIds) {
			if (held.contains(productId)) {
				final ObjectNode entitlement = entitlements.addObject();
				entitlement.put("productId", productId);
				entitlement.putArray("sources").add(account != null && accountProducts(account).contains(productId) ? "account" : "purchase");
				entitlement.put("subscriberId", account != null ? account : uuid);
				entitlement.put("subscriberType", account != null ? "user" : "device");
				entitlement.put("duration", ENTITLEMENT_DURATION);
				entitlement.put("accessTicket", "entitled:" + productId);
				entitlement.put("signature", "stub-signature");
				entitlement.put("signingKeyId", "stub-key");
			}
		}
		send(exchange, 200, _mapper.createObjectNode().set("entitlements", entitlements));
	}

	private void sendArticlePreview(HttpExchange exchange, Map<String, String> query, String uuid, boolean register) throws IOException {
		final int threshold = read("projects/" + query.get("projectId") + ".json").path("meteringThreshold").asInt(0);
		final Set<String> viewed = _viewed.computeIfAbsent(uuid, k -> ConcurrentHashMap.newKeySet());
		final String articleId = query.get("articleId");
		if (register && articleId != null && viewed.size() < threshold) {
			viewed.add(articleId);
		}
		final ObjectNode preview = _mapper.createObjectNode();
		preview.put("enabled", threshold > 0);
		preview.put("period", "month");
		preview.put("threshold", threshold);
		preview.put("remainingPreviews", Math.max(0, threshold - viewed.size()));
		final ArrayNode consumed = preview.putArray("consumedPreviews");
		for (String id : viewed) {
			consumed.add(id);
		}
		send(exchange, 200, preview);
	}

	private void sendContentVisibility(HttpExchange exchange, JsonNode restricted, String account, String uuid) throws IOException {
		final JsonNode rules = read("contentVisibility.json").path("collections");
		final Set<String> held = held(account, uuid);
		final ObjectNode visibility = _mapper.createObjectNode();
		restricted.fieldNames().forEachRemaining(name -> {
			boolean visible = false;
			for (JsonNode productId : rules.path(name)) {
				visible |= held.contains(productId.asText());
			}
			visibility.put(name, visible);
		});
		final ObjectNode response = _mapper.createObjectNode();
		response.put("timestamp", System.currentTimeMillis());
		response.put("duration", ENTITLEMENT_DURATION);
		response.put("hash", Integer.toHexString(visibility.toString().hashCode()));
		response.set("contentVisibilityMap", visibility);
		send(exchange, 200, response);
	}

	private Set<String> held(String account, String uuid) throws IOException {
		final Set<String> held = new HashSet<>(_receipts.getOrDefault(uuid, new HashSet<>()));
		if (account != null) {
			held.addAll(accountProducts(account));
		}
		return held;
	}

	private Set<String> accountProducts(String email) throws IOException {
		final Set<String> products = new HashSet<>();
		for (JsonNode productId : findAccount(email).path("entitlements")) {
			products.add(productId.asText());
		}
		return products;
	}

	private JsonNode findAccount(String email) throws IOException {
		for (JsonNode account : read("accounts.json").path("accounts")) {
			if (account.path("email").asText().equalsIgnoreCase(String.valueOf(email))) {
				return account;
			}
		}
		return _mapper.createObjectNode();
	}

	private Set<String> offeredProducts() throws IOException {
		final Set<String> products = new HashSet<>();
		for (JsonNode offer : read("offers.json").path("offers")) {
			products.add(offer.path("id").asText());
		}
		return products;
	}

	private JsonNode read(String name) throws IOException {
		final File file = new File(_dir, name);
		return file.isFile() ? _mapper.readTree(file) : _mapper.createObjectNode();
	}

	private static Set<String> ids(Map<String, String> query) {
		final String ids = query.get("productIds");
		return ids == null || ids.isEmpty() ? new HashSet<String>() : new LinkedHashSet<>(Arrays.asList(ids.split(",")));
	}

	private static String unescape(String xml) {
		return xml.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&apos;", "'").replace("&amp;", "&");
	}

	static Map<String, String> parseQuery(String rawQuery) throws IOException {
		final Map<String, String> query = new HashMap<>();
		if (rawQuery != null) {
			for (String pair : rawQuery.split("&")) {
				final int eq = pair.indexOf('=');
				if (eq > 0) {
					query.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
				}
			}
		}
		return query;
	}

	static byte[] readAll(InputStream in) throws IOException {
		final ByteArrayOutputStream out = new ByteArrayOutputStream();
		final byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) > 0; ) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	private void send(HttpExchange exchange, int code, JsonNode json) throws IOException {
		sendBytes(exchange, code, "application/json", json == null ? null : _mapper.writeValueAsBytes(json));
	}

	static void sendBytes(HttpExchange exchange, int code, String contentType, byte[] bytes) throws IOException {
		if (bytes == null || code == 204) {
			exchange.sendResponseHeaders(code, -1);
			return;
		}
		exchange.getResponseHeaders().set("Content-Type", contentType);
		exchange.sendResponseHeaders(code, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}
