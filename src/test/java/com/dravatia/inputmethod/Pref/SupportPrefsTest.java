package com.dravatia.inputmethod.Pref;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.telephony.TelephonyManager;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

/**
 * Support call and mail, the log's delete and mail, the previous version.
 */
@RunWith(RobolectricTestRunner.class)
public class SupportPrefsTest {
	private final ScreenTestSupport s = new ScreenTestSupport();
	/**
	 * This is the log file that the delete and mail rows act on.
	 */
	private final File log = new File(Environment.getExternalStorageDirectory() + "/q9/q9log.txt");
	private final WifiInfo info = ShadowWifiInfo.newInstance();

	/**
	 * The MAC is set before each test, before any screen opens.
	 */
	@Before
	public void wifiMac() {
		WifiManager wifi = (WifiManager) s.context.getSystemService(Context.WIFI_SERVICE);
		shadowOf(info).setMacAddress("a0:b1:c2:d3:e4:f5");
		shadowOf(wifi).setConnectionInfo(info);
	}

	/** The call row dials on OK (Cancel only closes); the mail row opens a mail with the device details. */
	@Test
	public void supportCallAndMail() {
		s.open().click("q9_tel");
		s.press(DialogInterface.BUTTON_NEGATIVE);
		// Cancel only closes the dialog, so no activity is started.
		assertNull(s.started());
		s.click("q9_tel");
		s.press(DialogInterface.BUTTON_POSITIVE);
		Intent dial = s.started();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals(Uri.parse("tel:+852-5550-0100"), dial.getData());

		// The mail row opens the mail at once, with no dialog.
		s.click("q9_email");
		Intent mail = s.started();
		assertEquals(Intent.ACTION_VIEW, mail.getAction());
		assertEquals("mailto", mail.getData().getScheme());
		assertTrue(mail.getDataString().startsWith("mailto:support@helpdesk.example?subject="));
		// The MAC loses its colons, becomes upper case and is padded with zeros to 16:
		// a0:b1:c2:d3:e4:f5 gives A0B1C2D3E4F50000.
		assertTrue(mail.getDataString().contains("User ID: 3512300000000000 | A0B1C2D3E4F50000"));

		// The ids change while the screen is open, so the next line checks that the mail reads
		// them at click time.
		noDeviceIdNorMac();
		s.click("q9_email");
		// With no device id and no MAC, each part becomes sixteen zeros.
		assertTrue(s.started().getDataString().contains("User ID: 0000000000000000 | 0000000000000000"));
	}

	/** A tablet without telephony has no device id, and Wi-Fi may give no MAC address: zeros stand in. */
	private void noDeviceIdNorMac() {
		shadowOf((TelephonyManager) s.context.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(null);
		shadowOf(info).setMacAddress(null);
	}

	/** The delete row deletes the log (with a notice), the mail row mails it attached. */
	@Test
	public void logDeleteAndMail() throws Exception {
		log.getParentFile().mkdirs();
		// This fails if the file is already there, so the log must not exist at the start.
		assertTrue(log.createNewFile());
		s.open().click("q9_dellog");
		assertFalse(log.exists());
		// The toast text, trailing space included, must match exactly.
		assertEquals("Deleted ", ShadowToast.getTextOfLatestToast());

		Files.write(log.toPath(), "log line".getBytes(StandardCharsets.UTF_8));
		s.click("q9_logemail");
		Intent mail = s.started();
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("plain/text", mail.getType());
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("User ID: 3512300000000000 | A0B1C2D3E4F50000"));
		Uri attached = mail.getParcelableExtra(Intent.EXTRA_STREAM);
		// The attachment is read back through the content resolver to check that it holds the
		// file's content.
		try (InputStream in = s.context.getContentResolver().openInputStream(attached)) {
			assertEquals("log line", new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}

		noDeviceIdNorMac();
		s.click("q9_logemail");
		assertTrue(s.started().getStringExtra(Intent.EXTRA_TEXT).contains("User ID: 0000000000000000 | 0000000000000000"));
	}

	/** OK opens the uninstall page for this package, then the previous version's download page. */
	@Test
	public void previousVersionUninstallsAndDownloads() {
		s.open().click("q9_donwload_last");
		// OK starts two activities, the uninstall page first and then the download page.
		s.press(DialogInterface.BUTTON_POSITIVE);
		// The shadow hands back the latest first.
		Intent download = s.started();
		Intent uninstall = s.started();
		assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
		assertEquals(Uri.parse("package:com.dravatia.inputmethod"), uninstall.getData());
		assertEquals(Intent.ACTION_VIEW, download.getAction());
		assertEquals(Uri.parse("https://downloads.example/lastversion.html"), download.getData());
	}
}
