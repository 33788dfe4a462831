/*
 * LinearLayout whose translation is set as a fraction of its own width or height, so 0.5 on a
 * 400-pixel-wide view moves it 200 pixels. While the size is still zero, as before the first
 * layout, the fraction is stored and a pre-draw listener for that axis applies it just before
 * drawing. The getters return the stored fraction, not the current translation.
 */
package jp.co.brarara.core.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

public class SlidingXYLinearLayout extends LinearLayout {
    private float xFraction = 0;
    private float yFraction = 0;

    private ViewTreeObserver.OnPreDrawListener preDrawListenerX = null;
    private ViewTreeObserver.OnPreDrawListener preDrawListenerY = null;

    public SlidingXYLinearLayout(Context context) {
        super(context);
    }

    public SlidingXYLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SlidingXYLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    //============= Public Methods ==============//
    public void setXFraction(float xFraction) {
        this.xFraction = xFraction;

        // At zero width the product would be zero whatever the fraction, so the move waits for the
        // pre-draw pass.
        if (getWidth() == 0) {
            // The listener field is never reset, so it is registered at most once; later
            // zero-width calls only update the field, which the listener reads when it runs.
            if (preDrawListenerX == null) {
                preDrawListenerX = new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        // The listener removes itself first so it runs once, then applies the
                        // latest stored fraction through the non-zero branch if the width is now
                        // known.
                        getViewTreeObserver().removeOnPreDrawListener(preDrawListenerX);
                        setXFraction(SlidingXYLinearLayout.this.xFraction);
                        // Returning true lets the current frame draw.
                        return true;
                    }
                };
                getViewTreeObserver().addOnPreDrawListener(preDrawListenerX);
            }
        } else {
            float translationX = getWidth() * xFraction;
            setTranslationX(translationX);
        }
    }

    public float getXFraction() {
        return xFraction;
    }

    //============= Public Methods ==============//
    public void setYFraction(float yFraction) {
        this.yFraction = yFraction;

        // Height gets the same deferral with its own listener, so a pending X move and a pending Y
        // move do not block each other.
        if (getHeight() == 0) {
            if (preDrawListenerY == null) {
                preDrawListenerY = new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        getViewTreeObserver().removeOnPreDrawListener(preDrawListenerY);
                        setYFraction(SlidingXYLinearLayout.this.yFraction);
                        return true;
                    }
                };
                getViewTreeObserver().addOnPreDrawListener(preDrawListenerY);
            }
        } else {
            float translationY = getHeight() * yFraction;
            setTranslationY(translationY);
        }
    }

    public float getYFraction() {
        return yFraction;
    }
}
