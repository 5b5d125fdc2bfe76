/*
 * A dialog button listener for ResetDictPreference that keeps its owner but ignores every click.
 */
package com.dravatia.inputmethod.Pref;

import android.content.DialogInterface;

final class NoOpDialogClickListener implements DialogInterface.OnClickListener {
	
	
	
	final ResetDictPreference owner;
	
	NoOpDialogClickListener(ResetDictPreference owner){
		this.owner = owner;
	}
	 public final void onClick(DialogInterface dialog, int which) {
			// Purposely do nothing
		}
}
