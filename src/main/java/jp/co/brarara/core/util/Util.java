/*
 * Static helpers for Android text and resources. They build a hint with an inline drawable, cut
 * text to a pixel width by measuring it with a Paint, color the first case-insensitive match in a
 * TextView, convert dp to pixels, and pick between old and new framework calls by SDK level.
 * createDrawableHint gets its images through getDrawable, and the TextView-based short overload
 * hands its work to the Paint-based one. The class holds no state beyond its log tag.
 */
package jp.co.brarara.core.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.TextView;

import java.util.Locale;

public final class Util {

    /**
     * Log tag passed to LogUtils when an image lookup in createDrawableHint fails.
     */
    protected static final String TAG = Util.class.getSimpleName();

    /**
     * Private, so the class is used only through its static methods.
     */
    private Util() {
    }

    /**
     * Builds styled text that shows the drawable resource before the hint, with a space between
     * them. The int id is written into the img tag's src as decimal text, and the ImageGetter
     * below parses it back into an id. The whole path from int to Drawable therefore stays inside
     * this method.
     */
    public static Spanned createDrawableHint(final Context ct,
                                             final int id,
                                             final String hint) {
        final String img = String.format("<img src=\"%s\"/>", id);
        // The hint is passed as an argument rather than concatenated into the format string, so a
        // '%' in the hint is kept as plain text.
        final String html = String.format("%s %s", img, hint);
        final Spanned span = Html.fromHtml(html, new Html.ImageGetter() {
            @Override
            public Drawable getDrawable(String source) {
                Drawable defaultDrawable = new ColorDrawable(Color.TRANSPARENT);
                int resource;
                try {
                    // A src that is not a number is logged and replaced by a transparent drawable,
                    // so the text still renders.
                    resource = Integer.parseInt(source);
                } catch (Exception e) {
                    LogUtils.error(TAG, e);
                    return defaultDrawable;
                }

                Drawable draw;
                try {
                    // An id with no matching resource is logged and also falls back to the
                    // transparent drawable.
                    draw = Util.getDrawable(ct, resource);
                } catch (Resources.NotFoundException e) {
                    LogUtils.error(TAG, e);
                    return defaultDrawable;
                }

                // A Drawable draws only inside its bounds, which start out empty, so they are set
                // to the drawable's own size here.
                draw.setBounds(0, 0, draw.getIntrinsicWidth(), draw.getIntrinsicHeight());
                defaultDrawable = draw;
                return defaultDrawable;
            }
        }, null);
        return span;
    }

    /**
     * Cuts fullMsg so that it fits in width together with the ellipsis and the fixed right part.
     */
    public static String getFitMessageWidthTextView(final String fullMsg, final String rightfixedMsg,
                                                    final TextView msgView,
                                                    final int width, final String elpsisChar) {
        String result = rightfixedMsg;

        String temp;
        int nameSize = 0;
        final int strLength;
        // A null fullMsg returns rightfixedMsg alone. An empty or one-character message gets the
        // right part appended and is never measured.
        if (fullMsg == null) {
            return result;
        } else {
            strLength = fullMsg.length();

        }
        if (strLength < 2) {
            result = fullMsg + rightfixedMsg;
        } else {
            // Widths come from the view's own Paint, so the result follows its current text size
            // and typeface. The int cast drops fractional pixels.
            final Paint paint = msgView.getPaint();
            temp = fullMsg + rightfixedMsg;
            nameSize = (int) paint.measureText(temp);

            // The text must be strictly narrower than width; a text exactly width pixels wide
            // counts as not fitting.
            if (nameSize < width) {
                result = fullMsg + rightfixedMsg;
            } else {
                // The search starts from a 25-character prefix, or from length minus one for
                // shorter text (10 characters start at 9). It then moves one character at a time
                // in whichever direction is needed.
                int dataCount = 25;

                if (strLength <= dataCount) {
                    dataCount = fullMsg.length() - 1;
                }

                String returnStr = fullMsg.substring(0, dataCount);

                nameSize = (int) paint.measureText(returnStr + elpsisChar + rightfixedMsg);

                // Example: with width 100, suppose the 25-character prefix plus ellipsis and right
                // part measures 120 px. The loop then drops to 24, 23 and so on until the total is
                // under 100. At worst dataCount reaches 0, leaving only the ellipsis and the right
                // part.
                if (nameSize >= width) {
                    // shorten until the text fits
                    while (nameSize >= width && dataCount > 0) {
                        dataCount--;
                        returnStr = fullMsg.substring(0, dataCount);
                        nameSize = (int) paint.measureText(returnStr + elpsisChar + rightfixedMsg);
                    }
                } else {
                    // lengthen until the text no longer fits, then step back by one
                    while (nameSize < width) {
                        dataCount++;
                        returnStr = fullMsg.substring(0, dataCount);
                        nameSize = (int) paint.measureText(returnStr + elpsisChar + rightfixedMsg);
                    }
                    // The loop exits at the first count that no longer fits, so one step back
                    // gives the longest prefix that does.
                    dataCount--;
                }

                returnStr = fullMsg.substring(0, dataCount) + elpsisChar + rightfixedMsg;
                result = returnStr;
            }
        }

        return result;
    }

    /**
     * Uses the view's Paint and adds neither an ellipsis nor a fixed right part.
     */
    public static String getFitMessageWidthTextView(final String fullMsg,
                                                    final TextView msgView,
                                                    final int width) {
        return getFitMessageWidthTextView(fullMsg, msgView.getPaint(), width);
    }

    /**
     * Cuts originString so that it fits in width.
     */
    public static String getFitMessageWidthTextView(final String originString, final Paint paint, final int width) {
        String result = originString;
        int nameSize = 0;

        // Null, empty or one-character input is returned unchanged.
        if (originString == null || originString.length() < 2) {
            return result;
        }

        nameSize = (int) paint.measureText(result);

        if (nameSize < width) {
            return result;
        }

        // Starts from the same point as the overload above: 25 characters, or length minus one for
        // shorter text.
        int dataCount = 25;

        if (originString.length() <= dataCount) {
            dataCount = originString.length() - 1;
        }

        String returnStr = originString.substring(0, dataCount);

        nameSize = (int) paint.measureText(returnStr);

        if (nameSize >= width) {
            // shorten until the text fits
            while (nameSize >= width && dataCount > 0) {
                dataCount--;
                returnStr = originString.substring(0, dataCount);
                nameSize = (int) paint.measureText(returnStr);
            }
        } else {
            // lengthen until the text no longer fits, then step back by one
            while (nameSize < width && dataCount < originString.length()) {
                dataCount++;
                returnStr = originString.substring(0, dataCount);
                nameSize = (int) paint.measureText(returnStr);
            }
            // This step undoes the last increment. When the loop stopped because the text
            // overflowed, what remains is the longest fitting prefix.
            dataCount--;
        }

        // Unlike the overload above, the result is a bare prefix with no ellipsis.
        returnStr = originString.substring(0, dataCount);
        result = returnStr;

        return result;
    }

    /**
     * Sets contentString on textView and colors red the first place where subString occurs,
     * ignoring case under the default locale. Empty content returns without touching the view. An
     * empty subString or no match leaves the text uncolored. Example: content "Hello World" with
     * subString "world" colors characters 6 to 11.
     */
    public static void makeColorMatch(final TextView textView, final String contentString, final String subString) {
        if (TextUtils.isEmpty(contentString)) {
            return;
        }

        final Spannable textToSpan = new SpannableString(contentString);

        if (!TextUtils.isEmpty(subString)) {
            final int start = contentString.toLowerCase(Locale.getDefault()).indexOf(subString.toLowerCase(Locale.getDefault()));
            if (start != -1) {
                textToSpan.setSpan(new ForegroundColorSpan(Color.RED), start, start + subString.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }

        textView.setText(textToSpan);
    }

    /**
     * Adding 0.5 before the int cast rounds a positive result to the nearest pixel: 3 dp at
     * density 1.5 is 4.5 px, which becomes 5.
     */
    public static int convertDpToPixel(final Context context, final int dp) {
        final Resources resources = context.getResources();
        final DisplayMetrics metrics = resources.getDisplayMetrics();
        final float px = dp * (metrics.density);
        return (int) (px + 0.5f);
    }

    /**
     * Handle getDrawable api
     *
     * @return Drawable
     */
    @SuppressLint("NewApi")
    public static Drawable getDrawable(final Context context, final int id) {
        // The overload that takes a theme exists from Lollipop on; null passes no theme.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // for 5.0 and above
            return context.getResources().getDrawable(id, null);
        } else {
            return context.getResources().getDrawable(id);
        }
    }

    /**
     * Handle getColor api
     *
     * @return int color
     */
    @SuppressLint("NewApi")
    public static int getColor(final Context context, final int id) {
        // From Marshmallow, getColor takes a theme; null passes none.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // for marshmallow and above
            return context.getResources().getColor(id, null);
        } else {
            return context.getResources().getColor(id);
        }
    }

    /**
     * Handle getColorStateList
     *
     * @return ColorStateList
     */
    @SuppressLint("NewApi")
    public static ColorStateList getColorStateList(final Context context, final int id) {
        // Follows the same Marshmallow split as getColor, with null for no theme.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // for marshmallow and above
            return context.getResources().getColorStateList(id, null);
        } else {
            return context.getResources().getColorStateList(id);
        }
    }

    /**
     * Handle setTextAppearance api
     */
    @SuppressLint("NewApi")
    public static void setTextAppearance(final Context context, final TextView textView, final int resId) {
        // From Marshmallow, setTextAppearance needs no Context; earlier levels have only the
        // Context form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // for marshmallow and above
            textView.setTextAppearance(resId);
        } else {
            textView.setTextAppearance(context, resId);
        }
    }

    /**
     * Handle setBackground api
     */
    @SuppressLint("NewApi")
    public static void setBackground(final View view, final Drawable drawable) {
        // setBackground exists from Jelly Bean on; older levels use setBackgroundDrawable instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // for jelly bean and above
            view.setBackground(drawable);
        } else {
            view.setBackgroundDrawable(drawable);
        }
    }

}
