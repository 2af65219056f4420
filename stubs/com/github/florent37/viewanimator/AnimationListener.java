// Stand-in for com.github.florent37.viewanimator.AnimationListener (ViewAnimator, not served).
package com.github.florent37.viewanimator;

public class AnimationListener {
    public interface Start {
        void onStart();
    }

    public interface Stop {
        void onStop();
    }
}
