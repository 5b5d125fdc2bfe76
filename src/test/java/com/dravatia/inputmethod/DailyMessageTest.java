/*
 * Checks the daily message end to end under Robolectric. It sets a Wi-Fi MAC that puts the device
 * in a group and writes a two-line message file. A stub HTTP server serves that file on the port
 * of the app's message URL. After the fetch thread finishes, starting an input view must show the
 * file's first line as the title and the rest as the text. A second start must show no new dialog.
 * Before the group's slot opens, it checks only that the thread never ran.
 */
package com.dravatia.inputmethod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.inputmethod.EditorInfo;

import com.dravatia.stubs.MessageServer;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWifiInfo;

@RunWith(RobolectricTestRunner.class)
public class DailyMessageTest {

	@Test
	public void messageIsFetchedAndShownOnceADay() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// The MAC's seventh digit, 0, is the device's group: its slot opens at 00:06 UTC.
		WifiInfo wifi = ShadowWifiInfo.newInstance();
		shadowOf(wifi).setMacAddress("00:11:22:03:44:55");
		shadowOf((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
		File file = File.createTempFile("message", ".txt");
		Files.write(file.toPath(), "News\nToday's text".getBytes(StandardCharsets.UTF_8));
		// Listening on the message URL's port lets the service's fetch reach the stub.
		HttpServer server = MessageServer.start(new URL(context.getString(R.string.messageurl)).getPort(), file);
		try {
			ImeTestSupport t = new ImeTestSupport();
			// The milliseconds elapsed in the current UTC day, compared with 360000 ms, which is
			// six minutes.
			if (System.currentTimeMillis() % (24 * 3600 * 1000L) < 360000L) {
				// Before the slot opens the thread is not started.
				assertFalse(t.ime.messageThread.isAlive());
				return;
			}
			// Waits until the fetch's status is final before the view starts.
			t.ime.messageThread.join();
			t.ime.onStartInputView(new EditorInfo(), false);
			// Runs the Runnable that showNotice posted on the input view, which shows the dialog.
			shadowOf(Looper.getMainLooper()).idle();
			AlertDialog message = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals("News", shadowOf(message).getTitle());
			assertEquals("Today's text", shadowOf(message).getMessage());
			t.ime.messageThread.join();
			t.ime.onStartInputView(new EditorInfo(), false);
			shadowOf(Looper.getMainLooper()).idle();
			// The same dialog instance means the second start showed nothing new.
			assertSame(message, ShadowAlertDialog.getLatestAlertDialog());
		} finally {
			// In finally, so a failed assertion still frees the port and the file.
			server.stop(0);
			file.delete();
		}
	}
}
