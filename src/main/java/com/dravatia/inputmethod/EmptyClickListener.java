package com.dravatia.inputmethod;

import android.content.DialogInterface;

/**
 * Clicks on a dialog using this listener have no effect.
 */
final class EmptyClickListener implements DialogInterface.OnClickListener {
	final Q9InputMethod inputMethod;

	EmptyClickListener(Q9InputMethod paramQ9InputMethod)
	{
		inputMethod = paramQ9InputMethod;
	}

	@Override
	public final void onClick(DialogInterface dialog, int paramInt) { }
}
