/*
 * Applies a choice from a three-item mode menu dialog. It commits pending text, switches mode on
 * the service object, then clears composition state and redraws through inputMethod, a reference
 * held separately from service.
 */
package com.dravatia.inputmethod;

import android.content.DialogInterface;
import android.inputmethodservice.InputMethodService;

/**
 * Handles the three-item service menu. The items map to 0 to selectQ9, 1 to selectZhuyin and 2 to
 * selectPinyin.
 */
final class ServiceMenuClickListener implements DialogInterface.OnClickListener {
	final Q9InputMethod inputMethod;
	private final InputMethodService service;

	ServiceMenuClickListener(Q9InputMethod inputMethod, InputMethodService service)
	{
		this.inputMethod = inputMethod;
		this.service = service;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		dialog.dismiss();

		// Committing first keeps typed text from being discarded when composingText and candidates
		// are cleared after the switch.
		Q9InputMethod.commitTyped(inputMethod, inputMethod.getCurrentInputConnection());
		switch (which) {
		default:
			break;
		case 0:
			Q9InputMethod.selectQ9((Q9InputMethod) service);
			break;
		case 1:
			Q9InputMethod.selectZhuyin((Q9InputMethod) service);
			break;
		case 2:
			Q9InputMethod.selectPinyin((Q9InputMethod) service);
			break;
		}

		Q9InputMethod.resetEngine(inputMethod);
		// inputMode is read after the switch, so the composer picks up the mode as it stands once
		// the selection has run.
		inputMethod.composer.setCompositionMode(inputMethod.inputMode);
		Q9InputMethod.updateShiftKeyState(inputMethod, inputMethod.getCurrentInputEditorInfo());
		inputMethod.composingText.setLength(0);
		inputMethod.candidates.clear();
		inputMethod.refreshState();
		inputMethod.refreshView();
		((Q9InputMethod) service).onMenuFinished();
	}
}
