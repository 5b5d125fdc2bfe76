package com.dravatia.inputmethod.Pref;

import android.content.DialogInterface;

/**
 * OK-button listener for a LiteLockPreference dialog; it keeps its owner but does nothing with
 * it.
 */
final class NoOpDialogListener implements DialogInterface.OnClickListener {
	
	
	
	final LiteLockPreference  owner;

	NoOpDialogListener(LiteLockPreference owner){
		this.owner = owner;
	}
	 public final void onClick(DialogInterface dialog, int which) {
			// Purposely do nothing
		}
}
