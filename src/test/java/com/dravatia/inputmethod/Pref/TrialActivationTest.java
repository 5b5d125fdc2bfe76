/*
 * Runs the trial request end to end against LicenseServer, which answers every request with a
 * refusal. It checks that the screen then shows the refusal message R.string.r11.
 */
package com.dravatia.inputmethod.Pref;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.dravatia.inputmethod.R;
import com.dravatia.stubs.LicenseServer;
import com.sun.net.httpserver.HttpServer;

import java.net.URL;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

@RunWith(RobolectricTestRunner.class)
public class TrialActivationTest {

	@Test
	public void trialIsRefusedAndTheRefusalShown() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		WifiInfo wifi = ShadowWifiInfo.newInstance();
		// The trial runs with a Wi-Fi MAC address and an active, connected Wi-Fi network in place.
		shadowOf(wifi).setMacAddress("00:11:22:03:44:55");
		shadowOf((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
		shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
				ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
						true, NetworkInfo.State.CONNECTED));
		// The stub listens on the port taken from the licence URL resource, so the app's request
		// reaches it.
		HttpServer server = LicenseServer.start(new URL(context.getString(R.string.r1)).getPort());
		try {
			Q9SettingPref screen = Robolectric.buildActivity(Q9SettingPref.class).setup().get();
			TrialPreference trial = (TrialPreference) screen.findPreference("q9_testtrial123");
			trial.onClick();
			// Waits up to 100 rounds of 50 ms, about 5 s in all, running queued main-thread work
			// each round until the progress dialog closes.
			for (int i = 0; i < 100 && trial.progressDialog.isShowing(); i++) {
				Thread.sleep(50);
				shadowOf(Looper.getMainLooper()).idle();
			}
			assertEquals(context.getString(R.string.r11),
					shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		} finally {
			// Stopping in finally frees the port even when an assertion fails.
			server.stop(0);
		}
	}
}
