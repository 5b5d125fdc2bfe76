/*
 * Runs the licence check against a local stub server that refuses it, and checks the verifier's
 * status and the registration and trial values the check writes to default preferences.
 */
package com.dravatia.inputmethod;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.dravatia.stubs.LicenseServer;
import com.sun.net.httpserver.HttpServer;

import java.net.URL;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LicenceCheckTest {

	@Test
	public void startAsksTheServerWhichRefuses() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		prefs.edit().putString("Q9_USERID", "3512300000000000").commit();
		// The stub listens on the port of the URL in R.string.r1, so the verifier's request
		// reaches it.
		HttpServer server = LicenseServer.start(new URL(context.getString(R.string.r1)).getPort());
		try {
			ImeTestSupport t = new ImeTestSupport();
			// Waits for the verifier to finish before its results are read.
			t.ime.licenseVerifier.join();
			assertEquals(4, t.ime.licenseVerifier.getStatus());
			assertEquals(-1, prefs.getInt("isReg", 0));
			assertEquals(-100, prefs.getInt("q9trial_date", 0));
			assertEquals(-100, prefs.getInt("q9_trialing", 0));
		} finally {
			// Stopped in finally, so the port is freed even when an assertion fails.
			server.stop(0);
		}
	}
}
