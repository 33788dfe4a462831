/*
 * RelativeLayout counterpart of SlidingXYLinearLayout: its translation is given as a fraction of
 * its own size, so -1 on a 300-pixel-tall view moves it 300 pixels up. A fraction set before
 * layout, while width or height is zero, is stored and applied by a single pre-draw listener per
 * axis. The getters report the stored fraction rather than the current translation.
 */
package jp.co.brarara.core.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

public class SlidingXYRelativeLayout extends RelativeLayout {
    private float xFraction = 0;
    private float yFraction = 0;

    private ViewTreeObserver.OnPreDrawListener preDrawListenerX = null;
    private ViewTreeObserver.OnPreDrawListener preDrawListenerY = null;

    public SlidingXYRelativeLayout(Context context) {
        super(context);
    }

    public SlidingXYRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SlidingXYRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    //============= Public Methods ==============//
    public void setXFraction(float xFraction) {
        this.xFraction = xFraction;

        // Multiplying by a zero width would always give zero, so applying the fraction is
        // postponed until drawing.
        if (getWidth() == 0) {
            // This field is never set back to null, so at most one listener is ever added for X; a
            // second early call only replaces the stored fraction.
            if (preDrawListenerX == null) {
                preDrawListenerX = new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        // Self-removal comes first so the listener fires once; calling the setter
                        // again uses whatever fraction was stored last.
                        getViewTreeObserver().removeOnPreDrawListener(preDrawListenerX);
                        setXFraction(SlidingXYRelativeLayout.this.xFraction);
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

        // The Y axis is deferred independently with its own listener and height.
        if (getHeight() == 0) {
            if (preDrawListenerY == null) {
                preDrawListenerY = new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        getViewTreeObserver().removeOnPreDrawListener(preDrawListenerY);
                        setYFraction(SlidingXYRelativeLayout.this.yFraction);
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
