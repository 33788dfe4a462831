/*
 * Draws a quote block: a background behind each quoted line and a coloured stripe in the leading
 * margin, with the text indented by the stripe width plus the gap. Both drawing methods borrow the
 * layout's Paint and put back what they change.
 */
package jp.co.brarara.core.component;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Layout;
import android.text.style.LeadingMarginSpan;
import android.text.style.LineBackgroundSpan;

/**
 * A quote span: a background behind the quoted lines and a stripe of the given width and colour
 * at their left, with a gap before the text.
 */
public class CustomQuoteSpan implements LeadingMarginSpan, LineBackgroundSpan {
    private final int mBackgroundColor;
    private final int mStripeColor;
    private final int mStripeWidth;
    private final int mGap;

    public CustomQuoteSpan(int backgroundColor, int stripeColor, int stripeWidth, int gap) {
        mBackgroundColor = backgroundColor;
        mStripeColor = stripeColor;
        mStripeWidth = stripeWidth;
        mGap = gap;
    }

    @Override
    public int getLeadingMargin(boolean first) {
        // Every line gets the same margin, first or not; a stripe of 4 and a gap of 8 indent the
        // text by 12.
        return mStripeWidth + mGap;
    }

    @Override
    public void drawLeadingMargin(Canvas c, Paint p, int x, int dir, int top, int baseline, int bottom,
                                  CharSequence text, int start, int end, boolean first, Layout layout) {
        Paint.Style style = p.getStyle();
        int color = p.getColor();
        p.setStyle(Paint.Style.FILL);
        p.setColor(mStripeColor);
        // dir is -1 for right-to-left paragraphs, so there the stripe extends leftward from x.
        c.drawRect(x, top, x + dir * mStripeWidth, bottom, p);
        // Restoring the style and colour leaves the text drawn next with this Paint unchanged.
        p.setStyle(style);
        p.setColor(color);
    }

    @Override
    public void drawBackground(Canvas c, Paint p, int left, int right, int top, int baseline, int bottom,
                               CharSequence text, int start, int end, int lnum) {
        int color = p.getColor();
        p.setColor(mBackgroundColor);
        c.drawRect(left, top, right, bottom, p);
        p.setColor(color);
    }
}
