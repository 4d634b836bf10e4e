/*
 * Checks login input: an email must be non-null, over five characters long and match Android's
 * email pattern; a password only non-empty.
 */
package com.dormelin.photoapp.util;

import android.util.Patterns;

public class VerificationUtils {
	public static boolean verifyEmail(String email) {
		if (email == null) {
			return false;
		}
		return (email.length() > 5 && Patterns.EMAIL_ADDRESS.matcher(
				email).matches());
	}

	public static boolean verifyPassword(String password) {
		return password != null && password.length() > 0;
	}
}
