// Stand-in for the Facebook Android SDK's DialogError, used because the real service can't be had here.
package com.facebook.android;

public class DialogError extends Exception {
	public DialogError(String message) {
		super(message);
	}
}
