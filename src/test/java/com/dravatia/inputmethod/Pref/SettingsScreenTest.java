/*
 * Opens the settings activity once, with a fake device id set first. It checks that the user id is
 * derived from that id, saved and shown, and that the about row is titled with the app name and
 * version. It also checks that the screen holds at least one preference of each listed type
 * somewhere in its tree.
 */
package com.dravatia.inputmethod.Pref;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;

import com.dravatia.inputmethod.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SettingsScreenTest {

	@Test
	public void opensWithEveryPreferenceUserIdAndAbout() {
		Context context = RuntimeEnvironment.getApplication();
		// The id must be set before the activity starts, because the user id is built from it. The
		// expected value is the five digits padded with zeros to 16 characters.
		shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("35123");
		Q9SettingPref screen = Robolectric.buildActivity(Q9SettingPref.class).setup().get();
		assertEquals("3512300000000000",
				PreferenceManager.getDefaultSharedPreferences(context).getString("Q9_USERID", null));
		assertEquals("3512300000000000", screen.findPreference("q9_userid").getSummary());
		assertEquals(context.getString(R.string.ime_name) + " " + context.getString(R.string.q9version),
				screen.findPreference("q9_about").getTitle());
		// Each type only needs to appear once, at any depth of the screen.
		Class<?>[] kinds = { KeyboardLayoutPreference.class, SmartModePreference.class, LiteLockPreference.class,
				KeymapPreference.class, InputMethodSettingsPreference.class, InputMethodPickerPreference.class,
				KeySizePreference.class, TextColorPreference.class, RestoreDefaultsPreference.class,
				ResetDictPreference.class, ResetDynaDictPreference.class, ClearDataPreference.class,
				TrialPreference.class, SupportPreference.class, LogPreference.class, DownloadLastPreference.class };
		for (Class<?> kind : kinds) {
			assertNotNull(kind.getSimpleName(), find(screen.getPreferenceScreen(), kind));
		}
	}

	/**
	 * Depth-first search that returns the first preference of the type, descending into a nested
	 * group before moving to the next sibling. It returns null when nothing matches.
	 */
	private static android.preference.Preference find(android.preference.PreferenceGroup group, Class<?> kind) {
		for (int i = 0; i < group.getPreferenceCount(); i++) {
			android.preference.Preference p = group.getPreference(i);
			if (kind.isInstance(p)) {
				return p;
			}
			if (p instanceof android.preference.PreferenceGroup) {
				android.preference.Preference found = find((android.preference.PreferenceGroup) p, kind);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
