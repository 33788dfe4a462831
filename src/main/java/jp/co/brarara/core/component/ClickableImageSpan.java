package jp.co.brarara.core.component;

import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;
import android.view.View;

/**
 * An image span of a fixed size that can be tapped; ClickableMovementMethod delivers the tap.
 */
public abstract class ClickableImageSpan extends ImageSpan {

    public ClickableImageSpan(Drawable drawable, int width, int height) {
        super(drawable);
        // ImageSpan takes its size from the drawable's bounds. The bounds are set on the given
        // drawable itself, so every other user of it sees the same size.
        drawable.setBounds(0, 0, width, height);
    }

    /**
     * Called when the span is tapped
     *
     * @param view the text view that shows the span
     */
    public abstract void onClick(View view);
}
