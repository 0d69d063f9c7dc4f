/*
 * Animation listener base where subclasses supply only the end callback; start and repeat do
 * nothing.
 */
package app.render;

import android.view.animation.Animation;

public abstract class SimpleAnimationListener implements Animation.AnimationListener {
    public abstract void onAnimationEnd(Animation animation);

    public void onAnimationRepeat(Animation animation) {
    }

    public void onAnimationStart(Animation animation) {
    }
}
