/*
 * Converts a Locale into one of two three-letter language strings.
 */
package jp.co.brarara.livytalkforoffice.logincontroller.utils;

import java.util.Locale;

public class LoginLocaleUtils {
    private static final String ENGLISH_LOCALE_STRING = "eng";
    private static final String JAPANESE_LOCALE_STRING = "jpn";

    /**
     * A null locale gives "eng", English gives "eng", and any other language, for example French,
     * gives "jpn".
     */
    public static String getLocaleString(Locale locale) {
        String localeString = ENGLISH_LOCALE_STRING;
        if (locale != null) {
            if (locale.getLanguage().equals(Locale.ENGLISH.getLanguage())) {
                localeString = ENGLISH_LOCALE_STRING;
            } else {
                localeString = JAPANESE_LOCALE_STRING;
            }
        }
        return localeString;
    }

}
