package com.adobe.symposium2017.entitlement;

import com.adobe.symposium2017.MainApplication;
import com.adobe.symposium2017.utils.ServerProcess;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The rules the paywall and sign-in rest on: a refusal is cached (no new request) until the
 * refusals are cleared, signing in forgets the cached answers so the account's entitlement is
 * asked for, and a token the server no longer renews signs the reader out and drops it.
 */
@RunWith(RobolectricTestRunner.class)
public class EntitlementServiceTest {

	@Rule
	public final ServerProcess _server = new ServerProcess();

	private long asked() {
		return _server.requests().stream().filter(r -> r.path.startsWith("/ent/entitlements")).count();
	}

	@Test
	public void cachesRefusalsAndSignInAndRefusedRenewalReset() throws Exception {
		final EntitlementService service = MainApplication.getApplication().getApplicationGraph().get(EntitlementService.class);
		final List<String> premium = Collections.singletonList("com.demo.premium");
		service.refreshEntitlements(premium);
		service.refreshEntitlements(premium);
		assertEquals(1, asked());
		assertFalse(service.getExistingEntitlement(premium).isEntitlement());
		service.clearNonEntitlements();
		service.refreshEntitlements(premium);
		assertEquals(2, asked());

		service.authenticate("reader@example.com", "secret", null);
		service.refreshEntitlements(premium);
		assertTrue(service.getExistingEntitlement(premium).isEntitlement());

		// A new server knows no tokens: the renewal is refused.
		_server.stop();
		_server.start();
		service.refreshAuthToken();
		assertFalse(service.isAuthenticated());
		assertNull(service.getExistingEntitlement(premium));
	}
}
