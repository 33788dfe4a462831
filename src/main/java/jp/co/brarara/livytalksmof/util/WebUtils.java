/*
 * Maps HTTP and server ErrorCode values to localized dialog titles and messages, and turns plain
 * text into clickable HTML links. detectHyperLink finds URLs with a regex, HTML-escapes the text,
 * wraps each distinct URL in an anchor whose target comes from createUri, and renders the result
 * through Html.fromHtml. createUri adds an http scheme when a URL has none. The class has no state
 * and cannot be instantiated.
 */
package jp.co.brarara.livytalksmof.util;

import android.content.Context;
import android.net.Uri;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;

import java.util.HashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.co.brarara.core.util.LogUtils;
import jp.co.brarara.livytalkforoffice.core.http.constant.ErrorCode;
import jp.co.brarara.livytalksmof.R;

import org.apache.commons.lang.StringEscapeUtils;

public final class WebUtils {

    private static final String TAG = WebUtils.class.getSimpleName();

    private final static String DETECT_LINK_REGEX = "(https?://|www[.])[-A-Za-z0-9+&@#/%?=~_()|!:,.;]*[-A-Za-z0-9+&@#/%=~_|]";

    private static final String DEFAULT_HYPERLINK_FORMAT = "<a href=%1s>%2s</a>";
    private static final String URI_SCHEME_HTTP = "http://";

    private WebUtils() {
        //empty constructor
    }

    /**
     * Several codes share one message resource. A code not listed in the switch leaves the message
     * as an empty string.
     */
    public static String getMessage(Context context, ErrorCode errorCode) {
        String message = "";
        switch (errorCode) {
            case NETWORK_TIMEOUT:
            case SERVER_BUSY:
            case SERVER_OPERATION_TIMEOUT:
                message = context.getString(R.string.error_network_timeout);
                break;
            case SERVER_AUTHENTICATION_FAILED:
            case HTTP_AUTHENTICATION_FAILED:
            case SERVER_OAUTH_EXCEPTION:
                message = context.getString(R.string.error_network_authentication);
                break;
            case DISCONNECTED:
            case HTTP_CONNECTION_FAILED:
            case HTTP_INTERNAL_SERVER_ERROR:
                message = context.getString(R.string.error_connection);
                break;
            case SERVER_INTERNAL_ERROR:
            case SERVER_RESOURCE_NOT_FOUND:
                message = context.getString(R.string.error_network_internal_server);
                break;
            case SERVER_WRONG_RESPONSE:
                message = context.getString(R.string.error_wrong_response);
                break;
            case SERVER_INVALID_INPUT:
            case HTTP_WRONG_REQUEST:
                message = context.getString(R.string.error_network_wrong_request);
                break;
            case UNKNOWN:
                message = context.getString(R.string.error_network_unknown);
                break;
        }
        return message;
    }

    /**
     * A null code gets the generic error title. Only the two connection-failure codes get a
     * separate title.
     */
    public static String getTitle(Context context, ErrorCode errorCode) {
        String title;
        if (errorCode == null) {
            title = context.getString(R.string.error);
        } else {
            switch (errorCode) {
                case DISCONNECTED:
                case HTTP_CONNECTION_FAILED:
                    title = context.getString(R.string.error_connection_title);
                    break;
                default:
                    title = context.getString(R.string.error);
                    break;
            }
        }
        return title;
    }

    /**
     * The fully qualified name points to the core library's WebUtils, not to this class of the
     * same name.
     */
    public static Boolean isValidUrl(String url) {
        return jp.co.brarara.core.util.WebUtils.isValidUrl(url);
    }

    /**
     * Matching runs on the raw input, while replacement happens on an HTML-escaped copy, so markup
     * in the message shows as text instead of being rendered. The Set keeps each distinct URL to
     * one replace pass.
     */
    public static Spanned detectHyperLink(String input) {
        Pattern pattern = Pattern.compile(DETECT_LINK_REGEX, Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(input);
        boolean isCreateHyperlink = false;
        String newStr = StringEscapeUtils.escapeHtml(input);
        Set<String> replacedUrls = new HashSet<String>();
        while (matcher.find()) {
            isCreateHyperlink = true;
            String urlStr = matcher.group();
            if (urlStr.startsWith("(") && urlStr.endsWith(")")) {
                urlStr = urlStr.substring(1, urlStr.length() - 1);
            }
            if (!replacedUrls.add(urlStr)) {
                continue;
            }
            Uri link = createUri(urlStr);
            // replace changes every copy of the URL, so a repeated URL is replaced only on its
            // first match.
            newStr = newStr.replace(urlStr, String.format(DEFAULT_HYPERLINK_FORMAT, link, urlStr));
        }
        // With no match, the original unescaped input is returned as plain spannable text.
        // Otherwise, newlines become <br /> because HTML rendering would collapse them into
        // spaces.
        return !isCreateHyperlink ? new SpannableString(input) : Html.fromHtml(newStr.replace("\n", "<br />"));
    }

    public static Uri createUri(String url) {
        Uri result;
        try {
            Uri uri = Uri.parse(url);
            if (uri.getScheme() == null) {
                url = URI_SCHEME_HTTP + url;
            }
            result = Uri.parse(url);
        } catch (Exception ex) {
            LogUtils.error(TAG, ex.toString());
            result = Uri.EMPTY;
        }
        return result;
    }
}
