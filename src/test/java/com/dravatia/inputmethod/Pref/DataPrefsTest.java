/*
 * Drives the data rows of the settings screen through ScreenTestSupport and checks each one's
 * confirm dialog: Cancel leaves preferences alone, OK clears settings, flags a dictionary reset or
 * empties the learned pairs. Effects on the input method are checked by starting a new one through
 * ImeTestSupport, which reads the same default preferences and cache file.
 */
package com.dravatia.inputmethod.Pref;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Environment;

import com.dravatia.inputmethod.ImeTestSupport;
import com.dravatia.inputmethod.Q9InputMethod;
import com.dravatia.inputmethod.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/**
 * Clear settings, reset the dictionary, reset learned words.
 */
@RunWith(RobolectricTestRunner.class)
public class DataPrefsTest {
	private final ScreenTestSupport s = new ScreenTestSupport();

	/** OK clears every setting but the registration values and closes the screen; Cancel keeps all. */
	@Test
	public void clearSettingsKeepsRegistrationAndCloses() {
		// A mix of ordinary settings and the three registration values, so what OK keeps can be
		// told apart from what it clears.
		s.prefs.edit().putString("q9_theme_select", "4").putString("keymap1", "Q").putInt("q9_keysize_137", 30)
				.putInt("isReg", 1).putInt("regVPeriod", 3).putInt("freshInstall", 1).commit();
		s.open().click("q9_cleardata");
		s.press(DialogInterface.BUTTON_NEGATIVE);
		assertEquals("4", s.prefs.getString("q9_theme_select", null));
		assertFalse(s.screen.isFinishing());

		s.click("q9_cleardata");
		s.press(DialogInterface.BUTTON_POSITIVE);
		assertFalse(s.prefs.contains("q9_theme_select"));
		assertFalse(s.prefs.contains("keymap1"));
		assertFalse(s.prefs.contains("q9_keysize_137"));
		assertEquals(1, s.prefs.getInt("isReg", 0));
		assertEquals(3, s.prefs.getInt("regVPeriod", 0));
		assertEquals(1, s.prefs.getInt("freshInstall", 0));
		assertTrue(s.screen.isFinishing());
	}

	/** OK sets q9_isresetdict, and the input method then reads the shipped dictionary, not its cache, from then on. */
	@Test
	public void resetDictionaryReloadsShippedData() throws Exception {
		File cache = new File(Environment.getExternalStorageDirectory() + "/q9/", "ub5hk_stim2.bin");
		cache.getParentFile().mkdirs();
		// Writes a different shipped resource into the cache, so the bytes show whether the cache
		// or R.raw.ub5hk_stim2 was loaded.
		byte[] reordered = raw(R.raw.big5h_q92_uni);
		FileOutputStream out = new FileOutputStream(cache);
		out.write(reordered);
		out.close();
		// With a cache present and no reset flag, the stroke dictionary comes from the cache.
		assertArrayEquals(reordered, dictionaryInUse());

		s.open().click("q9_resetdict");
		assertEquals(s.context.getString(R.string.reset_dict), shadowOf(s.dialog()).getTitle());
		s.press(DialogInterface.BUTTON_POSITIVE);
		assertTrue(s.prefs.getBoolean("q9_isresetdict", false));

		// The first start after OK reads the shipped data and clears the flag; the next start
		// stays on shipped data once the flag is gone.
		assertArrayEquals(raw(R.raw.ub5hk_stim2), dictionaryInUse());
		assertFalse(s.prefs.getBoolean("q9_isresetdict", true));
		assertArrayEquals(raw(R.raw.ub5hk_stim2), dictionaryInUse());
	}

	/** OK clears the learned pairs in dyna, which the input method then no longer offers. */
	@Test
	public void resetLearnedWordsClearsDyna() {
		// Two learned pairs separated by NUL give two candidates.
		s.prefs.edit().putString("dyna", "天氣\0電話").commit();
		assertEquals(2, new ImeTestSupport().ime.getSymbolCandidates().size());
		s.open().click("q9_resetdyna");
		assertEquals(s.context.getString(R.string.reset_dyna), shadowOf(s.dialog()).getTitle());
		s.press(DialogInterface.BUTTON_POSITIVE);
		// OK stores an empty dyna and sets q9_isresetdyna.
		assertEquals("", s.prefs.getString("dyna", null));
		assertTrue(s.prefs.getBoolean("q9_isresetdyna", false));
		assertEquals(0, new ImeTestSupport().ime.getSymbolCandidates().size());
	}

	/** The stroke dictionary (mode 0) that the started input method's composer holds. */
	private static byte[] dictionaryInUse() {
		// A new input method on each call, so the dictionary reflects the current preferences and
		// cache file.
		Q9InputMethod ime = new ImeTestSupport().ime;
		return ReflectionHelpers.getField(ReflectionHelpers.getField(ime, "composer"), "dictionary");
	}

	private byte[] raw(int id) throws Exception {
		InputStream in = s.context.getResources().openRawResource(id);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		// Stops when read returns 0 or -1, copying up to 4096 bytes per read.
		for (int n; (n = in.read(buffer)) > 0;) {
			out.write(buffer, 0, n);
		}
		in.close();
		return out.toByteArray();
	}
}
