/*
 * Sends a support report in two steps. collectLog dumps logcat into a file in the app's external
 * files directory, with the caller's message first. sendEmail then attaches that file to a send
 * intent. sendEmail depends on a prior successful collectLog, because only a success sets logFile.
 */
package com.welbenix.android.viewpoint;

import android.content.Intent;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Writes the message and the device log to a file and sends that file by e-mail.
 */
class LogReporter {
	final ViewPoint viewPoint;
	private File logFile;

	LogReporter(ViewPoint viewPoint) {
		this.viewPoint = viewPoint;
	}

	/**
	 * Runs off the UI thread. Returns false when logcat or the file fails.
	 */
	boolean collectLog(String message) {
		try {
			// The -d option makes logcat dump its current buffer and exit, so the read loop below
			// reaches end of stream.
			Process process = Runtime.getRuntime().exec(new String[] { "logcat", "-d" });
			InputStream in = process.getInputStream();
			File file = new File(viewPoint.getExternalFilesDir(null), "viewpoint_log.txt");
			OutputStream out = new FileOutputStream(file);
			try {
				// The message comes first, followed by a blank line and then the raw log.
				out.write((message + "\n\n").getBytes("UTF-8"));
				byte[] buffer = new byte[4096];
				int n;
				while ((n = in.read(buffer)) > 0) {
					out.write(buffer, 0, n);
				}
			} finally {
				out.close();
				in.close();
			}
			// Set only after both streams have closed without error; a failure returns false and
			// leaves logFile unchanged.
			logFile = file;
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	void sendEmail(String to, String subject, String body) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		// EXTRA_EMAIL expects an array of addresses, even for one recipient.
		intent.putExtra(Intent.EXTRA_EMAIL, new String[] { to });
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		intent.putExtra(Intent.EXTRA_TEXT, body);
		// The attachment is a file: URI to the collected log; logFile is null unless collectLog
		// has returned true before.
		intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(logFile));
		viewPoint.startActivity(Intent.createChooser(intent, subject));
	}
}
