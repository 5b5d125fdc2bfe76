package com.dravatia.inputmethod;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Calendar;

/**
 * Fetches at most one message a day, in a background thread. Callers read getStatus, getTitle and
 * getMessage after it runs. A status of 1 means finished, and "null" in message means there is
 * nothing to show.
 */
public final class MessageFetchThread extends Thread
{
	private Q9InputMethod inputMethod;
	private String message = "";
	private int status;
	private String title = "";
	public boolean running;

	public MessageFetchThread(Q9InputMethod ime)
	{
		inputMethod = ime;

		message = "";
		title = "";
		status = 0;
		running = false;
	}

	public final String getMessage()
	{
		return message;
	}

	public final int getStatus()
	{
		return status;
	}

	public final String getTitle()
	{
		return title;
	}

	/**
	 * Returns true while the device's group slot for today has not started yet. It also computes
	 * and stores the group on first use.
	 */
	public final boolean isWithinCooldown()
	{
		//Defaults for variables.
		int messageGroup = 0;

		//Get a SharedPreferences variable ready for early use.
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(this.inputMethod);

		//Check if we already have a stored message group derived from the MAC address.
		boolean groupExists = prefs.contains("messageGroup");

		//If we do not have a group yet, we must calculate it from the MAC address.
		if(!groupExists) {
			//Grab the MAC address, store in temp String.
			String MACaddress = null;
			
			//Get a new WifiManager.
			WifiManager wifiManager = (WifiManager) this.inputMethod.getSystemService((Context.WIFI_SERVICE));
			//Check if the WiFi is enabled.
			boolean wifiIsEnabled = wifiManager.isWifiEnabled();
			
			//Hack to check if hotspot is enabled.
			boolean hotspotIsEnabled = false;
			// isWifiApEnabled is looked up by reflection. If it is absent, hotspotIsEnabled stays
			// false.
			for (Method m : wifiManager.getClass().getDeclaredMethods()) {
				if (m.getName().equals("isWifiApEnabled")) {
					Object hotspotObj = null;
					try {
						hotspotObj = m.invoke(wifiManager);
						
						if(hotspotObj != null)
							hotspotIsEnabled = (Boolean) hotspotObj;
					}
					catch (IllegalArgumentException | IllegalAccessException | InvocationTargetException e) {
						e.printStackTrace();
					} catch(Exception e) {
						e.printStackTrace();
					}
				}
			}
			
			//Attempt to get the MAC address ten times with 200ms delay in between.
			int mTries = 0;
			//MAC address is null and fewer than ten attempts.
			while(MACaddress == null && mTries < 10) {
				//Wifi is disabled and hotspot is disabled, enable wifi.
				if(!wifiIsEnabled && !hotspotIsEnabled)
					wifiManager.setWifiEnabled(true);
				
				try {
					//200ms delay.
					Thread.sleep(200);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// The loop polls up to ten times, 200 ms apart, so it blocks for about 2 seconds
				// at worst.
				MACaddress = wifiManager.getConnectionInfo().getMacAddress();
				mTries++;
			}
			
			// Wi-Fi is switched back off only if this method was the one that turned it on.
			if(!wifiIsEnabled && !hotspotIsEnabled)
				wifiManager.setWifiEnabled(false);
			
			//Validate result.
			if (MACaddress == null) {
				// Without a MAC address no group can be stored, so the next call will try again.
				this.message = "null";
				return false;
			}
			
			// Remove all separators and convert to all-caps.
			MACaddress = MACaddress.replace(":", "").replace(".", "")
					.toUpperCase();

			// Strip all but 0-9 A-Z
			String MACaddressFiltered = "";
			for (int i = 0; i < MACaddress.length(); i++) {
				Log.e("mac",
						MACaddress.charAt(i) + " | "
								+ (int) MACaddress.charAt(i));
				// Only 0-9 and A-Z are kept. The seventh remaining character, read as hex, gives a
				// group from 0 to 15.
				if ((MACaddress.charAt(i) >= '0' && MACaddress.charAt(i) <= '9')
						|| (MACaddress.charAt(i) >= 'A' && MACaddress.charAt(i) <= 'Z'))
					MACaddressFiltered += MACaddress.charAt(i);
			}

			//Use the seventh character of MAC address to determine group.
			messageGroup = Integer.parseInt(MACaddressFiltered.substring(6, 7), 16);

			//Open a new Editor to the default shared preferences.
			SharedPreferences.Editor editor = prefs.edit();
			//Store the group.
			editor.putInt("messageGroup", messageGroup);
			//Force a commit to the Editor variable.
			editor.commit();
		} else { //messageGroup exists.
			//Grab the previously stored messageGroup.
			messageGroup = prefs.getInt("messageGroup", 0);
		}
		
		//Start of today plus the fixed offset plus fifteen minutes per group
		//still lies in the future, so the group's cooldown is not over yet.
		if(Calendar.getInstance().getTimeInMillis() / 1000 / 3600
				/ 24 * 1000 * 3600 * 24
				+ 360000L
				+ messageGroup * 1000 * 60 * 15 > Calendar
				.getInstance().getTimeInMillis()) {

			// The slot starts at UTC midnight plus 360000 ms plus 15 minutes per group. For
			// example, group 3 starts at 360000 + 2700000 ms, which is 00:51 UTC.
			this.message = "null";
			return true;
		}
		
		return false;
	}
	
	public final boolean isRunning()
	{
		return running;
	}

	/**
	 * The thread marks itself running and never resets the flag. status stays 0 if no MAC address
	 * is found.
	 */
	@Override
	public final void run()
	{
		running = true;
		//Defaults for variables.
		int messageGroup = 0;

		//Calendar.getTimeInMillis divided by one-thousand will convert the
		//returned milliseconds to seconds. Next we divide by three-thousand six-hundred(3600)
		//to convert to hours. After that we divide by twenty four(24) to convert
		//hours to days. The final number will be today's date, counted as "days since epoch".
		long today = Calendar.getInstance().getTimeInMillis() / 1000 / 3600 / 24;

		//Get a SharedPreferences variable ready for early use.
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(this.inputMethod);

		//Check if we already have a stored message group derived from the MAC address.
		boolean groupExists = prefs.contains("messageGroup");

		//If we do not have a group yet, we must calculate it from the MAC address.
		if(!groupExists) {
			//Grab the MAC address, store in temp String.
			String MACaddress = null;
			
			//Get a new WifiManager.
			WifiManager wifiManager = (WifiManager) this.inputMethod.getSystemService((Context.WIFI_SERVICE));
			//Check if the WiFi is enabled.
			boolean wifiIsEnabled = wifiManager.isWifiEnabled();
			
			//Hack to check if hotspot is enabled.
			boolean hotspotIsEnabled = false;
			// This is the same reflective hotspot check as in isWithinCooldown.
			for (Method m : wifiManager.getClass().getDeclaredMethods()) {
				if (m.getName().equals("isWifiApEnabled")) {
					Object hotspotObj = null;
					try {
						hotspotObj = m.invoke(wifiManager);
						
						if(hotspotObj != null)
							hotspotIsEnabled = (Boolean) hotspotObj;
					}
					catch (IllegalArgumentException | IllegalAccessException | InvocationTargetException e) {
						e.printStackTrace();
					} catch(Exception e) {
						e.printStackTrace();
					}
				}
			}
			
			//Attempt to get the MAC address ten times with 200ms delay in between.
			int mTries = 0;
			//MAC address is null and fewer than ten attempts.
			while(MACaddress == null && mTries < 10) {
				//Wifi is disabled and hotspot is disabled, enable wifi.
				if(!wifiIsEnabled && !hotspotIsEnabled)
					wifiManager.setWifiEnabled(true);
				
				try {
					//200ms delay.
					Thread.sleep(200);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// The loop waits up to about 2 seconds for a MAC address, as in isWithinCooldown.
				MACaddress = wifiManager.getConnectionInfo().getMacAddress();
				mTries++;
			}
			
			// Wi-Fi is turned off again only if it was off and no hotspot was running.
			if(!wifiIsEnabled && !hotspotIsEnabled)
				wifiManager.setWifiEnabled(false);

			//Validate result.
			if (MACaddress == null) {
				this.message = "null";
				// The method returns without setting status, so callers waiting for status 1 will
				// not see it.
				return;
			}
			
			// Remove all separators and convert to all-caps.
			MACaddress = MACaddress.replace(":", "").replace(".", "")
					.toUpperCase();

			// Strip all but 0-9 A-Z
			String MACaddressFiltered = "";
			for (int i = 0; i < MACaddress.length(); i++) {
				Log.e("mac",
						MACaddress.charAt(i) + " | "
								+ (int) MACaddress.charAt(i));
				if ((MACaddress.charAt(i) >= '0' && MACaddress.charAt(i) <= '9')
						|| (MACaddress.charAt(i) >= 'A' && MACaddress.charAt(i) <= 'Z'))
					MACaddressFiltered += MACaddress.charAt(i);
			}

			//Use the seventh character of MAC address to determine group.
			messageGroup = Integer.parseInt(MACaddressFiltered.substring(6, 7), 16);

			//Open a new Editor to the default shared preferences.
			SharedPreferences.Editor editor = prefs.edit();
			//Store the group.
			editor.putInt("messageGroup", messageGroup);
			//Force a commit to the Editor variable.
			editor.commit();
		} else { //messageGroup exists.
			//Grab the previously stored messageGroup.
			messageGroup = prefs.getInt("messageGroup", 0);
		}
		
		//Grab the stored value of last successful message.
		long lastCheck = prefs.getLong("messageCheck", 0);
		//Compare to today's date.
		if(lastCheck - today != 0) { //message date is NOT the same as today's date.
			//Only once the group's cooldown is over do we request a message
			//from the message website.
			if(today * 1000 * 3600 * 24
					+ 360000L
					+ messageGroup * 1000 * 60 * 15 > Calendar
					.getInstance().getTimeInMillis()) {
				
				// Before the group's slot, which starts at today's UTC midnight plus 6 minutes
				// plus 15 minutes per group, nothing is fetched and messageCheck is left alone.
				this.message = "null";
				
			} else { //Proceed with fetching a message from the Q9 website.
				
				//Acquire the Android version.
				String osVersion = Build.VERSION.RELEASE;
				
				//Retrieve the model.
				String model = "";
				// Build.MODEL may be null, so an empty string is sent instead.
				if(Build.MODEL != null)
					model = Build.MODEL;
				
				try {
					//URL encode model and OS, both are Strings.
					model = URLEncoder.encode(model, "UTF-8");
					osVersion = URLEncoder.encode(osVersion, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				
				//Form the URL string.
				String urlStringTemp = this.inputMethod.getString(R.string.messageurl) + "?v=Q9" + this.inputMethod.getString(R.string.q9version) + "&model=" + model + "&os=" + osVersion; 
				
				//Create the URL.
				URL url = null;
				// A malformed URL leaves url null, and the fetch is skipped.
				try {
					//Convert to URL.
					url = new URL(urlStringTemp);
				} catch (MalformedURLException e) {
				}
					
				//If a new URL exists, continue.
				if (url != null) {
					
					HttpURLConnection con = null;
					try {
						//Open a new HTTP connection with URL handler.
						con = (HttpURLConnection) url.openConnection();
						//Five second timeout for establishing the connection.
						con.setConnectTimeout(5000);
						//Buffered text reader with the newly acquired connection.
						BufferedReader buff = new BufferedReader(new InputStreamReader(con.getInputStream()));
						
						// At most ten lines are read. Each is prefixed with '\n', so the message
						// always starts with a newline.
						for(int x = 0; x < 10; x++) {
							//Temporarily store entire line in single String.
							String line = buff.readLine();
							if(line == null) break; //Stop reading when we run out of lines.
							else { //Otherwise store the latest line.
								// Lines are appended to the existing message, which the
								// constructor set to "".
								this.message += '\n' + line;
							}
						}

						//Close all links/buffers.
						buff.close();
						con.disconnect();
					} catch (Exception e) {
						//Network errors are ignored quietly; the connection is still released.
						if (con != null) con.disconnect();
					}
					
				}
				
				// Because of the leading newline, a "<BR>" found in the text is never at index 0,
				// and the title keeps that newline.
				int i = this.message.indexOf("<BR>");
				//Ensure message is longer than zero and the index is valid.
				if(this.message.length() > 0 && i != -1 && i > 0) {
					
					//Title is the text before the first <BR>.
					this.title = this.message.substring(0, i);
					//Remove the title and the <BR>.
					this.message = this.message.substring(i + 4, this.message.length());
					
					//Remember today as the date of the last delivered message.
					SharedPreferences.Editor editor = prefs.edit();
					//Store the date.
					editor.putLong("messageCheck", today);
					//Force a commit to the Editor variable.
					editor.commit();
				} else {
					// An empty message means the fetch finished but returned nothing usable.
					this.message = "";
				}
				
				//Set the message fetch status to COMPLETE.
				status = 1;
				
			} //END ELSE //Proceed with fetching a message from the Q9 website.
		} else { //END message date is NOT the same.  message date is the same as today's date.
			//Return way before we get a message, as the date matches today's date this means the user's message has been delivered already today.
			this.message = "null";
			
			//Set the message fetch status to COMPLETE.
			status = 1;
		}
		
		
	}
}
