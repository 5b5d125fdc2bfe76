package com.dravatia.inputmethod;

import android.content.DialogInterface;
import android.inputmethodservice.InputMethodService;

/**
 * Handles the three-item service menu. The items map to 0 to access$500, 1 to access$600 and 2 to
 * access$700.
 */
final class ServiceMenuClickListener implements DialogInterface.OnClickListener {
	final Q9InputMethod inputMethod;
	private final InputMethodService service;

	ServiceMenuClickListener(Q9InputMethod paramQ9InputMethod, InputMethodService paramInputMethodService)
	{
		inputMethod = paramQ9InputMethod;
		service = paramInputMethodService;
	}

	@Override
	public final void onClick(DialogInterface paramDialogInterface, int paramInt)
	{
		// The dialog is dismissed before the action so later windows are not hidden behind it.
		paramDialogInterface.dismiss();

		Q9InputMethod.access$200(inputMethod, inputMethod.getCurrentInputConnection());
		switch (paramInt) {
		default:
			break;
		case 0:
			// The cast assumes the service passed in is a Q9InputMethod. Any other type throws
			// ClassCastException.
			Q9InputMethod.access$500((Q9InputMethod) service);
			break;
		case 1:
			Q9InputMethod.access$600((Q9InputMethod) service);
			break;
		case 2:
			Q9InputMethod.access$700((Q9InputMethod) service);
			break;
		}

		// The reset runs for every index, including ones outside 0 to 2.
		Q9InputMethod.access$800(inputMethod);
		inputMethod.stateTracker.setCompositionMode(inputMethod.inputMode);
		Q9InputMethod.access$100(inputMethod, inputMethod.getCurrentInputEditorInfo());
		inputMethod.composingText.setLength(0);
		inputMethod.candidates.clear();
		inputMethod.refreshState();
		inputMethod.refreshView();
		((Q9InputMethod) service).onMenuFinished();
	}
}
