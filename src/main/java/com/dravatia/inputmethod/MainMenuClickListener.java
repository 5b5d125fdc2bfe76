package com.dravatia.inputmethod;

import android.content.DialogInterface;
import android.view.inputmethod.InputMethodManager;

/**
 * Handles a click in the main menu dialog. Items 1 to 3 act on target, while the clean-up after
 * the switch acts on inputMethod.
 */
final class MainMenuClickListener implements DialogInterface.OnClickListener {
	final Q9InputMethod inputMethod;
	private final Q9InputMethod target;
	
	MainMenuClickListener(Q9InputMethod paramQ9InputMethod1, Q9InputMethod paramQ9InputMethod2)
	{
		inputMethod = paramQ9InputMethod1;
		target = paramQ9InputMethod2;
	}
	
	@Override
	public final void onClick(DialogInterface paramDialogInterface, int paramInt)
	{
		// The dialog is dismissed before any action runs, so an item that opens another window
		// does not appear under this menu.
		paramDialogInterface.dismiss();
		
		// This runs on the current connection before the chosen item, whatever was clicked.
		Q9InputMethod.access$200(inputMethod, inputMethod.getCurrentInputConnection());
		// An index outside 0 to 4 falls through and still gets the full reset below.
		switch (paramInt) {
		default:
			break;
		case 0:
			inputMethod.handleFirstMenuItem();
			break;
		// Item 4 hands control to the system picker. The reset below still runs on this service.
		case 4:
			((InputMethodManager)inputMethod.getSystemService("input_method")).showInputMethodPicker();
			break;
		case 1:
			Q9InputMethod.access$1300(target);
			break;
		case 2:
			Q9InputMethod.access$500(target);
			break;
		case 3:
			Q9InputMethod.access$700(target);
		}
		
		// The reset order matters. The input mode is reapplied and the editor info re-read before
		// composing text and candidates are emptied. Only then are state and view refreshed.
		Q9InputMethod.access$800(inputMethod);
		inputMethod.stateTracker.setCompositionMode(inputMethod.inputMode);
		Q9InputMethod.access$100(inputMethod, inputMethod.getCurrentInputEditorInfo());
		inputMethod.composingText.setLength(0);
		inputMethod.candidates.clear();
		inputMethod.refreshState();
		inputMethod.refreshView();
		// The menu-finished callback comes last, after the view already shows the reset state.
		target.onMenuFinished();
	}
}
