// Stand-in for the AMAS permissions service that the preflight app's PreflightModel asks (the real
// one can't be had). It answers from the data files under data/amas/.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * Serves {@code GET /amas/permissions}: the accounts and projects of the author whose access token
 * comes as {@code Authorization: Bearer <token>}, from {@code permissions/<token>.json}. No token
 * answers 401; a token without a file (an author with no access) answers 404.
 */
public class AmasHandler implements HttpHandler {

	private final File _dir;

	public AmasHandler(File dataDir) {
		_dir = new File(dataDir, "amas").isDirectory() ? new File(dataDir, "amas") : dataDir;
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		try {
			final String authorization = exchange.getRequestHeaders().getFirst("Authorization");
			final String token = authorization != null && authorization.startsWith("Bearer ") ? authorization.substring(7).trim() : "";
			final File permissions = new File(_dir, "permissions/" + token + ".json");
			if (!exchange.getRequestURI().getPath().endsWith("/permissions")) {
				EntitlementHandler.sendBytes(exchange, 404, null, null);
			} else if (token.isEmpty() || token.equals("null") || token.contains("/") || token.contains("..")) {
				EntitlementHandler.sendBytes(exchange, 401, null, null);
			} else if (!permissions.isFile()) {
				EntitlementHandler.sendBytes(exchange, 404, null, null);
			} else {
				EntitlementHandler.sendBytes(exchange, 200, "application/json", Files.readAllBytes(permissions.toPath()));
			}
		} finally {
			exchange.close();
		}
	}
}
