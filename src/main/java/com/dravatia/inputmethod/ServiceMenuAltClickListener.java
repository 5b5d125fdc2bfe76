/*
 * Applies a choice from a three-item mode menu: it commits typed text and switches mode on the
 * service. It then resets the engine, composing text and candidates and redraws before calling the
 * service's onMenuFinished.
 */
package com.dravatia.inputmethod;

import android.content.DialogInterface;
import android.inputmethodservice.InputMethodService;

/**
 * This is a three-item variant with the items mapped to selectStroke, selectZhuyin and
 * selectPinyin.
 */
final class ServiceMenuAltClickListener implements DialogInterface.OnClickListener {
	final Q9InputMethod inputMethod;
	/**
	 * Must be a Q9InputMethod at run time, because onClick casts it on every call and would throw
	 * ClassCastException otherwise.
	 */
	private final InputMethodService service;

	ServiceMenuAltClickListener(Q9InputMethod inputMethod, InputMethodService service)
	{
		this.inputMethod = inputMethod;
		this.service = service;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		dialog.dismiss();

		Q9InputMethod.commitTyped(inputMethod, inputMethod.getCurrentInputConnection());
		switch (which) {
		// Indices outside 0 to 2 change no mode but still go through the reset and redraw below.
		default:
			break;
		case 0:
			Q9InputMethod.selectStroke((Q9InputMethod) service);
			break;
		case 1:
			Q9InputMethod.selectZhuyin((Q9InputMethod) service);
			break;
		case 2:
			Q9InputMethod.selectPinyin((Q9InputMethod) service);
			break;
		}

		Q9InputMethod.resetEngine(inputMethod);
		inputMethod.composer.setCompositionMode(inputMethod.inputMode);
		Q9InputMethod.updateShiftKeyState(inputMethod, inputMethod.getCurrentInputEditorInfo());
		inputMethod.composingText.setLength(0);
		inputMethod.candidates.clear();
		inputMethod.refreshState();
		inputMethod.refreshView();
		((Q9InputMethod) service).onMenuFinished();
	}
}
