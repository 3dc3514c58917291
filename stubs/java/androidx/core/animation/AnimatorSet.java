// Stand-in for androidx.core:core-animation, not served by Maven Central: runs on the platform's
// android.animation classes.
package androidx.core.animation;

public final class AnimatorSet extends Animator {
    private final android.animation.AnimatorSet set = new android.animation.AnimatorSet();

    public void playTogether(Animator... items) {
        android.animation.Animator[] platform = new android.animation.Animator[items.length];
        for (int i = 0; i < items.length; i++) {
            platform[i] = items[i].platform();
        }
        set.playTogether(platform);
    }

    @Override
    android.animation.Animator platform() {
        return set;
    }

    @Override
    public AnimatorSet setDuration(long duration) {
        set.setDuration(duration);
        return this;
    }
}
