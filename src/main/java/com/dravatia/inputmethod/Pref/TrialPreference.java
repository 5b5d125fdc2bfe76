/*
 * Shows a preference row for starting a trial: it builds a 16-character device id, reads a stored
 * serial number and license code, and sets its summary, enabled and selectable state from the
 * trial days that ActivationCodes derives from them. The device id comes from the telephony device
 * id, or from the Wi-Fi MAC address if that is missing. Clicking the row while connected and not
 * roaming shows a progress dialog and starts run() on a new thread. run() sends device details to
 * a server URL taken from resources, reduces the reply to one result string in the response field,
 * and signals the handler. showResult turns such a result into a dialog message; for an accepted
 * trial code it writes the masked codes back to the settings file and stores the day count in
 * preferences. The serialNumber, userId, licenseCode and response fields carry state between the
 * constructor, the worker thread and result handling.
 */
package com.dravatia.inputmethod.Pref;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.Toast;

import com.dravatia.inputmethod.ActivationCodes;
import com.dravatia.inputmethod.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;

public class TrialPreference extends Preference implements Runnable {

	Context context;
	private SharedPreferences.OnSharedPreferenceChangeListener prefChangeListener;

	ProgressDialog progressDialog;
	String serialNumber = "";
	String userId = "";
	String licenseCode = "";
	/**
	 * Written by run() on the worker thread and fully set before the handler message is sent.
	 */
	String response = "";
	/**
	 * Bounds the Wi-Fi toggling loop below to 10 polls of 200 ms each, roughly two seconds.
	 */
	private final int maxMacRetries = 10;

	private Handler handler;

	public TrialPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		handler = new DelayedDismissHandler(this);
		this.context = context;
		this.context = context;

		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(this.context);

		String id = "";
		TelephonyManager telephonyManager = (TelephonyManager) this.context
				.getSystemService(Context.TELEPHONY_SERVICE);
		userId = telephonyManager.getDeviceId();
		// If this marker file exists, the MAC path is used even when a telephony device id was
		// found.
		File fwf = new File("/sdcard/q9/FWF");
		//先抓手機硬體號碼,失敗的話採用mac address

		if (userId == null || fwf.exists()) {
			// try WiFi MAC
			WifiManager wifiManager = (WifiManager) this.context
					.getSystemService(Context.WIFI_SERVICE);
			WifiInfo connectionInfo = wifiManager.getConnectionInfo();
			boolean wifiApIsOn = false;
			// isWifiApEnabled is looked up by name through reflection; if it is absent or the call
			// throws, wifiApIsOn stays false.
			Method[] wmMethods = wifiManager.getClass().getDeclaredMethods();
			for (Method method : wmMethods) {
				if (method.getName().equals("isWifiApEnabled")) {
					try {
						wifiApIsOn = (Boolean) method.invoke(wifiManager);
					} catch (IllegalArgumentException e) {
						e.printStackTrace();
					} catch (IllegalAccessException e) {
						e.printStackTrace();
					} catch (InvocationTargetException e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			userId = connectionInfo.getMacAddress();
			// Wi-Fi is switched on briefly to get a MAC only when no MAC was returned and both
			// Wi-Fi and the hotspot are off; it is switched off again afterwards.
			if ((userId == null || userId.equalsIgnoreCase(""))
					&& !wifiManager.isWifiEnabled() && !wifiApIsOn) {
				//尚未曾連過wifi的手機,開關一次
				Toast.makeText(this.context.getApplicationContext(),
						"取得用戶編號中...", Toast.LENGTH_SHORT).show();
				int tryCount = 0;
				while (userId == null && tryCount < maxMacRetries) {
					wifiManager.setWifiEnabled(true);
					try {
						Thread.sleep(200);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					connectionInfo = wifiManager.getConnectionInfo();
					userId = connectionInfo.getMacAddress();
					tryCount++;
				}
				wifiManager.setWifiEnabled(false);
			}
			// The MAC is normalised to uppercase A-Z and 0-9 only, e.g. "00:1a:2B:3c:4D:5e"
			// becomes "001A2B3C4D5E", which the padding below turns into "001A2B3C4D5E0000".
			if (userId != null) {
				userId = userId.replace(":", "");
				userId = userId.replace(".", "");
				userId = userId.toUpperCase();
				id = "";
				for (int i = 0; i < userId.length(); i++) {
					Log.e("mac", userId.charAt(i) +" | "+(int)userId.charAt(i));
					if((userId.charAt(i) >= '0' && userId.charAt(i) <= '9') || (userId.charAt(i) >= 'A' && userId.charAt(i) <= 'Z')){
					id += userId.charAt(i);
					}
				}
				userId = id;
			}
		}

		// A null id means neither source gave a value, so the row is disabled and the constructor
		// returns before any codes are read.
		if (userId == null) {
			setSummary(R.string.register_notsupport);
			setEnabled(false);
			setSelectable(false);
			return;
		} else {
			// ActivationCodes is given exactly 16 characters, and the trial check below requires
			// userId.length() == 16.
			while (userId.length() < 16) {
				userId += "0";
			}
			if (userId.length() > 16) {
				userId = userId.substring(0, 16);
			}
		}

		prefChangeListener = new PrefChangeListener(this, prefs);
		
		
		char[] buffer = new char[0];
		if (buffer.length == 35) {
			byte[] buffer2 = new byte[35];
			for (int i = 0; i < 35; i++) {
				buffer2[i] = (byte) (buffer[i] - '0');
			}

			serialNumber = "";
			licenseCode = "";
			//====將啟動碼還原====================================
			for (int i = 0; i < 16; i++) {
				int keyB = buffer2[ActivationCodes.tableValue(1, i)] & 0xff;
				int keyA = buffer2[ActivationCodes.tableValue(0, i)] & 0xff;
				// now decode the activation code
				licenseCode += (char) (((keyB ^ 27) + '0'));
				serialNumber += (char) (((keyA ^ 27) + '0'));
			}
		}

    	// The settings file is read when either code is not 16 characters long or the preferences
    	// lack the q9_scm3 key.
    	if (licenseCode.length() !=16 || serialNumber.length() != 16 || !prefs.contains("q9_scm3")) {
    		
    		licenseCode = "";
    		serialNumber = "";
    		byte[] b = null;
			File file = new File("/sdcard/q9/setting.db");
			// In the 35-byte layout, rows 0 and 1 of ActivationCodes.tableValue give the byte
			// positions of the 16 serial and 16 license characters; each byte is unmasked and
			// offset by '0' to give one character.
			if (file.exists() == true && file.length() == 35) {
				FileInputStream stream = null;
				try {
					b = new byte[35];
					stream = new FileInputStream(file);
					stream.read(b);
				} catch (Exception e) {
				} finally {
					if (stream != null) {
						try {
							stream.close();
						} catch (Exception e) {
						}
					}
				}

				for (int i = 0; i < 16; i++) {
					int keyB = b[ActivationCodes.tableValue(1, i)] & 0xff;
					int keyA = b[ActivationCodes.tableValue(0, i)] & 0xff;
					// now decode the activation code
					licenseCode += (char) (((keyB ^ 27) + '0'));
					serialNumber += (char) (((keyA ^ 27) + '0'));
				}
				SharedPreferences.Editor editor = prefs.edit();
				StringBuilder builder = new StringBuilder();
				for(int i = 0; i < 35; i++){
					builder.append((char)((b[i]&0xff) + '0'));
				}
			}else
			if(file.exists() == true && file.length() == 38){
				FileInputStream stream = null;
				try {
					b = new byte[38];
					stream = new FileInputStream(file);
					stream.read(b);
				} catch (Exception e) {
				} finally {
					if (stream != null) {
						try {
							stream.close();
						} catch (Exception e) {
						}
					}
				}
				licenseCode = "";
				serialNumber = "";
				for (int i = 0; i < 16; i++) {
					int keyB = b[ActivationCodes.tableValue(3, i)] & 0xff;
					int keyA = b[ActivationCodes.tableValue(2, i)] & 0xff;
					// now decode the activation code
					licenseCode += (char) (((keyB ^ 27) + '0'));
					serialNumber += (char) (((keyA ^ 27) + '0'));
				}
				SharedPreferences.Editor editor = prefs.edit();
				StringBuilder builder = new StringBuilder();
				for(int i = 0; i < 38; i++){
					builder.append((char)((b[i]&0xff) + '0'));
				}
			}
    	}
		
		// -101 in q9trial_date marks an expired trial, as the title set further down shows; a
		// q9_trialing value of -102 re-enables the row after the trial check.
		int trialDate = prefs.getInt("q9trial_date", -100);
		int trialing = prefs.getInt("q9_trialing", 0);
		
		// Days are taken from the stored license only when it matches the code ActivationCodes
		// builds from serial and user id; otherwise remainingDays stays -1. More than 30 days
		// shows dashes and is not saved, while 1 to 30 is saved to q9trial_date. Either way the
		// row is disabled unless trialing is -102.
		if (trialDate != -101 && serialNumber.length() == 16 && userId.length() == 16) {
			String licenseCodeV2 = ActivationCodes.buildCode(serialNumber,userId);
			if (ActivationCodes.checkUppercase(serialNumber) == 1) {
				short remainingDays = -1;
				if (ActivationCodes.compareCodes(ActivationCodes.buildCode(serialNumber, userId), licenseCode)==0) {
					remainingDays = ActivationCodes.daysRemaining(licenseCode);
				}
				if (remainingDays > 0 && (verifyCheckDigit(serialNumber.toCharArray()) || serialNumber.equals("BFDGABJHCCJBBKCC"))) {
					if (remainingDays > 30) {
						setSummary("試用: -- 日");
					} else {
						setSummary("試用:" + remainingDays + "日");
						SharedPreferences.Editor editor = prefs.edit();
						editor.putInt("q9trial_date", remainingDays);
						editor.commit();
					}
				} else {
					setSummary("試用期已過");
				}
				setEnabled(false);
				setSelectable(false);
				if(trialing == -102){
					setSummary("");
					setEnabled(true);
					setSelectable(true);
				}
			} else {
				// When the uppercase check fails, the row is disabled only if the stored license
				// equals the freshly built code.
				if (licenseCodeV2.equals(licenseCode)) {
					setEnabled(false);
					setSelectable(false);
				}
			}
		}
		 
		 // Read here because run() puts it into the request URL.
		 version = context.getResources().getString(R.string.q9version);

		// isReg absent together with an expired trial date sets the expired title, overriding any
		// summary set above.
		if (prefs.getInt("isReg", -1) == -1
				&& trialDate == -101) {
			setSummary("");
			setTitle("試用期已過");
			setEnabled(false);
			setSelectable(false);
		}

	}

	// Shows the outcome of the activation request; a valid trial code is stored in setting.db
	static void showResult(TrialPreference preference, String result) {
		// Known server results map to fixed messages. "ATRIAL" and any other string go through the
		// same code check and are accepted only for 1 to 30 days.
		String message;
		if (result.equals(preference.context.getString(R.string.r22))) {
			message = "-1:" + preference.context.getString(R.string.r2);
		} else if (result.equals(preference.context.getString(R.string.r17))) {
			message = preference.context.getString(R.string.r9);
		} else if (result.equals(preference.context.getString(R.string.r19))) {
			message = preference.context.getString(R.string.r11);
		} else if (result.equals(preference.context.getString(R.string.r20))) {
			message = preference.context.getString(R.string.r12);
		} else if (result.equals(preference.context.getString(R.string.r21))) {
			message = preference.context.getString(R.string.r2);
		} else if (result.equals("ATRIAL")) {
			// The ATRIAL branch stores the computed day count, while the general branch further
			// down stores 30 and also sets erCode to 12.
			String code = ActivationCodes.buildCode(preference.serialNumber, preference.userId);
			if (ActivationCodes.checkUppercase(preference.serialNumber) == 1) {
				short days;
				if (ActivationCodes.compareCodes(code, result) == 0) {
					days = ActivationCodes.daysRemaining(result);
				} else {
					days = -1;
				}
				if (days > 0 && days <= 30) {
					preference.licenseCode = result;
					message = "成功啟動試用";
					preference.setSummary("試用 :" + days + "日");
					SharedPreferences.Editor editor = PreferenceManager
							.getDefaultSharedPreferences(preference.context).edit();
					// The same table positions and mask used by the constructor's decoding are
					// applied in reverse here, so the next construction reads these codes back;
					// positions not in the table stay 0.
					byte[] b = new byte[35];
					for (int i = 0; i < 16; i++) {
						b[ActivationCodes.tableValue(1, i)] = (byte) ((preference.licenseCode.charAt(i) - '0') ^ 27);
						b[ActivationCodes.tableValue(0, i)] = (byte) ((preference.serialNumber.charAt(i) - '0') ^ 27);
					}
					StringBuilder builder = new StringBuilder();
					for(int i = 0; i < 35; i++){
						builder.append((char)((b[i]&0xff) + '0'));
					}
					editor.putInt("q9trial_date", days);
					editor.commit();
					preference.setEnabled(false);
					FileOutputStream stream = null;
					try {
						File dir = new File("/sdcard/q9/");
						if (!dir.exists()) {
							dir.mkdir();
						}
						stream = new FileOutputStream("/sdcard/q9/setting.db");
						stream.write(b);
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						if (stream != null) {
							try {
								stream.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}
				} else {
					message = preference.context.getString(R.string.r12b);
				}
			} else {
				// With no message, the dialog below is shown without text.
				message = null;
			}
		} else {
			String code = ActivationCodes.buildCode(preference.serialNumber, preference.userId);
			if (ActivationCodes.checkUppercase(preference.serialNumber) == 1) {
				short days;
				if (ActivationCodes.compareCodes(code, result) == 0) {
					days = ActivationCodes.daysRemaining(result);
				} else {
					days = -1;
				}
				if (days > 0 && days <= 30) {
					preference.licenseCode = result;
					message = "成功啟動試用";
					preference.setSummary("試用 :" + days + "日");
					SharedPreferences pref = PreferenceManager
							.getDefaultSharedPreferences(preference.context);
					SharedPreferences.Editor editor = pref.edit();
					SharedPreferences.Editor errorEditor = pref.edit();
					errorEditor.putInt("erCode", 12);
					errorEditor.commit();
					byte[] b = new byte[35];
					for (int i = 0; i < 16; i++) {
						b[ActivationCodes.tableValue(1, i)] = (byte) ((preference.licenseCode.charAt(i) - '0') ^ 27);
						b[ActivationCodes.tableValue(0, i)] = (byte) ((preference.serialNumber.charAt(i) - '0') ^ 27);
					}
					StringBuilder builder = new StringBuilder();
					for(int i = 0; i < 35; i++){
						builder.append((char)((b[i]&0xff) + '0'));
					}
					editor.putInt("q9trial_date", 30);
					editor.commit();
					preference.setEnabled(false);
					FileOutputStream stream = null;
					try {
						File dir = new File("/sdcard/q9/");
						if (!dir.exists()) {
							dir.mkdir();
						}
						stream = new FileOutputStream("/sdcard/q9/setting.db");
						stream.write(b);
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						if (stream != null) {
							try {
								stream.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}
				} else {
					message = preference.context.getString(R.string.r12b);
				}
			} else {
				message = null;
			}
		}
		// The dialog cannot be cancelled, so it closes only through its OK button.
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(preference.context);
		dialogBuilder.setMessage(message);
		dialogBuilder.setCancelable(false);
		dialogBuilder.setPositiveButton(R.string.alert_dialog_ok, new IgnoreListener(preference));
		dialogBuilder.create().show();
	}

	 // Return true if the serialNumber contains a valid check digit;
	 // the digits are permuted before the check digit is calculated
	 private boolean verifyCheckDigit(char[] serial)
	 {
	 // Each serial character at index t moves to index permutationB[t]. Indices 0 to 14 are then
	 // summed with weight t times (character minus 48), and the sum mod 10 must equal the
	 // character at index 15. For example, if the permuted digits are all '1', the sum is
	 // 0+1+...+14 = 105, so index 15 must be '5'. Index 0 has weight 0 and never affects the
	 // result.
	 char[] buf2 = new char[17];

	 int tLen = 16;

	 // copy serial into buf2
	 for(char t=0;t<tLen;++t) buf2[t] = (char)(serial[t]);

	 // permute
	 {
	 char[] permute = new char[17];
	 for(char t=0;t<tLen;++t) permute[permutationB[t]] = buf2[t];
	 for(char t=0;t<tLen;++t) buf2[t]=permute[t];
	 }

	 // ok begin check digit verification here:
	 char oldCheck = buf2[15];

	 long accum = 0;
	 // calculate accum
	 for(int t=14;t>=0;--t) accum += (long)t * ((long)buf2[t]-48);
	 // calculated check-digit
	 buf2[15] = (char)( (char)(accum%10) + '0'  );

	 return (buf2[15]==oldCheck);
	 }

	
	@Override
	protected void onClick() {
		super.onClick();
		// The activation request is only started on a connected, non-roaming network; otherwise a
		// short toast is all the user gets.
		ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
		boolean isConnected = activeNetwork != null &&
		                      activeNetwork.isConnected();
		boolean isRoaming = false;
		if(isConnected){
			isRoaming =activeNetwork.isRoaming();
		}
		if(isConnected && !isRoaming){

			String tempString = "認證中 ...";
			// The progress dialog is indeterminate and not cancelable while the worker thread
			// runs.
			progressDialog = ProgressDialog.show(context, "九方啟動試用", tempString,
					true, false);
			new Thread(this).start();
		}else{
			Toast.makeText(context, "未能連線至網路", Toast.LENGTH_SHORT).show();
		}
	
	}

	private String version;



	@Override
	public void run() {
		String osVersion = android.os.Build.VERSION.RELEASE;
		String model = "";
		if( android.os.Build.MODEL !=null ){
			model = android.os.Build.MODEL;
		}
		try{
			// Model and OS version are URL-encoded because they go straight into the query string.
			model = URLEncoder.encode(model,"UTF-8");
			osVersion = URLEncoder.encode(osVersion,"UTF-8");
		}catch(UnsupportedEncodingException e){
			e.printStackTrace();
		}
		// Overwriting the field means showResult later checks codes against this fixed serial
		// rather than the one read from the file.
		serialNumber ="BFDGABJHCCJBBKCC";
		String url = context.getResources().getString(R.string.r1) + "?serialnumber=" + 
				serialNumber + "&userid=" + userId + "&email="
				+ "info@vendor.example" + "&name=Q9" + version +","+ model +",OS"+ osVersion + "&q9Andriod=true&lang=b5";
		
		URL url2 = null;
		try {
			url2 = new URL(url);
		} catch (MalformedURLException e2) {
		}
		if (url2 != null) {
			try {
				
				HttpURLConnection urlConnection = (HttpURLConnection) url2
						.openConnection();
				// Only the connect phase has a 5-second timeout.
				urlConnection.setConnectTimeout(5000);
				BufferedReader in = new BufferedReader(new InputStreamReader(
						urlConnection.getInputStream()));
				String valueString = null;
				int responseCode = urlConnection.getResponseCode();
				int readCount = 0;
				//限制10行
				while (readCount < 10 && (valueString = in.readLine()) != null) {
					readCount++;
					response += "\n" + valueString;
				}

				in.close();

				urlConnection.disconnect();
				// A non-200 status makes response the numeric status, e.g. "404". Otherwise the
				// body is tested against the resource markers in a fixed order, and the first
				// match decides the result.
				if(responseCode!=200){
					response = "" + responseCode;
				}else if(readCount > 0){
					if(-1 != response.indexOf(context.getString(R.string.r4))){
						
						response =context.getString(R.string.r18);
					}else if(-1 != response.indexOf(context.getString(R.string.r5))){
						
						
						response =context.getString(R.string.r19);
					}else if(-1 != response.indexOf(context.getString(R.string.r7))){
						
						// The 16 characters right after the r15 marker are taken as the code. If
						// fewer remain, substring throws and the generic catch sets r22.
						int index = response.indexOf(context.getString(R.string.r15));
						if(index != -1){
							response = response.substring(index + context.getString(R.string.r15).length(), index + context.getString(R.string.r15).length() + 16);
						}else{
							response = "";
						}
					}else if(-1 != response.indexOf(context.getString(R.string.r3))){	
						
						response =context.getString(R.string.r17);
					}else if(-1 != response.indexOf(context.getString(R.string.r6))){
						
						response =context.getString(R.string.r20);
					}else if(-1 != response.indexOf(context.getString(R.string.r0))){
						
						response ="ATRIAL";
					}else{
						response = context.getString(R.string.r21);
					}
				}else{
					response = context.getString(R.string.r21);
				}
			} catch (IOException e1) {
				// Any failure in the request or parsing is reported as the r22 result, which
				// showResult maps to an error message.
				response = context.getString(R.string.r22);
			} catch (Exception e) {
				response = context.getString(R.string.r22);
			}
		}
		// Sent in every case, including when the URL could not be built; response is then left as
		// it was.
		handler.sendEmptyMessage(0);

	}

	 private final char[] permutationA = new char[] {8 , 2 , 11 , 14 , 
			 3 , 0 , 1,7 , 6 , 10 , 4 , 15 , 5 , 9 , 12 , 13};
	 /**
	  * Used by verifyCheckDigit as the target index for each serial character.
	  */
	 private final char[] permutationB = new char[] {5 , 6 , 1 , 4 , 
			 10 , 12 , 8 , 7 , 0 , 13 , 9 , 2 , 14 , 15 ,
			 3 , 11};

}
