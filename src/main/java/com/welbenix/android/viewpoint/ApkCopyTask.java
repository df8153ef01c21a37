/*
 * Checks the JAR signature of the app's own installed APK on a background thread, then on the UI
 * thread copies ViewPointHelper's mode into ViewPoint.debugLevel.
 */
package com.welbenix.android.viewpoint;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.AsyncTask;

import java.io.IOException;

class ApkCopyTask extends AsyncTask<Context, Void, Boolean> {

	@Override
	protected Boolean doInBackground(Context... params) {
		return copyApk(params);
	}

	@Override
	protected void onPostExecute(Boolean result) {
		handleCopyResult(result);
	}	

	protected Boolean copyApk(Context... params) {
		Context context = params[0];
		ApplicationInfo appInfo = context.getApplicationInfo();
		try {
			JarSignatureVerifier.verifyJar(appInfo.sourceDir);
		} catch (IOException e) {
			// ignored
		}
		// The result is true even when verifyJar threw an IOException.
		return true;
	}

	protected void handleCopyResult(Boolean result) {
    	ViewPointHelper svc = ViewPointHelper.getInstance();
    	// Without a helper instance, debugLevel keeps its current value.
    	if (svc != null)
    		ViewPoint.debugLevel = svc.mode;
	}
}
