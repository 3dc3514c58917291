// Stand-in for androidx.core:core-animation, not served by Maven Central: runs on the platform's
// android.animation classes.
package androidx.core.animation;

public abstract class Animator {
    abstract android.animation.Animator platform();

    public long getDuration() {
        return platform().getDuration();
    }

    public Animator setDuration(long duration) {
        platform().setDuration(duration);
        return this;
    }

    public void start() {
        platform().start();
    }

    public void cancel() {
        platform().cancel();
    }

    public boolean isRunning() {
        return platform().isRunning();
    }
}
