package jp.co.brarara.core.util;

import android.text.TextUtils;
import android.text.util.Linkify;
import android.widget.TextView;

import java.net.URL;
import java.util.regex.Pattern;

/**
 * Utility class for web(URL ...)
 */
public final class WebUtils {

    /**
     * Regular expression for e-mail addresses
     */
    private static final Pattern EMAIL_PATTERN = Pattern
            .compile("[A-Z0-9a-z._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,4}");

    /**
     * Default constructor
     */
    private WebUtils() {

    }

    /**
     * Check if a string is url
     *
     * @return true if url is valid
     */
    public static boolean isValidUrl(final String url) {
        // Empty or null strings are invalid without parsing.
        boolean bValue = false;
        if (!TextUtils.isEmpty(url)) {
            try {
                // Valid means java.net.URL accepts the protocol and toURI accepts the syntax. Any
                // exception from either makes it invalid.
                new URL(url).toURI();
                bValue = true;
            } catch (Exception e) {
                bValue = false;
            }
        }
        return bValue;
    }

    /**
     * Check if a string is email
     *
     * @return true if email is valid
     */
    public static boolean isValidEmail(final String inputEmail) {
        if (TextUtils.isEmpty(inputEmail)) {
            return false;
        }
        // matches() requires the whole string to be one address. The top-level domain must be 2 to
        // 4 letters, so longer ones are rejected.
        return EMAIL_PATTERN.matcher(inputEmail).matches();
    }

    /**
     * Add link on textview
     */
    public static void detectAllLinks(final TextView textView) {
        // Links are added to the current text now. The auto-link mask makes text set later get
        // linked too.
        Linkify.addLinks(textView, Linkify.ALL);
        textView.setAutoLinkMask(Linkify.ALL);
    }
}
