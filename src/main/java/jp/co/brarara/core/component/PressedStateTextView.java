/*
 * Text view that, once a click listener is set, swaps its single text color for a cached state
 * list whose pressed and disabled shades keep the base RGB with a fixed alpha. setTextColor(int)
 * and setting a listener rebuild the cache, and clearing the listener drops it; the constructor's
 * call builds nothing unless a listener already exists.
 */
package jp.co.brarara.core.component;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.TextView;

public class PressedStateTextView extends TextView {
    private static final int PRESSED_ALPHA  = 0x4d000000;   // alpha=30
    private static final int DISABLED_ALPHA = 0x80000000;   // alpha=50

    private ColorStateList mPressedColorStateList = null;
    private OnClickListener mOnClickListener;

    public PressedStateTextView(Context context) {
        this(context, null);
    }

    public PressedStateTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PressedStateTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initStateListColor(getCurrentTextColor());
    }

    @Override
    public void setTextColor(int color) {
        super.setTextColor(color);
        mPressedColorStateList = null;
        initStateListColor(color);
    }

    @Override
    @Deprecated
    public void setTextColor(ColorStateList colors) {
        super.setTextColor(colors);
        // The color for the empty state set is used, with white as fallback; the cache is not
        // cleared here, so an already built list stays as it was.
        initStateListColor(colors.getColorForState(new int[0], Color.WHITE));
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        super.setOnClickListener(l);

        mOnClickListener = l;
        // A null listener drops the cached list; any other listener builds one from the current
        // color if none is cached.
        if (mOnClickListener == null) {
            removePressedStateDrawable();
        } else {
            initStateListColor(getCurrentTextColor());
        }
    }

    private void initStateListColor(int textColor) {
        if (mOnClickListener != null) {
            // Built only when absent; setTextColor(int) clears it so a new color rebuilds it.
            if (mPressedColorStateList == null) {
                // Only the RGB of the base color is kept: 0xFF336699 gives pressed 0x4d336699 and
                // disabled 0x80336699.
                int pressedColor = (textColor & 0xFFFFFF) | PRESSED_ALPHA;
                int disabledColor = (textColor & 0xFFFFFF) | DISABLED_ALPHA;

                int[] defaultState = new int[]{};
                int[] pressedState = new int[]{android.R.attr.state_pressed};
                int[] disabledState = new int[]{-android.R.attr.state_enabled};

                // The first matching entry wins, so disabled beats pressed, and the empty default
                // set, which matches every state, must stay last.
                int[] colors = {disabledColor, pressedColor, textColor};
                int[][] states = {disabledState, pressedState, defaultState};

                mPressedColorStateList = new ColorStateList(states, colors);
                // The superclass is called directly so the overrides, which reset or rebuild the
                // cache, are not re-entered.
                super.setTextColor(mPressedColorStateList);
            }
        }
    }

    private void removePressedStateDrawable() {
        if (mPressedColorStateList != null) {
            // The cached list is applied again through the superclass and then dropped, so a later
            // listener builds a fresh one.
            super.setTextColor(mPressedColorStateList);
            mPressedColorStateList = null;
        }
    }
}
