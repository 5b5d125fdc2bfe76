/*
 * On a dialog button click, asks the system InputMethodManager to show its keyboard picker. It
 * fetches that service through the owning preference's context.
 */
package com.dravatia.inputmethod.Pref;

import android.content.Context;
import android.content.DialogInterface;
import android.view.inputmethod.InputMethodManager;

final class InputMethodPickerListener implements DialogInterface.OnClickListener {
	
    final InputMethodPickerPreference owner;
    
    InputMethodPickerListener(InputMethodPickerPreference preference) {
    	super();
    	owner = preference;
    }
    
    /**
     * Bring up the input method selection dialog.
     */
    @Override
    public final void onClick(DialogInterface dialog, int whichButton) {
    	InputMethodManager imm = (InputMethodManager) owner.context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The system shows the chooser and applies the user's pick itself, and nothing is returned
        // here.
        imm.showInputMethodPicker();
    }
    
}
