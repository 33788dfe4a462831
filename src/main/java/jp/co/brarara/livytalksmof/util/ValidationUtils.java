package jp.co.brarara.livytalksmof.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ValidationUtils {
	/**
	 * Allows 6 to 128 ASCII letters, digits, '@', '*' or '#', and nothing else.
	 */
	public final static String PATTERN_PASSWORD = "^([a-zA-Z0-9@*#]{6,128})";

	/**
	 * Check the validation of password and confirm password
	 *
	 * @param currPass   : current password
	 * @param newPass    : new password
	 * @param confirmPwd : confirm new pass
	 * @return : true if password and confirm password are valid, else return false.
	 */
	public static boolean validatePassword(String currPass, String newPass, String confirmPwd) {
		// A null argument throws here; only empty strings are turned down without an error.
		if (newPass.isEmpty() || confirmPwd.isEmpty()) {
			return false;
		}

		Pattern p = Pattern.compile(PATTERN_PASSWORD);
		Matcher m = p.matcher(newPass);
		// The current password only has to be non-empty; it is not compared with the new one.
		return !currPass.isEmpty() && m.matches() && newPass.equals(confirmPwd);
	}

}
