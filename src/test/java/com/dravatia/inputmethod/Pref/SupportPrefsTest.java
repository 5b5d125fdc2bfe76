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

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

/**
 * Jobs 27 to 29: support call and mail, the log's delete and mail, the previous version.
 */
@RunWith(RobolectricTestRunner.class)
public class SupportPrefsTest {
	private final ScreenTestSupport s = new ScreenTestSupport();
	private final File log = new File(Environment.getExternalStorageDirectory() + "/q9/q9log.txt");

	@Before
	public void wifiMac() {
		WifiManager wifi = (WifiManager) s.context.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setMacAddress("a0:b1:c2:d3:e4:f5");
		shadowOf(wifi).setConnectionInfo(info);
	}

	/** Job 27: the call row dials on OK (Cancel only closes); the mail row opens a mail with the device details. */
	@Test
	public void supportCallAndMail() {
		s.open().click("q9_tel");
		s.press(DialogInterface.BUTTON_NEGATIVE);
		assertNull(s.started());
		s.click("q9_tel");
		s.press(DialogInterface.BUTTON_POSITIVE);
		Intent dial = s.started();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals(Uri.parse("tel:+852-5550-0100"), dial.getData());

		s.click("q9_email");
		Intent mail = s.started();
		assertEquals(Intent.ACTION_VIEW, mail.getAction());
		assertEquals("mailto", mail.getData().getScheme());
		assertTrue(mail.getDataString().startsWith("mailto:support@helpdesk.example?subject="));
		assertTrue(mail.getDataString().contains("User ID: 3512300000000000 | A0B1C2D3E4F50000"));
	}

	/** Job 28: the delete row deletes the log (with a notice), the mail row mails it. */
	@Test
	public void logDeleteAndMail() throws Exception {
		log.getParentFile().mkdirs();
		assertTrue(log.createNewFile());
		s.open().click("q9_dellog");
		assertFalse(log.exists());
		assertEquals("Deleted ", ShadowToast.getTextOfLatestToast());

		s.click("q9_logemail");
		Intent mail = s.started();
		assertEquals(Intent.ACTION_VIEW, mail.getAction());
		assertTrue(mail.getDataString().startsWith("mailto:?subject="));
		assertTrue(mail.getDataString().contains("User ID: 3512300000000000 | A0B1C2D3E4F50000"));
		assertEquals(Uri.parse("file:///" + log.getPath()), mail.getParcelableExtra(Intent.EXTRA_STREAM));
	}

	/** Job 29: OK opens the uninstall page for this package, then the previous version's download page. */
	@Test
	public void previousVersionUninstallsAndDownloads() {
		s.open().click("q9_donwload_last");
		s.press(DialogInterface.BUTTON_POSITIVE);
		// The shadow hands back the latest first.
		Intent download = s.started();
		Intent uninstall = s.started();
		assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
		assertEquals(Uri.parse("package:com.dravatia.inputmethod"), uninstall.getData());
		assertEquals(Intent.ACTION_VIEW, download.getAction());
		assertEquals(Uri.parse("http://downloads.example/lastversion.html"), download.getData());
	}
}
