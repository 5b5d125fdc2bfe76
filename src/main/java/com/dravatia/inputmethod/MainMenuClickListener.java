/*
 * Reacts to a pick in the main menu dialog: index 0 goes to handleFirstMenuItem, 1 to 3 select a
 * mode on target, 4 opens the system input method picker, and any other index adds no action.
 * Every pick first commits typed text, then gets an engine reset, cleared composition and a
 * redraw.
 */
package com.dravatia.inputmethod;

import android.content.Context;
import android.content.DialogInterface;
import android.view.inputmethod.InputMethodManager;

final class MainMenuClickListener implements DialogInterface.OnClickListener {
	final Q9InputMethod inputMethod;
	private final Q9InputMethod target;
	
	MainMenuClickListener(Q9InputMethod inputMethod, Q9InputMethod target)
	{
		this.inputMethod = inputMethod;
		this.target = target;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		dialog.dismiss();
		
		Q9InputMethod.commitTyped(inputMethod, inputMethod.getCurrentInputConnection());
		switch (which) {
		default:
			break;
		case 0:
			inputMethod.handleFirstMenuItem();
			break;
		// The picker is requested through the InputMethodManager system service, and the reset
		// steps below still run afterward.
		case 4:
			((InputMethodManager)inputMethod.getSystemService(Context.INPUT_METHOD_SERVICE)).showInputMethodPicker();
			break;
		case 1:
			Q9InputMethod.selectStroke(target);
			break;
		case 2:
			Q9InputMethod.selectQ9(target);
			break;
		case 3:
			Q9InputMethod.selectPinyin(target);
		}
		
		Q9InputMethod.resetEngine(inputMethod);
		inputMethod.composer.setCompositionMode(inputMethod.inputMode);
		Q9InputMethod.updateShiftKeyState(inputMethod, inputMethod.getCurrentInputEditorInfo());
		inputMethod.composingText.setLength(0);
		inputMethod.candidates.clear();
		inputMethod.refreshState();
		inputMethod.refreshView();
		target.onMenuFinished();
	}
}
