/*
 * Helpers for TextViews and view visibility. The main routine renders a TextView's own text with
 * an optional keyword highlighted in red, optionally turns URLs into links through
 * WebUtils.detectHyperLink, and optionally trims long text so the keyword stays in view. The
 * visibility setters change a view only when its state differs, and ViewAnimationUtils relies on
 * them. A keyguard check reports whether the screen is locked.
 */
package jp.co.brarara.livytalksmof.util;

import android.app.KeyguardManager;
import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import java.util.Locale;

public class ViewUtils {
    /**
     * Opaque red in ARGB, used for every highlighted keyword.
     */
    private static final int HIGHLIGHT_TEXT_COLOR = 0xFFFF0000;
    private static final int DEFAULT_MAX_CHARACTER_SHOWN = 36;
    private static final String DEFAULT_ELLIPSIZE_CHARACTER = "...";

    /**
     * Matching is case-insensitive because it runs on lowercased copies in the default locale.
     * Span positions found in the lowercase copy are applied to the displayed text, and they line
     * up as long as lowercasing keeps the length unchanged.
     */
    public static void detectUrlAndHighlightKeyword(TextView textView, String keyword, boolean detectHyperlink, boolean ensureKeywordVisible) {
        if (textView != null) {
            CharSequence source;
            String msg, tempMsg, tempKeyword = "";

            // Auto-link and clickable are reset on every call, so they are enabled below only when
            // detectHyperlink is set.
            textView.setAutoLinkMask(0);
            textView.setClickable(false);

            msg = textView.getText().toString();
            //Convert message to lowercase for highlight purpose
            tempMsg = msg.toLowerCase(Locale.getDefault());

            if (keyword != null) {
                tempKeyword = keyword.toLowerCase(Locale.getDefault());
            }

            source = msg;
            if (detectHyperlink) {
                textView.setClickable(true);
                textView.setMovementMethod(LinkMovementMethod.getInstance());
                source = WebUtils.detectHyperLink(msg);
                // The search text is rebuilt from the linked Spanned, with the anchor markup
                // already rendered away, so its indices match the text being shown.
                tempMsg = source.toString().toLowerCase(Locale.getDefault());
            }

            int idxKeyword = tempMsg.indexOf(tempKeyword);

            //Highlight keyword
            if (TextUtils.isEmpty(tempKeyword) || idxKeyword == -1) {
                textView.setText(source);
                return;
            }

            //If true, message is cut starting from keyword to make sure keyword is visible when user is searching
            if (ensureKeywordVisible && idxKeyword > DEFAULT_MAX_CHARACTER_SHOWN) {
                int msgLength = msg.length();
                if ((msgLength - idxKeyword + 1) < DEFAULT_MAX_CHARACTER_SHOWN) {
                    msg = DEFAULT_ELLIPSIZE_CHARACTER +
                            msg.subSequence(msgLength - DEFAULT_MAX_CHARACTER_SHOWN + 1, msgLength);
                } else {
                    msg = DEFAULT_ELLIPSIZE_CHARACTER +
                            msg.subSequence(idxKeyword, msgLength);
                }

                tempMsg = msg.toLowerCase(Locale.getDefault());
                source = msg;
            }

            int pos = 0;
            int lengthOfKeyWord = tempKeyword.length();
            SpannableString spannableStr = new SpannableString(source);

            // Matches do not overlap because the search resumes after each match: "aa" in "aaa" is
            // highlighted once, at 0.
            while (true) {
                pos = tempMsg.indexOf(tempKeyword, pos);
                if (pos == -1) {
                    break;
                }
                spannableStr.setSpan(new ForegroundColorSpan(HIGHLIGHT_TEXT_COLOR), pos,
                        pos + lengthOfKeyWord, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                pos = pos + lengthOfKeyWord;
            }

            textView.setText(spannableStr);
        }
    }

    /**
     * Skips setVisibility when the view is already VISIBLE, and null is ignored.
     */
    public static void makeViewVisibility(View view) {
        if (view != null && view.getVisibility() != View.VISIBLE) {
            view.setVisibility(View.VISIBLE);
        }
    }

    public static void makeViewGone(View view) {
        if (view != null && view.getVisibility() != View.GONE) {
            view.setVisibility(View.GONE);
        }
    }

    public static void makeViewInvisibility(View view) {
        if (view != null && view.getVisibility() != View.INVISIBLE) {
            view.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Reports whether the keyguard currently restricts input, which is the case while the lock
     * screen is shown.
     */
    public static boolean isScreenLocked(Context context) {
        KeyguardManager myKM = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        return myKM.inKeyguardRestrictedInputMode();
    }
}
