/*
 * Drives the appearance settings screen through ScreenTestSupport, which opens the settings
 * activity, taps rows and presses dialog buttons. Each test checks both the saved preferences and
 * what a freshly built keyboard reads from them through ImeTestSupport. The three key arrays name
 * the preferences under test and are shared by the restore, colour and size tests. SIZES is
 * matched index by index with the values array and with defaultSize's dimension array. JUnit makes
 * a new instance per test, so each test gets its own ScreenTestSupport. Preferences must be
 * written before open() when the screen or a dialog is to start from them.
 */
package com.dravatia.inputmethod.Pref;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.inputmethodservice.Keyboard;
import android.preference.DialogPreference;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.dravatia.inputmethod.CandidateView;
import com.dravatia.inputmethod.ImeTestSupport;
import com.dravatia.inputmethod.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * Restore defaults, text colours, key and font sizes; and KeySizePreference's field
 * rules.
 */
@RunWith(RobolectricTestRunner.class)
public class LooksPrefsTest {
	/**
	 * Index i here belongs with values[i] in the size test and with dimens[i] in defaultSize, so
	 * the order of all three must stay in step.
	 */
	private static final String[] SIZES = { "q9_keysize_137", "q9_engkeysize_137", "q9_minikeysize_137",
			"q9_keyheight_p_137", "q9_keyheight_l_137", "q9_candidatefontsize", "q9_candidatemarginsize",
			"q9_candidateengfontsize", "q9_candidateengmarginsize" };
	/**
	 * Margin adjustments; only the restore test touches them, checking them alongside SIZES.
	 */
	private static final String[] ADJUSTS = { "q9_engvadjust_p", "q9_minivadjust_p", "q9_minihadjust_p",
			"q9_engvadjust_l", "q9_minivadjust_l", "q9_minihadjust_l" };
	/**
	 * Ordered prepare, typing, selected; the colour test maps them to the view's normalColor,
	 * highlightColor and keyTextColor.
	 */
	private static final String[] COLORS = { "q9_prepare_text_color", "q9_typing_text_color",
			"q9_selected_text_color" };

	private final ScreenTestSupport s = new ScreenTestSupport();

	/** Each of the eight rows asks first, and OK resets its group only. */
	@Test
	public void restoreDefaultsResetsEachGroup() {
		// LinkedHashMap keeps the rows in insertion order. Each row maps to the keys its OK must
		// reset, and every key not listed must keep the value fill() wrote.
		Map<String, List<String>> groups = new LinkedHashMap<String, List<String>>();
		groups.put("q9_restore_keysizefontsize", Arrays.asList("q9_keyheight_l_137", "q9_keyheight_p_137",
				"q9_keysize_137", "q9_engkeysize_137", "q9_minikeysize_137"));
		groups.put("q9_restore_keysize", Arrays.asList("q9_keyheight_l_137", "q9_keyheight_p_137"));
		groups.put("q9_restore_fontsize", Arrays.asList("q9_keysize_137", "q9_engkeysize_137", "q9_minikeysize_137"));
		groups.put("q9_restore_pmargins", Arrays.asList("q9_engvadjust_p", "q9_minivadjust_p", "q9_minihadjust_p"));
		groups.put("q9_restore_lmargins", Arrays.asList("q9_engvadjust_l", "q9_minivadjust_l", "q9_minihadjust_l"));
		groups.put("q9_restore_candidates", Arrays.asList("q9_candidatefontsize", "q9_candidatemarginsize",
				"q9_candidateengfontsize", "q9_candidateengmarginsize"));
		groups.put("q9_rest_text_color", Arrays.asList(COLORS));
		List<String> all = new ArrayList<String>(Arrays.asList(SIZES));
		all.addAll(Arrays.asList(ADJUSTS));
		all.add("q9_theme_select");
		// This row resets every size and margin plus the theme choice, but leaves the colours
		// alone.
		groups.put("q9_restore_sizemargins", all);

		s.open();
		for (Map.Entry<String, List<String>> group : groups.entrySet()) {
			// Refilling before each row stops a reset done by the previous row from making a later
			// row look as if it had reset that key.
			fill();
			Map<String, ?> before = new HashMap<String, Object>(s.prefs.getAll());
			s.click(group.getKey());
			// The confirmation dialog carries the row's own title, which shows the row asks before
			// acting.
			assertEquals(s.row(group.getKey()).getTitle(), shadowOf(s.dialog()).getTitle());
			s.press(DialogInterface.BUTTON_NEGATIVE);
			// Cancel must change nothing: the whole snapshot is compared, not just the group's
			// keys.
			assertEquals(before, s.prefs.getAll());
			s.click(group.getKey());
			s.press(DialogInterface.BUTTON_POSITIVE);
			List<String> sizes = new ArrayList<String>(Arrays.asList(SIZES));
			sizes.addAll(Arrays.asList(ADJUSTS));
			for (String key : sizes) {
				// Reset sizes and margins read 0, and untouched ones read fill()'s 7. With -9 as
				// the default, a removed key fails, so the reset has to write 0 itself.
				assertEquals(group.getKey() + " " + key, group.getValue().contains(key) ? 0 : 7, s.prefs.getInt(key, -9));
			}
			for (String key : COLORS) {
				// Reset colours become -1; colours outside the group keep fill()'s value.
				assertEquals(group.getKey() + " " + key, group.getValue().contains(key) ? -1 : 0xff123456,
						s.prefs.getInt(key, -9));
			}
			// Only the size-and-margins row sets the theme back to "0"; every other row leaves
			// fill()'s "5".
			assertEquals(group.getKey(), group.getValue().contains("q9_theme_select") ? "0" : "5",
					s.prefs.getString("q9_theme_select", null));
		}
	}

	/** The colour dialog starts at the theme's colour, saves the chosen one, and the keyboard takes it. */
	@Test
	public void textColoursAreChosenSavedAndDrawn() {
		// Written before open() so the colour dialog starts from this theme's colours.
		s.prefs.edit().putString("q9_theme_select", "3").commit();
		s.open();
		int[] chosen = { 0xff102030, 0xff405060, 0xff708090 };
		for (int i = 0; i < 3; i++) {
			s.click(COLORS[i]);
			// The dialog's view holds the red, green and blue seek bars as children 0, 1 and 2.
			LinearLayout bars = (LinearLayout) shadowOf(s.dialog()).getView();
			if (i == 0) {
				// theme_pink's ready colour, #ff600020
				assertEquals(0x60, ((SeekBar) bars.getChildAt(0)).getProgress());
				assertEquals(0x20, ((SeekBar) bars.getChildAt(2)).getProgress());
			}
			// Each bar takes one byte of the chosen colour, shifting by 16, 8 and then 0 bits:
			// 0xff102030 sets 0x10, 0x20 and 0x30.
			for (int bar = 0; bar < 3; bar++) {
				((SeekBar) bars.getChildAt(bar)).setProgress((chosen[i] >> (16 - 8 * bar)) & 0xFF);
			}
			s.press(DialogInterface.BUTTON_POSITIVE);
			// The saved value equals the full chosen colour, 0xff alpha included, although only
			// the three channels were set.
			assertEquals(chosen[i], s.prefs.getInt(COLORS[i], 0));
		}
		// An IME built after the saves reads the colours fresh.
		ImeTestSupport t = new ImeTestSupport();
		assertEquals(chosen[0], (int) ReflectionHelpers.getField(t.view, "normalColor"));
		assertEquals(chosen[1], (int) ReflectionHelpers.getField(t.view, "highlightColor"));
		assertEquals(chosen[2], (int) ReflectionHelpers.getField(t.view, "keyTextColor"));
	}

	/** Each of the nine size rows shows its size, + and OK save it, and the keyboard and strip take them. */
	@Test
	public void keyAndFontSizesAreSavedAndUsed() {
		// Target value for each SIZES index. Each is typed one lower, so the + button must raise
		// it back.
		int[] values = { 30, 26, 14, 60, 44, 4, 6, 3, 2 };
		s.open();
		for (int i = 0; i < SIZES.length; i++) {
			s.click(SIZES[i]);
			AlertDialog dialog = (AlertDialog) ((DialogPreference) s.row(SIZES[i])).getDialog();
			EditText field = (EditText) dialog.findViewById(R.id.editText1);
			// The field starts at the resource default for that row, as defaultSize computes it.
			assertEquals(SIZES[i], String.valueOf(defaultSize(i)), field.getText().toString());
			field.setText(String.valueOf(values[i] - 1));
			// button1 is +: 29 typed becomes 30 before OK saves it.
			dialog.findViewById(R.id.button1).performClick();
			s.press(dialog, DialogInterface.BUTTON_POSITIVE);
			assertEquals(SIZES[i], values[i], s.prefs.getInt(SIZES[i], 0));
		}
		ImeTestSupport t = new ImeTestSupport();
		// The first three sizes, 30, 26 and 14, become the view's three text sizes.
		assertEquals(30, (int) ReflectionHelpers.getField(t.view, "textFontSize"));
		assertEquals(26, (int) ReflectionHelpers.getField(t.view, "normalTextSize"));
		assertEquals(14, (int) ReflectionHelpers.getField(t.view, "symbolTextSize"));
		// The portrait key height of 60 reaches both the pad keyboard and the alpha keyboard's
		// keys.
		assertEquals(60, t.ime.getKeyHeight());
		assertEquals(60, ((Keyboard) ReflectionHelpers.getField(t.ime, "padKeyboard")).getKeys().get(1).height);
		assertEquals(60, ((Keyboard) ReflectionHelpers.getField(t.ime, "alphaKeyboard")).getKeys().get(0).height);
		CandidateView strip = ReflectionHelpers.getField(t.ime, "candidateView");
		strip.setCandidates(Arrays.asList("一"), false);
		// Candidates are drawn at the candidate text size plus the saved font adjustment of 4.
		assertEquals(t.ime.getCandidateTextSize() + 4, (int) ReflectionHelpers.getField(strip, "textSize"));
		// After key 301, the expected size is the compact size plus the saved
		// q9_candidateengfontsize of 3.
		t.ime.onKey(301, null);
		strip.setCandidates(Arrays.asList("a"), false);
		assertEquals(t.ime.getCompactTextSize() + 3, (int) ReflectionHelpers.getField(strip, "textSize"));

		// Under landscape qualifiers a freshly built IME reads the landscape height of 44 instead
		// of 60.
		RuntimeEnvironment.setQualifiers("+land");
		assertEquals(44, new ImeTestSupport().ime.getKeyHeight());
	}

	/**
	 * Gives the pixel default for SIZES[i]. The two candidate font rows share one dimension, as do
	 * the two margin rows. getDimensionPixelSize rounds to whole pixels.
	 */
	private int defaultSize(int i) {
		int[] dimens = { R.dimen.text_font_height_137, R.dimen.key_eng_size_137, R.dimen.mini_key_text_size_137,
				R.dimen.key_height_p_137, R.dimen.key_height_l_137, R.dimen.candidate_font_adj,
				R.dimen.candidate_margin_adj, R.dimen.candidate_font_adj, R.dimen.candidate_margin_adj };
		return s.context.getResources().getDimensionPixelSize(dimens[i]);
	}

	/** KeySizePreference: an empty field is 0 (+ gives 1, - gives -1, OK saves 0); +, - and OK leave text that is no number. */
	@Test
	public void sizeFieldEmptyAndNonNumeric() {
		// Stored before open() so the field starts at 33.
		s.prefs.edit().putInt("q9_keysize_137", 33).commit();
		s.open().click("q9_keysize_137");
		AlertDialog dialog = (AlertDialog) ((DialogPreference) s.row("q9_keysize_137")).getDialog();
		EditText field = (EditText) dialog.findViewById(R.id.editText1);
		assertEquals("33", field.getText().toString());
		// An empty field counts as 0, so + yields 1 and - yields -1.
		field.setText("");
		dialog.findViewById(R.id.button1).performClick();
		assertEquals("1", field.getText().toString());
		field.setText("");
		dialog.findViewById(R.id.button2).performClick();
		assertEquals("-1", field.getText().toString());
		// A lone minus sign is no number, so both + and - leave it as it is.
		field.setText("-");
		dialog.findViewById(R.id.button1).performClick();
		dialog.findViewById(R.id.button2).performClick();
		assertEquals("-", field.getText().toString());
		field.setText("x");
		// OK with non-numeric text closes the dialog without saving, leaving 33.
		s.press(dialog, DialogInterface.BUTTON_POSITIVE);
		assertFalse(ScreenTestSupport.showing(dialog));
		assertEquals(33, s.prefs.getInt("q9_keysize_137", 0));

		s.click("q9_keysize_137");
		dialog = (AlertDialog) ((DialogPreference) s.row("q9_keysize_137")).getDialog();
		((EditText) dialog.findViewById(R.id.editText1)).setText("");
		// OK on an empty field saves 0. The -9 default shows the value was written rather than
		// removed.
		s.press(dialog, DialogInterface.BUTTON_POSITIVE);
		assertEquals(0, s.prefs.getInt("q9_keysize_137", -9));
	}

	/**
	 * Gives every tracked key a known non-default value in a single commit: 7 for sizes and
	 * margins, one fixed colour for the colours and "5" for the theme.
	 */
	private void fill() {
		SharedPreferences.Editor editor = s.prefs.edit();
		for (String key : SIZES) {
			editor.putInt(key, 7);
		}
		for (String key : ADJUSTS) {
			editor.putInt(key, 7);
		}
		for (String key : COLORS) {
			editor.putInt(key, 0xff123456);
		}
		editor.putString("q9_theme_select", "5").commit();
	}
}
