/*
 * Shows and hides views with animations. Each show or hide helper starts an animation loaded from
 * resources and then sets the visibility through ViewUtils, and any exception is logged and
 * swallowed. Show helpers act only when the view is not VISIBLE, and hide helpers only when it is
 * not GONE, so repeating a call does not replay the animation. The visibility flag changes right
 * after startAnimation, not when the animation finishes. zoomOut and shake build their animations
 * in code and leave follow-up work to the caller's listener.
 */
package jp.co.brarara.livytalksmof.util;

import android.content.Context;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;

import jp.co.brarara.core.util.LogUtils;
import jp.co.brarara.livytalksmof.R;

public class ViewAnimationUtils {

    private static final String TAG = ViewAnimationUtils.class.getSimpleName();

    /**
     * An INVISIBLE view also passes the check, so it is faded in and made VISIBLE. A null target
     * is ignored.
     */
    public static void fadeIn(Context context, View target) {
        if ((target != null) && (target.getVisibility() != View.VISIBLE)) {
            try {
                Animation fadeInAnim = AnimationUtils.loadAnimation(context, R.anim.fade_in);
                target.startAnimation(fadeInAnim);
                ViewUtils.makeViewVisibility(target);
            } catch (Exception ex) {
                LogUtils.error(TAG, ex.toString());
            }
        }
    }

    public static void fadeOut(Context context, View target) {
        // Runs for VISIBLE and INVISIBLE views alike, and both end as GONE, which also removes the
        // view from layout.
        if ((target != null) && (target.getVisibility() != View.GONE)) {
            try {
                Animation fadeOutAnim = AnimationUtils.loadAnimation(context, R.anim.fade_out);
                target.startAnimation(fadeOutAnim);
                ViewUtils.makeViewGone(target);
            } catch (Exception ex) {
                LogUtils.error(TAG, ex.toString());
            }
        }
    }

    /**
     * The direction and motion come entirely from the slide_up_show resource. The code only pairs
     * it with making the view visible.
     */
    public static void slideUpShow(Context context, View target) {
        if ((target != null) && (target.getVisibility() != View.VISIBLE)) {
            try {
                Animation slideUpAnim = AnimationUtils.loadAnimation(context, R.anim.slide_up_show);
                target.startAnimation(slideUpAnim);
                ViewUtils.makeViewVisibility(target);
            } catch (Exception ex) {
                LogUtils.error(TAG, ex.toString());
            }
        }
    }

    /**
     * Uses the same guard as fadeOut: a view already GONE is left untouched, and no animation
     * starts.
     */
    public static void slideUpHide(Context context, View target) {
        if ((target != null) && (target.getVisibility() != View.GONE)) {
            try {
                Animation slideUpAnim = AnimationUtils.loadAnimation(context, R.anim.slide_up_hide);
                target.startAnimation(slideUpAnim);
                ViewUtils.makeViewGone(target);
            } catch (Exception ex) {
                LogUtils.error(TAG, ex.toString());
            }
        }
    }

    /**
     * Mirrors slideUpShow with the slide_down_show resource.
     */
    public static void slideDownShow(Context context, View target) {
        if ((target != null) && (target.getVisibility() != View.VISIBLE)) {
            try {
                Animation slideDownAnim = AnimationUtils.loadAnimation(context, R.anim.slide_down_show);
                target.startAnimation(slideDownAnim);
                ViewUtils.makeViewVisibility(target);
            } catch (Exception ex) {
                LogUtils.error(TAG, ex.toString());
            }
        }
    }

    /**
     * Mirrors slideUpHide with the slide_down_hide resource. Exceptions are logged, so a failed
     * load leaves the visibility unchanged.
     */
    public static void slideDownHide(Context context, View target) {
        if ((target != null) && (target.getVisibility() != View.GONE)) {
            try {
                Animation slideDownAnim = AnimationUtils.loadAnimation(context, R.anim.slide_down_hide);
                target.startAnimation(slideDownAnim);
                ViewUtils.makeViewGone(target);
            } catch (Exception ex) {
                LogUtils.error(TAG, ex.toString());
            }
        }
    }

    /**
     * Fades the view from opaque to transparent while scaling it from 1x to 1.5x about its centre.
     * The AnimationSet is built with a shared interpolator, and the duration set on it applies to
     * both children. Nothing here changes visibility or fill settings, so anything done once the
     * animation ends is left to the listener.
     */
    public static void zoomOut(View view, long duration, Animation.AnimationListener listener) {
        AnimationSet as = new AnimationSet(true);
        Animation alphaAnim = new AlphaAnimation(1, 0);
        Animation zoomOut = new ScaleAnimation(1, 1.5f, 1, 1.5f, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        as.addAnimation(alphaAnim);
        as.addAnimation(zoomOut);
        as.setDuration(duration);
        as.setAnimationListener(listener);
        view.startAnimation(as);
    }

    /**
     * Rocks the view about its centre between the two angles at constant speed. REVERSE makes each
     * repeat swing back, and a repeatCount of 3 gives four swings in total, lasting 4 x duration.
     */
    public static void shake(View view, float fromDegrees, float toDegrees, long duration, int repeatCount, Animation.AnimationListener listener) {

        RotateAnimation anim = new RotateAnimation(fromDegrees, toDegrees, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        anim.setInterpolator(new LinearInterpolator());
        anim.setRepeatCount(repeatCount);
        anim.setRepeatMode(Animation.REVERSE);
        anim.setDuration(duration);
        anim.setAnimationListener(listener);
        view.startAnimation(anim);

    }
}
