package jp.co.brarara.core.util;

import android.content.Context;
import android.util.SparseArray;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

/**
 * Keeps animations loaded from resources, so each is inflated once
 */
public final class AnimationCacher {

    private static final SparseArray<Animation> sAnimations = new SparseArray<>();

    private AnimationCacher() {
    }

    /**
     * @return the animation of the resource, loaded on first use
     */
    public static synchronized Animation getAnimation(Context context, int animationId) {
        // Animations are keyed by resource id, and every caller gets the same instance, so they
        // share its state.
        Animation animation = sAnimations.get(animationId);
        if (animation == null) {
            // The context is used only on the first load of each id.
            animation = AnimationUtils.loadAnimation(context, animationId);
            sAnimations.put(animationId, animation);
        }
        return animation;
    }

    /**
     * Releases every cached animation
     */
    public static synchronized void cleanUp() {
        // Later calls load the animations again.
        sAnimations.clear();
    }
}
