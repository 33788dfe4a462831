package jp.co.brarara.core.component;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

/**
 * A bitmap drawable that shows its state by its alpha: dimmed while pressed, faded while disabled.
 */
public class AlphaStateListBitmapDrawable extends BitmapDrawable {

    /** Alpha of the normal state */
    private static final int ALPHA_NORMAL = 255;

    /** Alpha while pressed */
    private static final int ALPHA_PRESSED = 128;

    /** Alpha while disabled */
    private static final int ALPHA_DISABLED = 102;

    public AlphaStateListBitmapDrawable(Resources res, Bitmap bitmap) {
        super(res, bitmap);
    }

    @Override
    public boolean isStateful() {
        // Without true the framework never calls onStateChange, and the alpha would never follow
        // the state.
        return true;
    }

    @Override
    protected boolean onStateChange(int[] states) {
        boolean enabled = false;
        boolean pressed = false;
        for (int state : states) {
            if (state == android.R.attr.state_enabled) {
                enabled = true;
            } else if (state == android.R.attr.state_pressed) {
                pressed = true;
            }
        }
        // Disabled wins over pressed. 102 of 255 is 40 % opacity, and 128 is about half.
        int alpha = !enabled ? ALPHA_DISABLED : (pressed ? ALPHA_PRESSED : ALPHA_NORMAL);
        // Returning true only on a real change avoids redrawing when the alpha is already right.
        if (alpha != getAlpha()) {
            setAlpha(alpha);
            return true;
        }
        return false;
    }
}
