/*
 * Reacts to shared-preference changes on behalf of a TrialPreference. Only when an integer read
 * from its own stored prefs is non-negative does it read a 38-byte file, unscramble 16 byte pairs
 * picked through ActivationCodes.tableValue into two strings, and compare
 * ActivationCodes.buildCode of one string plus the owner's userId with the other. A match blanks
 * the owner's summary and makes it disabled and unselectable. The first key branch tries one fixed
 * file and otherwise falls back to a path built from XOR-masked characters; any other key reads
 * the fixed file only when it is exactly 38 bytes long.
 */
package com.dravatia.inputmethod.Pref;

import android.content.SharedPreferences;

import com.dravatia.inputmethod.ActivationCodes;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

// Listener for when preference changes
final class PrefChangeListener implements SharedPreferences.OnSharedPreferenceChangeListener {
	
	/**
	 * Kept from construction; the guard reads these prefs, not the instance passed to the
	 * callback.
	 */
	private final SharedPreferences prefs;
    final TrialPreference owner;

    PrefChangeListener(TrialPreference owner, SharedPreferences prefs) {
    	this.owner = owner;
        this.prefs = prefs;
    }
    
    @Override
	public final void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
		// The default of -100 means a missing value skips every check below.
		if (this.prefs.getInt("",-100) >= 0)
		{ 
			if (key.equals("")) {
				// Get reg file
		    	byte[] input = new byte[38];
		    	input[0]=0x00;input[1]=0x00;input[2]=0x00;input[3]=0x00;input[4]=0x00;input[5]=0x00;input[6]=0x00;input[7]=0x00;
		    	input[8]=0x00;input[9]=0x00;input[10]=0x00;input[11]=0x00;input[12]=0x00;input[13]=0x00;input[14]=0x00;input[15]=0x00;
		    			    	
		    	String k = "";
		    	String c = "";
		    	
		    	FileInputStream fin = null;
	
		    	File file = new File("");
		    	file.length();
		    	
		    	
		    	if (file.exists()) {
		    		try {
		    			fin = new FileInputStream(file);
		    			// One read may return fewer than 38 bytes; unread positions stay zero and
		    			// still feed the decoding.
		    			fin.read(input,0,input.length);
		    		}
		    		catch (Exception ex) {} 
		    		finally {
		    			// If opening failed, fin is null and close throws, which the empty catch
		    			// absorbs.
		    			try {fin.close();} catch (Exception ex) {}
		    		}
		    		
		    		int bit;
		    		int kv;
		    		
		    		for (int i = 0; i < 16 ; i++)
		    		{
		    			// Masking with 0xFF gives 0 to 255 before the XOR with 0x1B, since ^ binds
		    			// looser than &; the int is appended in decimal, so byte 0x1F gives 4 and
		    			// appends "4", while larger results append several digits.
		    			bit = (input[ActivationCodes.tableValue(2,i)] & 0xFF ^ 0x1B);
		    			kv = (input[ActivationCodes.tableValue(3,i)] & 0xFF ^ 0x1B);
		    			
		    			c += kv;
		    			k += bit;
		    		}
		    		
		    		// Only an exact text match between buildCode's result and the string from
		    		// table row 3 changes the owner.
		    		String calcCode = ActivationCodes.buildCode(k, owner.userId);
				 	if (calcCode.equals(c)) {
				 		owner.setSummary("");
				 		owner.setEnabled(false);
	 			    	owner.setSelectable(false);
				 	}
		    		// Returns whether or not the codes matched, so the fallback location is tried
		    		// only when the first file is absent.
		    		return;
		    	}
		    	
		    	char[] f = "".toCharArray();
			    int z;
		    	for (z=0;z<f.length;z++)
		    	{
		    		// Each char is XOR-ed with 0x27 in place to form the directory text; the
		    		// filename below uses the same mask.
		    		f[z] = (char) (f[z] ^ 0x27);
		    	}
		
			    String licencePath = new StringBuilder().append(f).toString();
		    	
			    // Make sure directory path exist
			    File dir = new File(licencePath);
			    // mkdirs also creates missing parents; its result is not checked, so a failure
			    // shows up only as the open below failing.
			    if (!dir.exists()) dir.mkdirs();
			    
			    char[] fname = "".toCharArray();
			    	    
				for (z=0;z<fname.length;z++)
			    {
			    	fname[z] = (char) (fname[z] ^ 0x27);
			    }
				
				// Directory and filename are joined with no separator added between them.
				licencePath = new StringBuilder().append(f).append(fname).toString();
			    
			    
				fin = null;
		    	try {
		    		fin = new FileInputStream(licencePath);
		    		// An open or read failure is only logged; input keeps whatever was read, zeros
		    		// elsewhere, and decoding still runs.
		    		fin.read(input,0,input.length);
		    	}
		    	catch (Exception ex) {		    		
		    		ex.printStackTrace();
		    	}
		    	finally {
		    		if (fin != null) {
		    			try {fin.close();} catch (IOException e1) {e1.printStackTrace();}
		    		}
		    	}
		    	
		    	if (input.length == 38)
		    	{   	
		    		// Extract values
		    		String k2="";
		    		String c2="";
		    		
		    		int bit;
		    		int kv;
		    		for (int i = 0; i < 16 ; i++)
		    		{
		    			// Here row 3 feeds the code string and row 2 the key string, the reverse
		    			// of the first branch, and each byte is XOR-ed with 0x26 then 0x1B, which
		    			// equals one XOR with 0x3D.
		    			bit = (input[ActivationCodes.tableValue(3,i)] & 0xFF ^ 0x26 ^ 0x1B);
		    			kv = (input[ActivationCodes.tableValue(2,i)] & 0xFF ^ 0x26 ^ 0x1B);
		    			c2 += bit;
		    			k2 += kv;
		    		}

			    	String calcCode = ActivationCodes.buildCode(k2, owner.userId);
				 	if (calcCode.equals(c2)) {
				 		owner.setSummary("");
				 		owner.setEnabled(false);
	 			    	owner.setSelectable(false);
				 	}
		    		return;
		    	}
		    	return;
			}
			
			// Any other key: check the reg file when it has the expected size
			byte[] input = new byte[38];
			File file = new File("");
			// File.length is 0 for a missing file, so requiring exactly 38 skips absent files and
			// files of any other size.
			if ((int) file.length() == 38) {
				FileInputStream fin = null;
				if (file.exists()) {
					try {
						fin = new FileInputStream(file);
						fin.read(input,0,input.length);
					}
					catch (Exception ex) {}
					finally {
						try {fin.close();} catch (Exception ex) {}
					}
					
					String c = "";
					String k = "";
					for (int i = 0; i < 16 ; i++)
					{
						// Unlike the branches above, each value becomes a single char by adding
						// 48, so 0 to 9 map to '0' to '9'; e.g. 0x1E ^ 0x1B = 5 gives '5'.
						c += (char) ((input[ActivationCodes.tableValue(3,i)] & 0xFF ^ 0x1B) + 48);
						k += (char) ((input[ActivationCodes.tableValue(2,i)] & 0xFF ^ 0x1B) + 48);
					}
					
					String calcCode = ActivationCodes.buildCode(k, owner.userId);
					if (calcCode.equals(c)) {
						owner.setSummary("");
						owner.setEnabled(false);
						owner.setSelectable(false);
					}
				}
			}
		}
	}
}
