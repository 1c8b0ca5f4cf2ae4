/*
 * Signs the test account in, opens the profile screen, and checks that sign-out asks for
 * confirmation first: cancelling keeps the session, while confirming ends it and finishes the
 * screen. tearDown resets process-wide static state through CoreTestSupport.
 */
package com.adobe.symposium2017.preflightview;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.adobe.creativesdk.foundation.internal.auth.AdobeAuthManager;
import com.adobe.symposium2017.AppTestSupport;
import com.adobe.symposium2017.R;
import com.adobe.symposium2017.utils.CoreTestSupport;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The preflight profile screen shows the signed-in author and signs out after its confirmation,
 * which closes the screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "mcc999")
public class PreflightProfileActivityTest {

	@After
	public void tearDown() throws Exception {
		CoreTestSupport.endProcess();
	}

	@Test
	public void signsOutAfterTheConfirmation() throws Exception {
		AdobeAuthManager.sharedAuthManager().signIn(AdobeAuthManager.TEST_ACCOUNT, AdobeAuthManager.TEST_ACCESS_TOKEN);
		final PreflightProfileActivity profile = AppTestSupport.launch(PreflightProfileActivity.class, null).get();
		assertTrue(AppTestSupport.texts(profile.getWindow().getDecorView()).contains("Test Author"));

		profile.findViewById(R.id.sign_out).performClick();
		// The dialog fetched after the first tap is also the one whose button is clicked after the
		// second tap.
		final AlertDialog confirmation = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		confirmation.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// Cancelling must leave the author signed in.
		assertTrue(AdobeAuthManager.sharedAuthManager().isAuthenticated());
		profile.findViewById(R.id.sign_out).performClick();
		confirmation.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The screen closes asynchronously, so this polls isFinishing before checking that the
		// session is gone.
		AppTestSupport.waitUntil("the screen to close", 10, profile::isFinishing);
		assertFalse(AdobeAuthManager.sharedAuthManager().isAuthenticated());
	}
}
