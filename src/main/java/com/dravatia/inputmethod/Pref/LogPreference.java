/*
 * Runs one of two actions chosen by the preference key. q9_dellog removes the log file under
 * external storage. q9_logemail gathers the Android release, device model, app version, a padded
 * device ID and a padded Wi-Fi MAC, then starts an ACTION_SEND intent that attaches
 * LogProvider.LOG and grants read access to it. The two keys are tested with separate ifs, but a
 * key can match only one.
 */
package com.dravatia.inputmethod.Pref;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.preference.Preference;
import android.telephony.TelephonyManager;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.Toast;

import com.dravatia.inputmethod.R;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class LogPreference extends Preference {
	private Context context;
	/**
	 * Set only by the (Context, AttributeSet) constructor; the no-argument constructor leaves it
	 * null.
	 */
	private String key;
	@Override
	 protected void onClick() {
		if(key.equals("q9_dellog")){
		
		// Deleted only if it exists; the toast appears only when the file was deleted.
		File file = new File(Environment.getExternalStorageDirectory()+ "/q9/q9log.txt");
		if (file.exists()) {
			if (file.delete())
				Toast.makeText(context,"Deleted ", Toast.LENGTH_SHORT).show();
		}
		}
		if(key.equals("q9_logemail")){
			
			WifiManager wifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);

        	boolean wifiEnabled = wifiManager.isWifiEnabled();
        	// Looks up isWifiApEnabled by reflection among WifiManager's declared methods; if it
        	// is absent or the call throws, isWifiApEnabled stays false.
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
        	// Up to 10 tries, 200 ms apart, about 2 s at most. Wi-Fi is switched on only when
        	// neither Wi-Fi nor the hotspot was on, and is switched off again below under the same
        	// test so the earlier state is restored.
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

        	// Strips ':' and '.', upper-cases, keeps only 0-9 (48-57) and A-Z (65-90), then
        	// right-pads with '0' to 16 characters. For example "a1:b2" becomes
        	// "A1B2000000000000"; longer values are kept whole.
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
        	// A null device ID becomes empty and is then padded to sixteen '0's, so the User ID
        	// line always has both fields.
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
			

			Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
			 emailIntent.putExtra(Intent.EXTRA_SUBJECT, emailSubject);
			 
			    // The read-URI grant lets the receiving mail app open the attached stream.
			    emailIntent.putExtra(Intent.EXTRA_STREAM, LogProvider.LOG);
			    emailIntent.setType("plain/text");
			    emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			    emailIntent.putExtra(Intent.EXTRA_TEXT, emailBody);
			
	    context.startActivity(emailIntent);

			}
		
	}
	protected LogPreference() {
		super(null);
	}

	public LogPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		key = getKey();
	}

}
