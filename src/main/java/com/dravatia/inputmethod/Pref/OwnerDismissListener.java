/*
 * Button listener for a DownloadLastPreference dialog whose click handler is empty, so the button
 * adds no action of its own.
 */
package com.dravatia.inputmethod.Pref;

import android.content.DialogInterface;

final class OwnerDismissListener implements DialogInterface.OnClickListener {
    
	final DownloadLastPreference owner;
	
	OwnerDismissListener(DownloadLastPreference preference) {
		owner = preference;
	}
	
    /**
     * Do nothing.
     */
	@Override
	public final void onClick(DialogInterface dialog, int whichButton) {
	}
}
