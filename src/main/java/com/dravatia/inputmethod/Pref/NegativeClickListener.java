/*
 * Negative button listener for a CacheClearDialog whose click handler is empty, so the button adds
 * no action of its own.
 */
package com.dravatia.inputmethod.Pref;

import android.content.DialogInterface;

final class NegativeClickListener implements DialogInterface.OnClickListener {
    
	final CacheClearDialog owner;
	
	NegativeClickListener(CacheClearDialog dialog) {
		this.owner = dialog;
	}
	
	/**
	 * Do nothing.
	 */
	@Override
	public final void onClick(DialogInterface dialog, int whichButton) {
	}
}
