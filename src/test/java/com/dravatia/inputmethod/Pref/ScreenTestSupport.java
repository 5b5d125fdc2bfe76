package com.dravatia.inputmethod.Pref;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Opens the settings screen as the launcher does, and clicks its rows and dialog buttons as a user
 * does.
 */
final class ScreenTestSupport {
	final Context context = RuntimeEnvironment.getApplication();
	final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
	Q9SettingPref screen;

	ScreenTestSupport() {
		// This must run before open(), because the screen takes the user id from the device id
		// when it starts.
		shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("35123");
	}

	/** Opens the screen, which inflates R.xml.preferences. */
	ScreenTestSupport open() {
		// setup() runs create, start and resume, so the rows can be found once this returns.
		screen = Robolectric.buildActivity(Q9SettingPref.class).setup().get();
		return this;
	}

	Preference row(String key) {
		return screen.findPreference(key);
	}

	/** Taps the row with this key. */
	ScreenTestSupport click(String key) {
		row(key).performClick(screen.getPreferenceScreen());
		// Idling runs the posted work, so a dialog the click opens is showing when click returns.
		idle();
		return this;
	}

	AlertDialog dialog() {
		// This is whichever alert dialog was shown last, which may be one from an earlier click.
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Presses a button (DialogInterface.BUTTON_*) of the latest dialog. */
	void press(int which) {
		press(dialog(), which);
	}

	void press(AlertDialog dialog, int which) {
		dialog.getButton(which).performClick();
		idle();
	}

	/** The activity the screen started next, or null. */
	Intent started() {
		// Each call takes one intent from the queue, so a second call returns the one started
		// before it.
		return shadowOf(screen).getNextStartedActivity();
	}

	static boolean showing(Dialog dialog) {
		return dialog != null && dialog.isShowing();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}
