package com.adobe.symposium2017.proofing;

import android.app.Activity;
import android.os.Bundle;

import com.adobe.symposium2017.preflightview.PreflightNavigator;

/**
 * Opened from the proofing notification: brings the author back to the preflight projects.
 */
public class ProofingActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		PreflightNavigator.goToDrawerActivity(this);
		finish();
	}
}
