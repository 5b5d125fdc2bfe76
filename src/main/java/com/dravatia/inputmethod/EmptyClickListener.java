/*
 * Dialog click handler that ignores every button; onClick never touches the stored input method
 * reference.
 */
package com.dravatia.inputmethod;

import android.content.DialogInterface;

final class EmptyClickListener implements DialogInterface.OnClickListener {
	final Q9InputMethod inputMethod;

	EmptyClickListener(Q9InputMethod inputMethod)
	{
		this.inputMethod = inputMethod;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) { }
}
