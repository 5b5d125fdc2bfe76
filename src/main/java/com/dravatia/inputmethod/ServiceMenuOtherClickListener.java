package com.dravatia.inputmethod;

import android.content.DialogInterface;
import android.inputmethodservice.InputMethodService;

/**
 * This is a three-item variant with the items mapped to access$1300, access$500 and access$700.
 */
final class ServiceMenuOtherClickListener implements DialogInterface.OnClickListener {
	final Q9InputMethod inputMethod;
	private final InputMethodService service;

	ServiceMenuOtherClickListener(Q9InputMethod paramQ9InputMethod, InputMethodService paramInputMethodService)
	{
		inputMethod = paramQ9InputMethod;
		service = paramInputMethodService;
	}

	@Override
	public final void onClick(DialogInterface paramDialogInterface, int paramInt)
	{
		// The dialog is dismissed first, as in the other menu listeners.
		paramDialogInterface.dismiss();

		Q9InputMethod.access$200(inputMethod, inputMethod.getCurrentInputConnection());
		switch (paramInt) {
		default:
			break;
		case 0:
			// The service must be a Q9InputMethod, or the cast throws.
			Q9InputMethod.access$1300((Q9InputMethod) service);
			break;
		case 1:
			Q9InputMethod.access$500((Q9InputMethod) service);
			break;
		case 2:
			Q9InputMethod.access$700((Q9InputMethod) service);
			break;
		}

		// The reset runs whatever index was clicked, before the finished callback.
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
