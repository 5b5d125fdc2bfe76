/*
 * Runs one of two support actions chosen by the preference key. q9_tel shows a non-cancelable
 * confirmation whose buttons go to DialSupportListener and PhoneDismissListener. q9_email gathers
 * the Android release, device model, app version, a padded device ID and the Wi-Fi MAC, and opens
 * a mailto link carrying them as subject and body through ACTION_VIEW. Any other key does nothing.
 */
package com.dravatia.inputmethod.Pref;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.preference.Preference;
import android.telephony.TelephonyManager;
import android.util.AttributeSet;
import android.util.Log;

import com.dravatia.inputmethod.R;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class SupportPreference extends Preference {
	/**
	 * Read once, right after the superclass constructor has applied the XML attributes.
	 */
	private String key = getKey();
	Context context;

	public SupportPreference(Context context) {
		super(context);
		this.context = context;
	}

	public SupportPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public SupportPreference(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}
	
	@Override
	 protected void onClick() {
		if(key.equals("q9_tel")){
			super.onClick();
			AlertDialog.Builder dlgAlert = new AlertDialog.Builder(context);
			dlgAlert.setTitle("撥號至香港九方客戶服務熱線");
			dlgAlert.setMessage("如果身處外地, 可能會被電訊供應商收取漫遊服務費。\n\n按「確定」繼續。");
			dlgAlert.setCancelable(false);
			// OK, as the message asks, opens the dialer with the support number; Cancel only
			// closes the dialog.
			dlgAlert.setPositiveButton(R.string.alert_dialog_ok, new DialSupportListener(this));
	        dlgAlert.setNegativeButton(R.string.alert_dialog_cancel, new PhoneDismissListener(this));
	        dlgAlert.create().show();
			// Runs as soon as the dialog is shown, not after a button is chosen.
			notifyChanged();
		}
		else if(key.equals("q9_email")){
			
			WifiManager wifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);

        	boolean wifiEnabled = wifiManager.isWifiEnabled();
        	// If isWifiApEnabled cannot be found or the reflective call throws, the hotspot is
        	// treated as off.
        	Method[] wmMethods = wifiManager.getClass().getDeclaredMethods(); 

        	boolean isWifiApEnabled = false;
        	for(Method method: wmMethods){
        	    if(method.getName().equals("isWifiApEnabled")){
        	        try {
        				isWifiApEnabled = (Boolean) method.invoke(wifiManager);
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

        	String macAddress = null;

        	int maxTry = 10;
        	// At most 10 reads 200 ms apart. Wi-Fi is turned on temporarily only if it and the
        	// hotspot were both off, and it is turned off again after the loop under the same
        	// test.
        	while(macAddress == null && maxTry > 0){
        	    if(!wifiEnabled && !isWifiApEnabled){
        	        // Enable wifi to retrieve MAC address
        	        wifiManager.setWifiEnabled(true);
        	    }
        	    try {
					Thread.sleep(200);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
        	    macAddress = wifiManager.getConnectionInfo().getMacAddress();
        	    maxTry --;
        	}
        	if(!wifiEnabled && !isWifiApEnabled)
        		// reset wifi status
        	    wifiManager.setWifiEnabled(false);

        	// After removing ':' and '.' and upper-casing, only digits (48-57) and capitals
        	// (65-90) are kept, then the result is padded with '0' to 16; "a1:b2" gives
        	// "A1B2000000000000".
        	if(macAddress==null) macAddress = "";
        	macAddress = macAddress.replace(":", "").replace(".", "");
        	macAddress=macAddress.toUpperCase();
        	String paddedMac = "";
        	for(int i=0; i<macAddress.length(); i++){
        	    Log.e("mac", macAddress.charAt(i) + " | " + (int)macAddress.charAt(i));
        	    if(macAddress.charAt(i)>=48 && macAddress.charAt(i)<=57 || macAddress.charAt(i)>=65 && macAddress.charAt(i)<=90)
        	        paddedMac +=macAddress.charAt(i);
        	}
        	while(paddedMac.length() < 16){
        	    paddedMac +=  "0";
        	}


        	TelephonyManager telephonyManager = ((TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE));

        	String IMEI = telephonyManager.getDeviceId();
        	// A missing device ID becomes sixteen '0's; shorter IDs are right-padded to 16 and
        	// longer ones are kept.
        	if(IMEI==null) IMEI = "";
        	while(IMEI.length() <16){
        	    IMEI += "0";
        	}

			String emailBody = "為方便跟進有關問題, 請勿刪除以下手機資訊.\n"
					+ "Android OS: " + android.os.Build.VERSION.RELEASE + "\n"
					+ "Device: " + android.os.Build.MODEL + "\n"
					+ "Q9 Version: " + context.getString(R.string.q9version)  + "\n"
					+ "User ID: " + IMEI + " | " + paddedMac +"\n\n";

			String emailSubject = "九方Android V" + context.getString(R.string.q9version) + " 問題查詢";

			Intent emailIntent = new Intent(android.content.Intent.ACTION_VIEW);
			// The subject and body travel in the query part of the mailto URI, so the mail app
			// that handles ACTION_VIEW receives them prefilled.
			Uri data = Uri.parse("mailto:support@helpdesk.example?subject=" + emailSubject + "&body=" + emailBody);
			emailIntent.setData(data);
			context.startActivity(emailIntent);
			// Nothing follows the branches, so this return only marks the end of the email path.
			return;
		}

	}

}
