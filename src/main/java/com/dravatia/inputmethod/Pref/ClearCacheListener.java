/*
 * Deletes the cached .bin files built from seven raw resources, then sets a flag in the default
 * shared preferences so the dictionary and model are loaded again. It works as a dialog button
 * listener. On a click it reads resource entry names through the owning ResetDictPreference's
 * context and builds each cache path under /sdcard/q9/. It deletes each file that exists, then
 * commits the owner's resetDictKey as true.
 */
package com.dravatia.inputmethod.Pref;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.dravatia.inputmethod.R;

import java.io.File;

final class ClearCacheListener implements DialogInterface.OnClickListener {
	
	/**
	 * Supplies the context used for resources and preferences, and the key written after the
	 * deletions.
	 */
	final ResetDictPreference owner;
	
	ClearCacheListener(ResetDictPreference preference) {
		owner = preference;
	}
	
    /**
     * Reset the dictionary and model file and make the system to rebuild the cache.
     */
    @Override
    public final void onClick(DialogInterface dialog, int whichButton) {
        int index;
        String fileName;
        // Remove the cache for dictionary.
        for (index = 0; index < 4; index++) {
            // Reset on each pass so a name from the previous index is never reused; the switch
            // maps each index from 0 to 3 to one resource.
            fileName = "";
            switch (index) {
                case 0: {
                    fileName = owner.context.getResources().getResourceEntryName(R.raw.ub5hk_stim2);
                    break;
                }
                case 1: {
                    fileName = owner.context.getResources().getResourceEntryName(R.raw.big5h_q92_uni);
                    break;
                }
                case 2: {
                    fileName = owner.context.getResources().getResourceEntryName(R.raw.py3uct3);
                    break;
                }
                case 3: {
                    fileName = owner.context.getResources().getResourceEntryName(R.raw.ub5zynew);
                    break;
                }
                default: {
                    fileName = "";
                }
            }
            // The file name is the resource entry name plus .bin, so renaming a raw resource
            // changes which file is removed.
            File cacheFile = new File("/sdcard/q9/" + fileName + ".bin");
            if (cacheFile.exists()) {
                try {
                    // The result of delete is not checked and any exception is caught, so a file
                    // that stays does not stop the other deletions or the preference write.
                    cacheFile.delete();
                }
                catch (Exception e) {
                    
                }
            }
        }
        // Removing the cache for LM.
        for (index = 6; index < 9; index++) {
            // The second loop runs indexes 6 to 8 through the same delete steps, one resource
            // each.
            fileName = "";
            switch (index) {
                case 6: {
                    fileName = owner.context.getResources().getResourceEntryName(R.raw.ugb0str3_v2);
                    break;
                }
                case 7: {
                    fileName = owner.context.getResources().getResourceEntryName(R.raw.ugb0q9);
                    break;
                }
                case 8: {
                    fileName = owner.context.getResources().getResourceEntryName(R.raw.py3ucs2);
                    break;
                }
                default: {
                    fileName = "";
                }
            }
            File cacheFile = new File("/sdcard/q9/" + fileName + ".bin");
            if (cacheFile.exists()) {
                try {
                    cacheFile.delete();
                }
                catch (Exception e) {
                    
                }
            }
        }
        // Reset the dictionary loading.
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(owner.context).edit();
        // commit writes synchronously, so the flag is stored before onClick returns.
        editor.putBoolean(owner.resetDictKey, true).commit();
    }
}
