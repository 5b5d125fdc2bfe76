/*
 * Reacts to a pick in the main menu dialog: it closes the dialog, commits typed text and runs the
 * chosen item's action. It then resets the engine, clears composing text and candidates, and
 * redraws before calling target.onMenuFinished.
 */
package com.dravatia.inputmethod;

import android.content.Context;
import android.content.DialogInterface;
import android.view.inputmethod.InputMethodManager;

/**
 * This is the same as the main menu listener except item 3, which calls selectZhuyin instead of
 * selectPinyin.
 */
final class MainMenuAltClickListener implements DialogInterface.OnClickListener {
	final Q9InputMethod inputMethod;
	private final Q9InputMethod target;
	
	MainMenuAltClickListener(Q9InputMethod inputMethod, Q9InputMethod target)
	{
		this.inputMethod = inputMethod;
		this.target = target;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		dialog.dismiss();
		
		// Runs before the switch so pending text is committed rather than dropped when
		// composingText and candidates are cleared below.
		Q9InputMethod.commitTyped(inputMethod, inputMethod.getCurrentInputConnection());
		switch (which) {
		default:
			break;
		case 0:
			inputMethod.handleFirstMenuItem();
			break;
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
			Q9InputMethod.selectZhuyin(target);
		}
		
		Q9InputMethod.resetEngine(inputMethod);
		// Read after the switch, so the composer gets inputMode as it stands once the chosen
		// action has run.
		inputMethod.composer.setCompositionMode(inputMethod.inputMode);
		Q9InputMethod.updateShiftKeyState(inputMethod, inputMethod.getCurrentInputEditorInfo());
		inputMethod.composingText.setLength(0);
		inputMethod.candidates.clear();
		inputMethod.refreshState();
		inputMethod.refreshView();
		target.onMenuFinished();
	}
}
