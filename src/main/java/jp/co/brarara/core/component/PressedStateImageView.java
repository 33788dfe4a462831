package jp.co.brarara.core.component;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * A special style ImageView has support pressed state - a image has status on - hidden
 */
public class PressedStateImageView extends ImageView {

    /** Click listener set on the view */
    private OnClickListener mOnClickListener;

    /** The backup drawable of view before make view can display pressed state */
    private BitmapDrawable mBackupDrawable;

    /**
     * Constructor of control with init params
     *
     * @param context Context object
     */
    public PressedStateImageView(Context context) {
        // The first pass in the constructor does nothing, because no click listener exists yet.
        this(context, null, 0);
    }

    /**
     * Constructor of control with personal property which is defined in the xml
     *
     * @param context Context object
     * @param attrs   The personal property value in the xml
     */
    public PressedStateImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Constructor of control with personal property which is defined in the xml
     *
     * @param context  Context object
     * @param attrs    The personal property value in the xml
     * @param defStyle The attributes of current theme, Similar like style, layout
     */
    public PressedStateImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.initPressedStateDrawable();
    }

    /**
     * Set new image drawable from resources
     *
     * @param resId Resource id of image
     */
    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        this.initPressedStateDrawable();
    }

    /**
     * Set new image for view
     *
     * @param drawable A drawable object
     */
    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        this.initPressedStateDrawable();
    }

    /**
     * Set new click listener for the view
     *
     * @param l Click Listener
     */
    @Override
    public void setOnClickListener(OnClickListener l) {
        super.setOnClickListener(l);
        // The field is set before initPressedStateDrawable, which needs a listener before it wraps
        // the image.
        mOnClickListener = l;
        if (l == null) {
            removePressedStateDrawable();
        } else {
            this.initPressedStateDrawable();
        }
    }

    /**
     * Init the pressed state drawable
     */
    private void initPressedStateDrawable() {
        if (mOnClickListener != null && getDrawable() != null && getDrawable() instanceof BitmapDrawable
                && !(getDrawable() instanceof AlphaStateListBitmapDrawable)) {
            // The plain bitmap is kept so that removing the click listener can bring it back.
            mBackupDrawable = (BitmapDrawable) getDrawable();
            Bitmap image = mBackupDrawable.getBitmap();
            if (image != null) {
                // Create new state drawable and set as image of the view
                AlphaStateListBitmapDrawable newDrawable = new AlphaStateListBitmapDrawable(
                        getContext().getResources(), image);
                int[] states = {android.R.attr.state_pressed, android.R.attr.state_enabled};
                newDrawable.setState(states);
                // Calling super skips the override, which would otherwise run
                // initPressedStateDrawable again.
                super.setImageDrawable(newDrawable);
            }
        }
    }

    /**
     * Restore the normal image of view
     */
    private void removePressedStateDrawable() {
        if (getDrawable() != null && getDrawable() instanceof AlphaStateListBitmapDrawable) {
            if (mBackupDrawable != null) {
                super.setImageDrawable(mBackupDrawable);
                // Release resources
                mBackupDrawable = null;
            }
        }
    }
}
