/*
 * Immutable pair of a code and a message. Only code 0 is a success, so every other value, negative
 * ones included, is a failure.
 */
package com.welbenix.android.viewpoint.billing;

/**
 * The outcome of a billing call: a response code (0 is success) and a message.
 */
public class BillingResult {
	final int response;
	final String message;

	public BillingResult(int response, String message) {
		this.response = response;
		this.message = message;
	}

	public boolean isSuccess() {
		return response == 0;
	}

	public boolean isFailure() {
		return !isSuccess();
	}

	public int getResponse() {
		return response;
	}

	@Override
	public String toString() {
		// For example "BillingResult: OK (response: 0)".
		return "BillingResult: " + message + " (response: " + response + ")";
	}
}
