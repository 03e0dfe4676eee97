/*
 * Builds and shows a titled message box with a positive and a negative button, from either
 * resource ids or ready text.
 */
package com.garrivik.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Two-button confirm dialog (update offer, download failure). A null listener just closes the
 * dialog.
 */
public class DialogHelper {

	public static void Confirm(Context context, int titleId, int msgId, int okId,
			DialogInterface.OnClickListener okListener, int cancelId,
			DialogInterface.OnClickListener cancelListener) {
		// Resolves each id with getText, which keeps any styling, and then delegates to the text
		// overload.
		Confirm(context, context.getText(titleId), context.getText(msgId), context.getText(okId),
				okListener, context.getText(cancelId), cancelListener);
	}

	public static void Confirm(Context context, CharSequence title, CharSequence msg,
			CharSequence okText, DialogInterface.OnClickListener okListener,
			CharSequence cancelText, DialogInterface.OnClickListener cancelListener) {
		// The dialog is shown at once. The caller gets nothing back to dismiss it with, so only
		// the buttons close it.
		new AlertDialog.Builder(context)
				.setTitle(title)
				.setMessage(msg)
				.setPositiveButton(okText, okListener)
				.setNegativeButton(cancelText, cancelListener)
				.show();
	}
}
