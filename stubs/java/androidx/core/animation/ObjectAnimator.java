// Stand-in for androidx.core:core-animation, not served by Maven Central: runs on the platform's
// android.animation classes.
package androidx.core.animation;

public final class ObjectAnimator extends Animator {
    private final android.animation.ObjectAnimator animator;

    private ObjectAnimator(android.animation.ObjectAnimator animator) {
        this.animator = animator;
    }

    public static ObjectAnimator ofFloat(Object target, String propertyName, float... values) {
        return new ObjectAnimator(android.animation.ObjectAnimator.ofFloat(target, propertyName, values));
    }

    @Override
    android.animation.Animator platform() {
        return animator;
    }

    @Override
    public ObjectAnimator setDuration(long duration) {
        animator.setDuration(duration);
        return this;
    }
}
