/*
 * Replaces the platform's cached input method manager service with a counting proxy, so each test
 * can see how often the picker was asked for, and sets which input methods the shadow manager
 * reports as enabled. The tests then drive the settings rows and the input method change broadcast
 * and check the picker count, the settings intent and dialogs. The proxy is installed before and
 * the saved service restored after each test, since the cache is a static field seen by every
 * later test in the run.
 */
package com.dravatia.inputmethod.Pref;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Binder;
import android.preference.Preference;
import android.provider.Settings;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

/**
 * Choosing and enabling the input method, and DefaultIMEChecker.
 */
@RunWith(RobolectricTestRunner.class)
public class InputMethodChoiceTest {
	/**
	 * Package and class names here are matched against the Settings.Secure.DEFAULT_INPUT_METHOD
	 * values set below.
	 */
	private static final InputMethodInfo LATIN = new InputMethodInfo("com.example.latin",
			"com.example.latin.LatinIME", "Latin", null);
	private static final InputMethodInfo Q9 = new InputMethodInfo("com.dravatia.inputmethod",
			"com.dravatia.inputmethod.Q9InputMethod", "Q9", null);

	private final ScreenTestSupport s = new ScreenTestSupport();
	private Class<?> invoker;
	private Object service;
	/**
	 * Calls that reached showInputMethodPickerFromClient on the proxy.
	 */
	private int pickers;

	/**
	 * The system's input method service, as the platform's InputMethodManager reaches it, counting
	 * the requests for the picker.
	 */
	@Before
	public void pickerCounter() throws Exception {
		invoker = Class.forName("android.view.inputmethod.IInputMethodManagerGlobalInvoker");
		service = ReflectionHelpers.getStaticField(invoker, "sServiceCache");
		Class<?> api = Class.forName("com.android.internal.view.IInputMethodManager");
		Object counter = Proxy.newProxyInstance(api.getClassLoader(), new Class<?>[] { api }, new InvocationHandler() {
			@Override
			public Object invoke(Object proxy, Method method, Object[] args) {
				// asBinder gets a real Binder; every call returns false, 0 or null by return type,
				// so callers see a service that does nothing.
				if (method.getName().equals("showInputMethodPickerFromClient")) {
					pickers++;
				} else if (method.getName().equals("asBinder")) {
					return new Binder();
				}
				Class<?> type = method.getReturnType();
				return type == boolean.class ? Boolean.FALSE : type == int.class ? Integer.valueOf(0) : null;
			}
		});
		// Every InputMethodManager call made through this cache now reaches the proxy.
		ReflectionHelpers.setStaticField(invoker, "sServiceCache", counter);
	}

	@After
	public void restoreService() {
		ReflectionHelpers.setStaticField(invoker, "sServiceCache", service);
	}

	/**
	 * Sets the list the shadow InputMethodManager returns as enabled.
	 */
	private void enabled(InputMethodInfo... methods) {
		shadowOf((InputMethodManager) s.context.getSystemService(Context.INPUT_METHOD_SERVICE))
				.setEnabledInputMethodInfoList(Arrays.asList(methods));
	}

	/** Not yet enabled: the settings row opens the input method settings; the picker row gives the notice first. */
	@Test
	public void notEnabledOpensSettingsAndNoticeBeforePicker() {
		enabled(LATIN);
		s.open();
		assertTrue(s.row("q9_imesettings").isEnabled());
		s.click("q9_imesettings");
		assertEquals(Settings.ACTION_INPUT_METHOD_SETTINGS, s.started().getAction());
		// The row also stores disableClose as true.
		assertTrue(s.prefs.getBoolean("disableClose", false));

		s.click("q9_imepicker");
		assertEquals("請先在「語言及鍵盤」開啟星河輸入法才能選擇星河輸入法", shadowOf(s.dialog()).getMessage());
		assertEquals(0, pickers);
		// The picker is asked for only after OK on the notice.
		s.press(DialogInterface.BUTTON_POSITIVE);
		assertEquals(1, pickers);
	}

	/** Enabled: the settings row says so and is off; the picker row opens the picker at once. */
	@Test
	public void enabledShowsStateAndOpensPicker() {
		enabled(LATIN, Q9);
		s.open();
		Preference settings = s.row("q9_imesettings");
		assertFalse(settings.isEnabled());
		assertEquals("星河中文輸入法已經開啟", settings.getSummary());
		s.click("q9_imepicker");
		// No notice dialog is made when already enabled.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(1, pickers);
	}

	/** On the input method change broadcast, the picker opens only when enabled, asked to, and not default. */
	@Test
	public void defaultCheckerOpensPickerWhenNotDefault() {
		Intent changed = new Intent(Intent.ACTION_INPUT_METHOD_CHANGED);
		enabled(LATIN, Q9);
		Settings.Secure.putString(s.context.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD,
				"com.example.latin/.LatinIME");
		s.open();
		// askdefault is not yet set, so the broadcast opens nothing.
		broadcast(changed);
		assertEquals("not asked", 0, pickers);

		s.click("askdefault");
		assertTrue(s.prefs.getBoolean("askdefault", false));
		// Enabled, asked, and another method is default: the picker opens.
		broadcast(changed);
		assertEquals(1, pickers);

		Settings.Secure.putString(s.context.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD,
				"com.dravatia.inputmethod/.Q9InputMethod");
		broadcast(changed);
		assertEquals("already default", 1, pickers);

		Settings.Secure.putString(s.context.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD,
				"com.example.latin/.LatinIME");
		// Another method is default again, but this one is no longer enabled, so no picker.
		enabled(LATIN);
		broadcast(changed);
		assertEquals("not enabled", 1, pickers);
	}

	private void broadcast(Intent intent) {
		s.context.sendBroadcast(intent);
		// Runs the main looper so the receiver handles the broadcast before the count is read.
		ScreenTestSupport.idle();
	}
}
