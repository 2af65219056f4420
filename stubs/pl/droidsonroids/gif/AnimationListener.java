// Stand-in for pl.droidsonroids.gif.AnimationListener (android-gif-drawable; the served one
// needs its native library, which cannot load here): told when a loop of the animation ends.
package pl.droidsonroids.gif;

public interface AnimationListener {
    void onAnimationCompleted(int loopNumber);
}
