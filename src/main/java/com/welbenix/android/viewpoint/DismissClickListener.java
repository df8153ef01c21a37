/*
 * A view click handler that dismisses the Dialog given at construction, whichever view was
 * clicked.
 */
package com.welbenix.android.viewpoint;

import android.app.Dialog;
import android.view.View;

final class DismissClickListener implements View.OnClickListener {
	final Dialog dialog;
		
	DismissClickListener(Dialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		dialog.dismiss();
	}
}
