/*
 * Positive button listener for a CacheClearDialog whose click handler is empty, so pressing it
 * adds no action.
 */
package com.dravatia.inputmethod.Pref;

import android.content.DialogInterface;

final class PositiveClickListener implements DialogInterface.OnClickListener {
     
	final CacheClearDialog owner;
	
	PositiveClickListener(CacheClearDialog dialog) {
		owner = dialog;
	}
	
	/**
	 * Do nothing.
	 */
	@Override
	public final void onClick(DialogInterface dialog, int whichButton) {
	}
}
