/*
 * Collects a diagnostic log off the UI thread while a progress dialog shows, then emails it if
 * collection succeeded. onPreExecute opens the dialog, doInBackground calls the log reporter with
 * the confirm listener's message, and onPostExecute dismisses the dialog and sends the email.
 */
package com.welbenix.android.viewpoint;

import android.app.ProgressDialog;
import android.os.AsyncTask;

class LogCollectTask extends AsyncTask<Void, Void, Boolean> {

	private ProgressDialog progressDialog;
	final ConfirmClickListener confirmListener;

	LogCollectTask(ConfirmClickListener confirmListener) {
		super();
		this.confirmListener = confirmListener;
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		return collectLog();
	}

	@Override
	protected void onPostExecute(Boolean result) {
		sendLogIfSuccessful(result);
	}

	protected Boolean collectLog(Void... params) {
			return confirmListener.viewPoint.logReporter.collectLog(confirmListener.message);
	}

	@Override
	protected void onPreExecute() {
		progressDialog = ProgressDialog.show(confirmListener.viewPoint, null, ViewPointHelper.appContext.getString(R.string.collecting_log), true);
	}

	protected void sendLogIfSuccessful(Boolean result) {
		try {
			// Errors from dismissing are ignored, so the send step still runs, for example when
			// the dialog is no longer attached.
			progressDialog.dismiss();
		} catch (Exception ignored) {
		}
		if (result) 
			confirmListener.viewPoint.logReporter.sendEmail("support@support.example",
					"ViewPoint Diagnostics",
					"ViewPoint Diagnostics");

	}
}
