/*
 * Stand-in for the SlidingLayer view library (not served by Maven Central): a layer over the
 * screen that is opened and closed by the app and tells its listener. It starts closed (gone);
 * it doesn't slide or animate, and sliding by touch is not offered.
 */
package com.wunderlist.slidinglayer;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class SlidingLayer extends FrameLayout {

    /**
     * Told as the layer opens and closes
     */
    public interface OnInteractListener {
        void onOpen();

        /**
         * Never called here, because this layer has no preview state, unlike the library's.
         */
        void onShowPreview();

        void onClose();

        void onOpened();

        void onPreviewShowed();

        void onClosed();
    }

    private OnInteractListener mOnInteractListener;
    private boolean mIsOpened = false;

    public SlidingLayer(Context context) {
        this(context, null);
    }

    public SlidingLayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setVisibility(GONE);
    }

    public void setOnInteractListener(OnInteractListener listener) {
        mOnInteractListener = listener;
    }

    /**
     * Sliding by touch is not offered, so there is nothing to turn on or off
     */
    public void setSlidingEnabled(boolean enabled) {
    }

    public boolean isOpened() {
        return mIsOpened;
    }

    public void openLayer(boolean smoothAnimation) {
        if (mIsOpened) {
            return;
        }
        if (mOnInteractListener != null) {
            mOnInteractListener.onOpen();
        }
        mIsOpened = true;
        setVisibility(VISIBLE);
        bringToFront();
        if (mOnInteractListener != null) {
            mOnInteractListener.onOpened();
        }
    }

    public void closeLayer(boolean smoothAnimation) {
        if (!mIsOpened) {
            return;
        }
        if (mOnInteractListener != null) {
            mOnInteractListener.onClose();
        }
        mIsOpened = false;
        setVisibility(GONE);
        if (mOnInteractListener != null) {
            mOnInteractListener.onClosed();
        }
    }
}
