/*
 * Runs the keyboard as an Android input method with two keyboards: the nine-key pad, which feeds
 * the Chinese composer and engine, and an English QWERTY keyboard. onKey first handles the shared
 * codes -100, 300 and 301, then hands the key to onPadKey or onAlphaKey. On the pad, a key that
 * makes composer.onKeyPress return true commits the engine's text. refreshState then copies the
 * engine's candidates and refreshView draws them. The QWERTY path builds composingText and a
 * WordComposer, and the dictionary fills the candidate strip through addSuggestion. The class also
 * serves the engine its dictionaries, from q9-folder caches or raw resources, and its history,
 * kept in preferences.
 */
package com.dravatia.inputmethod;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.inputmethodservice.InputMethodService;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import app.pinyin.BitmapId;
import app.pinyin.ImeHost;
import app.pinyin.NineKeyEngine;
import app.pinyin.PinyinComposer;

import com.dravatia.inputmethod.Pref.Q9SettingPref;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * The input method service: joins the nine-key engine, the keyboard view, the candidate strip and
 * the English QWERTY keyboard.
 */
public class Q9InputMethod extends InputMethodService implements KeyboardView.OnKeyboardActionListener,
		ImeHost, SuggestionListener {

	/**
	 * Dictionary of each engine mode, in mode order 0 to 8; 4 has none.
	 */
	private static final int[] DICTIONARIES = { R.raw.ub5hk_stim2, R.raw.big5h_q92_uni, R.raw.py3uct3,
			R.raw.ub5zynew, 0, R.raw.big5h_q92_uni, R.raw.ugb0str3_v2, R.raw.ugb0q9, R.raw.py3ucs2 };

	/**
	 * Built in onCreate around the engine and the option bits. Pad digits and candidate picks go
	 * through it.
	 */
	PinyinComposer composer;
	/**
	 * Engine mode 0 to 8, after modeOf has applied the simplified preference. refreshView also
	 * passes it as the icon index when the pad shows no candidates.
	 */
	int inputMode;
	/**
	 * The English word being typed, kept in step with word. The two are always cleared together.
	 */
	StringBuilder composingText = new StringBuilder();
	/**
	 * Contents of the strip on both keyboards. On the pad these are the engine's candidates; on
	 * QWERTY they are the typed word followed by suggestions. refreshState and showHomophones
	 * replace the list object, so a caller must not keep a reference to it across those calls.
	 */
	List<String> candidates = new ArrayList<String>();
	InputKeyboard currentKeyboard;
	InputKeyboard alphaKeyboard;
	Drawable[] keyDrawables1, keyDrawables2, keyDrawables3, keyDrawables4, keyDrawables5,
			keyDrawables6, keyDrawables7, keyDrawables8, keyDrawables9;
	boolean pickPending;
	LicenseVerifier licenseVerifier;
	/**
	 * The latest daily message fetch. onStartInputView shows its message once status is 1 and then
	 * drops the thread, so each fetched message is shown at most once.
	 */
	MessageFetchThread messageThread;

	private SharedPreferences prefs;
	private NineKeyEngine engine;
	private BinaryDictionary dictionary;
	private WordComposer word = new WordComposer();
	private LatinKeyboardView inputView;
	private CandidateView candidateView;
	private InputKeyboard padKeyboard;
	private AlertDialog menu;
	private boolean simplified;
	private boolean homophone;
	/**
	 * Set by setSuppressUpdate so the next onUpdateSelection keeps the composition. That call
	 * clears the flag again.
	 */
	private boolean suppressUpdate;
	/**
	 * 0 means off, 1 a one-shot shift that is released after the next letter, and 2 locked. The
	 * shift key cycles 0, 1, 2, 0.
	 */
	private int shiftState;
	/**
	 * Holds the last data that getDictionaryData returned for each mode. getQuickChars reads slots
	 * 0 and 6.
	 */
	private byte[][] dictionaryData = new byte[9][];
	private byte[] indexData;
	/**
	 * isAllowedChar tests against Big5 in engine modes below 6 and against GB2312 in modes 6 and
	 * up.
	 */
	private final CharsetEncoder big5 = Charset.forName("Big5").newEncoder();
	private final CharsetEncoder gb2312 = Charset.forName("GB2312").newEncoder();
	/**
	 * Committed text for set 0 or 1, appended by onTextCommitted. The set index must be 0 or 1.
	 */
	private final StringBuilder[] recentText = { new StringBuilder(), new StringBuilder() };

	@Override
	public void onCreate() {
		super.onCreate();
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// The stored mode is the first character of the p5 preference read as a digit, default 0.
		// modeOf also sets simplified, which getOptions two lines down needs, so this order
		// matters.
		inputMode = modeOf(prefs.getString(getString(R.string.p5), "0").charAt(0) - '0');
		engine = new NineKeyEngine(this, inputMode);
		composer = new PinyinComposer(this, engine, getOptions());
		try {
			dictionary = new BinaryDictionary(this);
		} catch (Exception e) {
			// Without its native library the English keyboard shows only the typed word.
			dictionary = null;
		}
		// The licence check, with the settings screen's user id; serial, licence and codes are empty,
		// as nothing here reads the stored licence files. The server's refusal is stored.
		licenseVerifier = new LicenseVerifier("", "", "", prefs.getString("Q9_USERID", ""), "", "", "", prefs,
				getResources(), true, false, this);
		licenseVerifier.start();
	}

	@Override
	public View onCreateInputView() {
		inputView = (LatinKeyboardView) getLayoutInflater().inflate(R.layout.input, null);
		inputView.setInputMethod(this);
		inputView.setOnKeyboardActionListener(this);
		// Masking keeps only the size bits, so large and extra-large screens get the q9_hd pad
		// layout.
		boolean large = (getResources().getConfiguration().screenLayout
				& Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
		padKeyboard = new InputKeyboard(this, large ? R.xml.q9_hd : R.xml.q9, 0, getKeyRowHeight());
		alphaKeyboard = new InputKeyboard(this, R.xml.qwerty, 0, getKeyRowHeight());
		setKeyboard(padKeyboard);
		return inputView;
	}

	@Override
	public View onCreateCandidatesView() {
		candidateView = new CandidateView(this);
		candidateView.setInputMethod(this);
		return candidateView;
	}

	@Override
	public void onStartInputView(EditorInfo info, boolean restarting) {
		super.onStartInputView(info, restarting);
		// Only a change of the stored mode since the last field is passed to the composer.
		int mode = modeOf(prefs.getString(getString(R.string.p5), "0").charAt(0) - '0');
		if (mode != inputMode) {
			inputMode = mode;
			composer.setCompositionMode(inputMode);
		}
		// Each new field starts with no English word, no candidates and a cleared engine.
		composingText.setLength(0);
		word.reset();
		candidates.clear();
		resetEngine(this);
		applyLooks();
		// Keeps the keyboard the user left on. currentKeyboard is null only before the first
		// setKeyboard, which falls back to the pad.
		setKeyboard(currentKeyboard == null ? padKeyboard : currentKeyboard);
		updateShiftKeyState(this, info);
		refreshState();
		refreshView();
		setCandidatesViewShown(true);
		ReleaseNotes notes = new ReleaseNotes(this);
		if (notes.isUpgradeNeeded()) {
			showNotice(notes.getThanks(), notes.buildUpdateNotes());
		}
		// Status 1 marks a finished fetch. An empty message or the text null is not shown, and the
		// thread is dropped either way.
		if (messageThread != null && messageThread.getStatus() == 1) {
			String message = messageThread.getMessage();
			if (message.length() > 0 && !message.equals("null")) {
				showNotice(messageThread.getTitle().trim(), message);
			}
			messageThread = null;
		}
		// A new fetch starts only when none is running and the thread's cooldown check allows it.
		if (messageThread == null || !messageThread.isRunning()) {
			messageThread = new MessageFetchThread(this);
			if (!messageThread.isWithinCooldown()) {
				messageThread.start();
			}
		}
	}

	@Override
	public void onFinishInput() {
		super.onFinishInput();
		composer.dismissMenu();
	}

	@Override
	public void onUpdateSelection(int oldSelStart, int oldSelEnd, int newSelStart, int newSelEnd,
			int candidatesStart, int candidatesEnd) {
		super.onUpdateSelection(oldSelStart, oldSelEnd, newSelStart, newSelEnd, candidatesStart,
				candidatesEnd);
		// A cursor moved away from the word being composed ends the composition.
		if (!suppressUpdate && composingText.length() > 0
				&& (newSelStart != candidatesEnd || newSelEnd != candidatesEnd)) {
			composingText.setLength(0);
			word.reset();
			candidates.clear();
			InputConnection ic = getCurrentInputConnection();
			if (ic != null) {
				ic.finishComposingText();
			}
			refreshView();
		}
		// Cleared after every update, so setSuppressUpdate covers exactly one selection change.
		suppressUpdate = false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Hardware keys act as pad keys only while the pad is the shown keyboard. Anything else
		// goes to the default handling.
		if (isInputViewShown() && currentKeyboard == padKeyboard) {
			int c = padKeyOf(event);
			if (c >= '0' && c <= '9') {
				onDigitKey(c);
				return true;
			} else if (c == '#') {
				onKey('#', null);
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * The pad key that the keymap dialog stored for a hardware key, or 0 when it stored none.
	 */
	private int padKeyOf(KeyEvent event) {
		// getUnicodeChar gives 0 for keys without a character. The match ignores case: if keymap5
		// is "k", pressing K yields '5'.
		String c = String.valueOf((char) event.getUnicodeChar());
		for (int i = 0; i < 10; i++) {
			if (c.equalsIgnoreCase(prefs.getString("keymap" + i, ""))) {
				return '0' + i;
			}
		}
		return c.equalsIgnoreCase(prefs.getString("keymapc", "")) ? '#' : 0;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// The key-up of a mapped key is consumed as well, so the default handler never sees only
		// half of the press.
		if (isInputViewShown() && currentKeyboard == padKeyboard && padKeyOf(event) != 0) {
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}

	public void onKey(int primaryCode, int[] keyCodes) {
		InputConnection ic = getCurrentInputConnection();
		switch (primaryCode) {
		// On the pad with engine candidates this toggles homophone mode, which changes the icon.
		// Otherwise it opens the main menu.
		case -100:
			if (currentKeyboard == padKeyboard && engine.getCandidates() != null) {
				homophone = !homophone;
				refreshView();
			} else {
				showMenu();
			}
			return;
		// 300 commits the English word, clears the engine and hides the keyboard.
		case 300:
			commitTyped(this, ic);
			resetEngine(this);
			refreshState();
			refreshView();
			requestHideSelf(0);
			return;
		// 301 commits the English word and switches between the pad and QWERTY, then sets shift
		// for the field.
		case 301:
			commitTyped(this, ic);
			candidates.clear();
			setKeyboard(currentKeyboard == padKeyboard ? alphaKeyboard : padKeyboard);
			updateShiftKeyState(this, getCurrentInputEditorInfo());
			refreshState();
			refreshView();
			return;
		}
		if (currentKeyboard == padKeyboard) {
			onPadKey(primaryCode, ic);
		} else {
			onAlphaKey(primaryCode, ic);
		}
	}

	private void onPadKey(int primaryCode, InputConnection ic) {
		if (primaryCode >= '0' && primaryCode <= '9') {
			onDigitKey(primaryCode);
			return;
		}
		// Read before the key is handled. It decides whether delete goes to the composer or to the
		// text field.
		boolean composing = engine.getInputCount() > 0 || composer.isPending();
		if (primaryCode == '#') {
			// The '#' key carries the composer's cancel and punctuation function.
			if (composer.onKeyPress('.', getOptions())) {
				commitEngineText(ic);
			}
		} else if (primaryCode == Keyboard.KEYCODE_DELETE && composing) {
			// Delete while composing reaches the composer as '#', while the pad's own '#' key is
			// sent as '.'.
			composer.onKeyPress('#', getOptions());
		} else if (primaryCode == Keyboard.KEYCODE_DELETE) {
			sendDownUpKeyEvents(KeyEvent.KEYCODE_DEL);
		} else if (primaryCode == '\n') {
			sendKeyChar('\n');
		} else if (primaryCode > 0 && ic != null) {
			ic.commitText(String.valueOf((char) primaryCode), 1);
		}
		// Any non-digit pad key ends homophone mode.
		homophone = false;
		refreshState();
		refreshView();
	}

	private void onAlphaKey(int primaryCode, InputConnection ic) {
		if (primaryCode == Keyboard.KEYCODE_SHIFT) {
			shiftState = (shiftState + 1) % 3;
			updateShift();
			return;
		}
		if (primaryCode == Keyboard.KEYCODE_DELETE) {
			if (composingText.length() > 0) {
				composingText.deleteCharAt(composingText.length() - 1);
				word.removeLast();
				if (ic != null) {
					ic.setComposingText(composingText, 1);
				}
				updateSuggestions();
			} else {
				sendDownUpKeyEvents(KeyEvent.KEYCODE_DEL);
			}
			return;
		}
		if (Character.isLetter(primaryCode)) {
			// Only letters are composed, upper-cased when shift is on.
			char c = (char) (shiftState > 0 ? Character.toUpperCase(primaryCode) : primaryCode);
			composingText.append(c);
			// Each letter is given as its own single key code for the dictionary lookup.
			word.add(c, new int[] { c });
			if (ic != null) {
				ic.setComposingText(composingText, 1);
			}
			if (shiftState == 1) {
				shiftState = 0;
				updateShift();
			}
			updateSuggestions();
			return;
		}
		// Any other key first commits the word as typed, then goes into the field itself.
		commitTyped(this, ic);
		if (primaryCode == '\n') {
			sendKeyChar('\n');
		} else if (primaryCode > 0 && ic != null) {
			ic.commitText(String.valueOf((char) primaryCode), 1);
		}
		candidates.clear();
		updateShiftKeyState(this, getCurrentInputEditorInfo());
		refreshView();
	}

	private void updateShift() {
		alphaKeyboard.setShifted(shiftState > 0);
		alphaKeyboard.setShiftState(getResources(), shiftState);
		if (inputView != null) {
			inputView.invalidateAllKeys();
		}
	}

	private void updateSuggestions() {
		candidates.clear();
		if (composingText.length() > 0) {
			// The typed word comes first, so selectCandidate(1) commits it as typed.
			candidates.add(composingText.toString());
			if (dictionary != null) {
				dictionary.getSuggestions(word, this);
			}
		}
		refreshView();
	}

	/**
	 * Called back by the dictionary with each suggestion. Duplicates are dropped and frequency is
	 * ignored, so the order is the order of arrival; it always returns true.
	 */
	public boolean addSuggestion(char[] word, int wordOffset, int wordLength, int frequency) {
		String s = new String(word, wordOffset, wordLength);
		if (!candidates.contains(s)) {
			candidates.add(s);
		}
		return true;
	}

	/**
	 * A pad key from the view or a hardware key; with the homophone toggle on, the pick replaces
	 * the list with the chosen character's homophones.
	 */
	public void onDigitKey(int key) {
		// showHomophones turns the toggle off either way, so when no group matches the key is
		// handled as an ordinary press.
		if (homophone && showHomophones(key)) {
			return;
		}
		if (composer.onKeyPress(key, getOptions())) {
			commitEngineText(getCurrentInputConnection());
		}
		refreshState();
		refreshView();
	}

	/**
	 * Turns the homophone toggle off and shows the group of the character that the key picks, when
	 * the homophone table has one.
	 */
	private boolean showHomophones(int key) {
		homophone = false;
		if (!composer.matchUserDictKey(key)) {
			return false;
		}
		// The engine's list after the match becomes the strip.
		candidates = new ArrayList<String>(engine.getCandidates());
		refreshView();
		return true;
	}

	private void commitEngineText(InputConnection ic) {
		// The engine's composed text is committed only when an input connection exists.
		String text = engine.getInputText();
		if (ic != null) {
			ic.commitText(text, 1);
		}
	}

	/**
	 * i is 1-based, as the candidate strip counts. With the homophone toggle on, a place that a pad
	 * key picks goes the way of that key.
	 */
	public void selectCandidate(int i) {
		InputConnection ic = getCurrentInputConnection();
		if (currentKeyboard == alphaKeyboard) {
			if (i > 0 && i <= candidates.size() && ic != null) {
				ic.commitText(candidates.get(i - 1), 1);
			}
			composingText.setLength(0);
			word.reset();
			candidates.clear();
		} else {
			// Places 1 to 9 map to pad keys in phone order with 7 8 9 on top: place 1 is '7',
			// place 5 is '5', place 9 is '3'. Places 10 and above skip this.
			if (homophone && i <= 9 && showHomophones("789456123".charAt(i - 1))) {
				return;
			}
			composer.selectCandidate(i);
			composer.clearZeroPending();
			// Only a dirty engine has text to commit after the pick.
			if (engine.isDirty()) {
				commitEngineText(ic);
			}
			refreshState();
		}
		refreshView();
	}

	public void setSuppressUpdate() {
		suppressUpdate = true;
	}

	public void refreshState() {
		// Skipped on QWERTY, whose strip holds English suggestions. A null engine list gives an
		// empty strip.
		if (currentKeyboard != alphaKeyboard) {
			composer.updateSoftKeyLabels();
			Vector list = engine.getCandidates();
			candidates = list == null ? new ArrayList<String>() : new ArrayList<String>(list);
		}
	}

	public void refreshView() {
		if (candidateView != null) {
			candidateView.setCandidates(candidates, false);
		}
		if (currentKeyboard != null) {
			// With pad candidates showing, index 101 is used in homophone mode and 100 otherwise;
			// in every other case the mode number is used.
			currentKeyboard.setLanguageIcon(getResources(),
					currentKeyboard == padKeyboard && !candidates.isEmpty() ? (homophone ? 101 : 100) : inputMode);
		}
		if (inputView != null) {
			inputView.invalidateAllKeys();
		}
	}

	private void setKeyboard(InputKeyboard keyboard) {
		currentKeyboard = keyboard;
		if (inputView != null) {
			// View type 2 is the pad and 1 is QWERTY.
			inputView.setKeyboardType(keyboard == padKeyboard ? 2 : 1);
			inputView.setKeyboard(keyboard);
		}
	}

	private void showMenu() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setItems(getResources().getStringArray(R.array.q9_menu_items), new MainMenuClickListener(this, this));
		menu = builder.create();
		attach(menu);
	}

	/**
	 * Shows the dialog over the keyboard, in the input view's window.
	 */
	private void attach(AlertDialog dialog) {
		// An input method has no activity window, so the dialog borrows the input view's token.
		// This needs inputView to be attached already.
		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		lp.token = inputView.getWindowToken();
		lp.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
		dialog.show();
	}

	/**
	 * Shows a notice with an OK button once the input view is in its window: at the first start
	 * Android shows that window only after onStartInputView, and the dialog needs its token.
	 */
	private void showNotice(String title, String text) {
		final AlertDialog dialog = new AlertDialog.Builder(this).setTitle(title).setMessage(text)
				.setPositiveButton(R.string.alert_dialog_ok, new EmptyClickListener(this)).create();
		inputView.post(new Runnable() {
			@Override
			public void run() {
				attach(dialog);
			}
		});
	}

	public void handleFirstMenuItem() {
		Intent intent = new Intent(this, Q9SettingPref.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}

	public void onMenuFinished() {
		menu = null;
	}

	/**
	 * The simplified variant of a mode where the simplified preference is on and the mode has one.
	 */
	private int modeOf(int mode) {
		// Sets simplified as a side effect, which getOptions then reads.
		simplified = prefs.getString(getString(R.string.p1), "0").charAt(0) == '1';
		if (!simplified || mode == 3) {
			return mode;
		}
		// Example: 0 becomes 6, 2 becomes 8, and any other mode except 3 becomes 7. Mode 3 stays
		// 3.
		return mode == 0 ? 6 : mode == 2 ? 8 : 7;
	}

	/**
	 * The composer's option bits: 2 filter, 4 auto-select, 8 homophones, 256 and 512 simplified,
	 * 32 association and 16 learned pairs from the smart mode.
	 */
	private int getOptions() {
		// Example: simplified with smart mode '2' gives 2|4|8|256|512|32|16 = 830.
		int options = 2 | 4 | 8 | (simplified ? 256 | 512 : 0);
		char smart = prefs.getString(getString(R.string.p6), "0").charAt(0);
		if (smart == '1' || smart == '2') {
			options |= 32;
		}
		if (smart == '2') {
			options |= 16;
		}
		return options;
	}

	static void commitTyped(Q9InputMethod ime, InputConnection ic) {
		// Empties the word and its WordComposer whether or not anything was committed.
		if (ic != null && ime.composingText.length() > 0) {
			ic.commitText(ime.composingText, 1);
		}
		ime.composingText.setLength(0);
		ime.word.reset();
	}

	static void updateShiftKeyState(Q9InputMethod ime, EditorInfo info) {
		InputConnection ic = ime.getCurrentInputConnection();
		if (info != null && ic != null && ime.currentKeyboard == ime.alphaKeyboard && ime.shiftState != 2) {
			// 1 when the field asks for capitals at the cursor, else 0. A locked shift and the pad
			// are left alone.
			ime.shiftState = info.inputType != 0 && ic.getCursorCapsMode(info.inputType) != 0 ? 1 : 0;
			ime.updateShift();
		}
	}

	/**
	 * Clears keys and engine state, the pending zero and the homophone toggle.
	 */
	static void resetEngine(Q9InputMethod ime) {
		ime.engine.clearKey();
		ime.engine.reset();
		ime.composer.clearZeroPending();
		ime.homophone = false;
	}

	static void selectStroke(Q9InputMethod ime) {
		// Menu entries map to stored modes: stroke 0, Q9 1, pinyin 2, zhuyin 3.
		ime.chooseMode(0);
	}

	static void selectQ9(Q9InputMethod ime) {
		ime.chooseMode(1);
	}

	static void selectZhuyin(Q9InputMethod ime) {
		ime.chooseMode(3);
	}

	static void selectPinyin(Q9InputMethod ime) {
		ime.chooseMode(2);
	}

	/**
	 * A mode chosen from the menu, stored as the settings list stores it, so that the next field
	 * keeps it.
	 */
	private void chooseMode(int mode) {
		// Stored as a digit string, the form that onCreate and onStartInputView parse back.
		prefs.edit().putString(getString(R.string.p5), String.valueOf(mode)).commit();
		inputMode = modeOf(mode);
	}

	/**
	 * Takes the size, colour, theme and layout preferences of the settings screen.
	 */
	private void applyLooks() {
		if (inputView == null) {
			return;
		}
		boolean landscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
		// The theme is the first character of the preference as a digit.
		int theme = prefs.getString("q9_theme_select", "0").charAt(0) - '0';
		inputView.setKeyboardMode(theme);
		inputView.setNormalColor(prefs.getInt("q9_prepare_text_color", -1));
		inputView.setHighlightColor(prefs.getInt("q9_typing_text_color", -1));
		inputView.setDefaultTextColor(prefs.getInt("q9_selected_text_color", -1));
		int size = prefs.getInt("q9_keysize_137", 0);
		// A stored size of 0 or less counts as unset, and -1 is passed to the view instead.
		inputView.setKeyTextSize(size > 0 ? size : -1);
		size = prefs.getInt("q9_engkeysize_137", 0);
		inputView.setNormalTextSize(size > 0 ? size : getResources().getDimensionPixelSize(R.dimen.key_eng_size_137));
		inputView.setSymbolTextSize(prefs.getInt("q9_minikeysize_137", 0));
		inputView.setVerticalOffset(prefs.getInt(landscape ? "q9_minivadjust_l" : "q9_minivadjust_p", 0));
		inputView.setLabelXOffset(prefs.getInt("q9_minihadjust_l", 0));
		inputView.setSecondaryLabelXOffset(prefs.getInt("q9_minihadjust_p", 0));
		if (candidateView != null) {
			candidateView.setTheme(theme);
			candidateView.setLayoutMode(isCompact() ? 2 : 1);
		}
	}

	public int getKeyHeight() {
		boolean landscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
		// 0 means unset, which falls back to the dimension for the current orientation.
		int height = prefs.getInt(landscape ? "q9_keyheight_l_137" : "q9_keyheight_p_137", 0);
		return height > 0 ? height
				: getResources().getDimensionPixelSize(landscape ? R.dimen.key_height_l : R.dimen.key_height_p);
	}

	public int getKeyRowHeight() {
		return getKeyHeight();
	}

	public int getCandidateTextSize() {
		return getResources().getDimensionPixelSize(R.dimen.text_font_height);
	}

	public int getCompactTextSize() {
		return getResources().getDimensionPixelSize(R.dimen.key_eng_size_137);
	}

	/**
	 * 0 on the English keyboard, 1 on the pad.
	 */
	public int getKeyboardKind() {
		return currentKeyboard == alphaKeyboard ? 0 : 1;
	}

	/**
	 * A keyboard layout other than the default one is the compact pad.
	 */
	public boolean isCompact() {
		return !prefs.getString("q9kblayout", "0").equals("0");
	}

	/**
	 * The hardware keys that the keymap maps to pad keys 1 to 9.
	 */
	public char[] getDigitChars() {
		char[] chars = new char[9];
		for (int i = 0; i < 9; i++) {
			String key = prefs.getString("keymap" + (i + 1), "");
			// An unset keymap gives the digit itself. For example, keymap3 unset gives '3'.
			chars[i] = key.length() > 0 ? key.charAt(0) : (char) ('1' + i);
		}
		return chars;
	}

	public void refreshKeyDrawables() {
		// The arrays are made once, with one slot per BitmapId.
		if (keyDrawables1 == null) {
			int n = BitmapId.values().length;
			keyDrawables1 = new Drawable[n];
			keyDrawables2 = new Drawable[n];
			keyDrawables3 = new Drawable[n];
			keyDrawables4 = new Drawable[n];
			keyDrawables5 = new Drawable[n];
			keyDrawables6 = new Drawable[n];
			keyDrawables7 = new Drawable[n];
			keyDrawables8 = new Drawable[n];
			keyDrawables9 = new Drawable[n];
		}
	}

	/**
	 * Loads the nine pad keys' faces for one BitmapId ordinal.
	 */
	public void loadIconDrawables(int index) {
		refreshKeyDrawables();
		Drawable[][] faces = { keyDrawables1, keyDrawables2, keyDrawables3, keyDrawables4, keyDrawables5,
				keyDrawables6, keyDrawables7, keyDrawables8, keyDrawables9 };
		String name = BitmapId.values()[index].name();
		for (Drawable[] face : faces) {
			// Ids with None in their name get keyface_none. All nine arrays get a drawable for
			// this index.
			face[index] = getResources().getDrawable(name.contains("None") ? R.drawable.keyface_none : R.drawable.keyface);
		}
	}

	// ImeHost

	public byte[] getDictionaryData(int mode) {
		// The mode must have a dictionary. For mode 4 the id is 0, and getResourceEntryName throws
		// for it.
		File cache = cacheOf(DICTIONARIES[mode]);
		byte[] data = null;
		// A cache in the q9 folder wins over the shipped resource unless the reset flag is set. An
		// unreadable cache also falls back to the resource.
		if (cache.exists() && !prefs.getBoolean("q9_isresetdict", false)) {
			data = readFile(cache);
		}
		if (data == null) {
			data = readRaw(DICTIONARIES[mode]);
			if (prefs.getBoolean("q9_isresetdict", false)) {
				// The settings screen's reset: every mode's cache goes, so each loads shipped data.
				for (int id : DICTIONARIES) {
					if (id != 0) {
						cacheOf(id).delete();
					}
				}
			}
			// The flag is cleared after any load from resources.
			prefs.edit().putBoolean("q9_isresetdict", false).commit();
		}
		// Kept so that getQuickChars can read it.
		dictionaryData[mode] = data;
		return data;
	}

	public void saveDictionaryData(int mode, byte[] data) {
		new File(getQ9Folder()).mkdirs();
		try {
			FileOutputStream out = new FileOutputStream(cacheOf(DICTIONARIES[mode]));
			out.write(data);
			out.close();
		} catch (Exception e) {
			// The reordering then lasts only until the dictionary is loaded again.
		}
	}

	public byte[] getUserDictionaryData(int i) {
		// Index 0 gives homophones_t and any other index homophones_s.
		return readRaw(i == 0 ? R.raw.homophones_t : R.raw.homophones_s);
	}

	public byte[] getIndexData() {
		if (indexData == null) {
			// Read once and kept.
			indexData = readRaw(R.raw.assoc);
		}
		return indexData;
	}

	public Vector getVocabulary() {
		Vector phrases = new Vector();
		// UTF-8 text, one phrase per line. Empty lines are skipped.
		for (String phrase : new String(readRaw(R.raw.phrases), Charset.forName("UTF-8")).split("\n")) {
			if (phrase.length() > 0) {
				phrases.addElement(phrase);
			}
		}
		return phrases;
	}

	public void storeHistory(byte[] history) {
		// The bytes are kept as a UTF-16LE string under dyna. getSymbolCandidates splits that
		// string at NUL characters and keeps pieces of two or more characters.
		prefs.edit().putString("dyna", new String(history, Charset.forName("UTF-16LE"))).commit();
	}

	public Vector getSymbolCandidates() {
		Vector pairs = new Vector();
		for (String pair : prefs.getString("dyna", "").split("\0")) {
			if (pair.length() >= 2) {
				pairs.addElement(pair);
			}
		}
		return pairs;
	}

	public boolean isAllowedChar(char c) {
		return (engine.getMode() >= 6 ? gb2312 : big5).canEncode(c);
	}

	public void onTextCommitted(int set, String text) {
		recentText[set].append(text);
	}

	/**
	 * The four most recently committed characters of a set that the stroke dictionary lists under
	 * the key, or null until there are four.
	 */
	public char[] getQuickChars(int keyCode, int set) {
		// Set 0 reads mode 0's data and any other set mode 6's. It returns null until
		// getDictionaryData has loaded that mode.
		byte[] data = dictionaryData[set == 0 ? 0 : 6];
		if (data == null) {
			return null;
		}
		// The list starts at base, which is 2 plus the high nibble of byte 1 times 2000: 0x10
		// gives 2002. Little-endian 16-bit entries at byte 2*keyCode give a key's start in
		// characters, and the next entry gives its end. Key 0 starts at base.
		int base = 2 + (data[1] >> 4) * 2000;
		int start = keyCode == 0 ? base : base + 2 * ((data[2 * keyCode] & 255) + ((data[2 * keyCode + 1] & 255) << 8));
		int end = base + 2 * ((data[2 * keyCode + 2] & 255) + ((data[2 * keyCode + 3] & 255) << 8));
		String listed = new String(data, start, end - start, Charset.forName("UTF-16LE"));
		StringBuilder found = new StringBuilder();
		StringBuilder recent = recentText[set];
		// Scans newest first and skips duplicates until four are found.
		for (int i = recent.length() - 1; i >= 0 && found.length() < 4; i--) {
			char c = recent.charAt(i);
			if (listed.indexOf(c) >= 0 && found.indexOf(String.valueOf(c)) < 0) {
				found.append(c);
			}
		}
		// Fewer than four distinct characters gives null.
		return found.length() == 4 ? found.toString().toCharArray() : null;
	}

	public void clearSoftKeys() {
		if (padKeyboard != null) {
			// Only the '0' and '.' keys carry soft labels to clear.
			padKeyboard.setKeyLabel('0', "", false);
			padKeyboard.setKeyLabel('.', "", false);
		}
	}

	public void setSoftKeyLabel(boolean pending, int keyChar, String label) {
		if (padKeyboard != null) {
			padKeyboard.setKeyLabel(keyChar, label, false);
		}
	}

	public void updateComposition(int bitmapIndex, boolean pending) {
		pickPending = pending;
		if (inputView != null) {
			inputView.setIconIndex(bitmapIndex);
		}
	}

	private String getQ9Folder() {
		return Environment.getExternalStorageDirectory() + "/q9/";
	}

	/**
	 * The cache of a dictionary resource in the q9 folder.
	 */
	private File cacheOf(int id) {
		// The cache is named after the resource entry, with a .bin extension.
		return new File(getQ9Folder(), getResources().getResourceEntryName(id) + ".bin");
	}

	private byte[] readRaw(int id) {
		try {
			return readStream(getResources().openRawResource(id));
		} catch (Exception e) {
			return null;
		}
	}

	private static byte[] readFile(File file) {
		try {
			return readStream(new FileInputStream(file));
		} catch (Exception e) {
			return null;
		}
	}

	private static byte[] readStream(InputStream in) throws java.io.IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		// Stops when read returns 0 or -1.
		for (int n; (n = in.read(buffer)) > 0;) {
			out.write(buffer, 0, n);
		}
		in.close();
		return out.toByteArray();
	}

	// The view's remaining listener calls need nothing of the input method.

	public void onPress(int primaryCode) {
	}

	public void onRelease(int primaryCode) {
	}

	public void onText(CharSequence text) {
		// Text from the view goes straight in, without committing any English word first.
		InputConnection ic = getCurrentInputConnection();
		if (ic != null) {
			ic.commitText(text, 1);
		}
	}

	public void swipeLeft() {
	}

	public void swipeRight() {
	}

	public void swipeDown() {
	}

	public void swipeUp() {
	}
}
