package com.dravatia.inputmethod;

import android.content.DialogInterface;
import android.view.inputmethod.InputMethodManager;

/**
 * This is the same as the main menu listener except item 3, which calls access$600 instead of
 * access$700.
 */
final class MainMenuAltClickListener implements DialogInterface.OnClickListener {
	final Q9InputMethod inputMethod;
	private final Q9InputMethod target;
	
	MainMenuAltClickListener(Q9InputMethod paramQ9InputMethod1, Q9InputMethod paramQ9InputMethod2)
	{
		inputMethod = paramQ9InputMethod1;
		target = paramQ9InputMethod2;
	}
	
	@Override
	public final void onClick(DialogInterface paramDialogInterface, int paramInt)
	{
		// The dialog is dismissed first so that follow-up windows are not stacked under it.
		paramDialogInterface.dismiss();
		
		Q9InputMethod.access$200(inputMethod, inputMethod.getCurrentInputConnection());
		// An unknown index does nothing here, but the reset below still runs.
		switch (paramInt) {
		default:
			break;
		case 0:
			inputMethod.handleFirstMenuItem();
			break;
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
			// This is the one entry that differs from the main menu listener.
			Q9InputMethod.access$600(target);
		}
		
		// The reset sequence must match the other menu listeners so every menu leaves the keyboard
		// in the same state.
		Q9InputMethod.access$800(inputMethod);
		inputMethod.stateTracker.setCompositionMode(inputMethod.inputMode);
		Q9InputMethod.access$100(inputMethod, inputMethod.getCurrentInputEditorInfo());
		inputMethod.composingText.setLength(0);
		inputMethod.candidates.clear();
		inputMethod.refreshState();
		inputMethod.refreshView();
		// The finished callback goes last so it sees cleared composing text and candidates.
		target.onMenuFinished();
	}
}
