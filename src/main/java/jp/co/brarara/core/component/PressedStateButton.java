package jp.co.brarara.core.component;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * A special style button which has support pressed state - a image has status on - hidden
 */
public class PressedStateButton extends Button {

    /**
     * Constructor of control with init params
     *
     * @param context Context object
     */
    public PressedStateButton(Context context) {
        this(context, null);
    }

    /**
     * Constructor of control with personal property which is defined in the xml
     *
     * @param context Context object
     * @param attrs   The personal property value in the xml
     */
    public PressedStateButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Constructor of control with personal property which is defined in the xml
     *
     * @param context  Context object
     * @param attrs    The personal property value in the xml
     * @param defStyle The attributes of current theme, Similar like style, layout
     */
    public PressedStateButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initStateListDrawable();
    }

    /**
     * Init list of state for drawable
     */
    @SuppressLint("NewApi")
    private void initStateListDrawable() {
        // Only a bitmap background is wrapped, and other drawables stay as they are.
        if (getBackground() != null && getBackground() instanceof BitmapDrawable) {
            BitmapDrawable drawable = ((BitmapDrawable) getBackground());
            Bitmap image = drawable.getBitmap();
            if (image != null) {
                // Create new state drawable and set as background for the button
                AlphaStateListBitmapDrawable newDrawable = new AlphaStateListBitmapDrawable(
                        getContext().getResources(), image);
                // This is the initial state set, and the framework replaces it when the real
                // button state changes.
                int[] states = {android.R.attr.state_pressed, android.R.attr.state_enabled};
                newDrawable.setState(states);
                // setBackground exists from Jelly Bean on, and setBackgroundDrawable is its older
                // equivalent.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    super.setBackground(newDrawable);
                } else {
                    super.setBackgroundDrawable(newDrawable);
                }
            }
        }
    }
}
