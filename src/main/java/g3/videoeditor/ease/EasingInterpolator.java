/*
 * Adapts an Ease to Android's Interpolator by mapping each progress value through EasingProvider
 * for the stored easing.
 */
package g3.videoeditor.ease;

import android.view.animation.Interpolator;

public class EasingInterpolator implements Interpolator {
    private final Ease ease;

    public EasingInterpolator(Ease ease) {
        this.ease = ease;
    }

    @Override
    public float getInterpolation(float input) {
        return EasingProvider.get(ease, input);
    }

    public Ease getEase() {
        return ease;
    }
}
