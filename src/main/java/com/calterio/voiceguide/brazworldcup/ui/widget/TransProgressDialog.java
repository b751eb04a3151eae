package com.calterio.voiceguide.brazworldcup.ui.widget;

import android.app.ProgressDialog;
import android.content.Context;

/** The modal "translating…" / "getting audio…" indicator; its message is set before each show(). */
public class TransProgressDialog extends ProgressDialog {

	public TransProgressDialog(Context context) {
		super(context);
	}

	public static TransProgressDialog createDialog(Context context, String message) {
		TransProgressDialog dialog = new TransProgressDialog(context);
		dialog.setMessage(message);
		return dialog;
	}
}
