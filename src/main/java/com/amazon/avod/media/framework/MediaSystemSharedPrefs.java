/*
 * Stores string values in one private SharedPreferences file, shared through a single lazily
 * created instance. initialize() must run before readFromPrefs() or writeToPrefs(), which
 * otherwise throw IllegalStateException. Reads and writes are synchronized on the instance.
 */
package com.amazon.avod.media.framework;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class MediaSystemSharedPrefs {

    public static final String MEDIA_SYSTEM_PREFS_NAME = "MediaSystemSharedPrefs";

    //Various encode decode evaluations
    public static final String AUTO_EVAL_CANARY_EVALUATION = "AutoEvalCanaryEvaluation";
    public static final String ENCODE_DECODE_EVALUATION = "EncodeDecodeEvaluation";

    //Various status
    public static final String STATUS_PASS = "PASS";
    public static final String STATUS_FAIL = "FAIL";

    private SharedPreferences mSharedPreferences;

    private MediaSystemSharedPrefs() { }

    @Nonnull
    public static MediaSystemSharedPrefs getInstance() { return SingletonHolder.INSTANCE; }

    /**
     * Has no once-only guard, so a later call reopens the same named file and replaces the stored
     * reference.
     */
    public void initialize(@Nonnull final Context context) {
        Preconditions.checkNotNull(context, "context");
        mSharedPreferences = Preconditions.checkNotNull(context.getSharedPreferences(
                MEDIA_SYSTEM_PREFS_NAME, Context.MODE_PRIVATE), "sharedPreferences");
    }

    @Nullable
    public synchronized String readFromPrefs(@Nonnull final String key) {
        Preconditions.checkState(mSharedPreferences != null, "Cannot call readFromPrefs() until initialize() is called.");
        Preconditions.checkNotNull(key, "key");
        // Returns null when the key has never been written.
        return mSharedPreferences.getString(key, null);
    }

    public synchronized void writeToPrefs(@Nonnull final String key, @Nonnull final String value) {
        Preconditions.checkState(mSharedPreferences != null, "Cannot call writeToPrefs() until initialize() is called.");
        Preconditions.checkNotNull(key, "key");
        Preconditions.checkNotNull(value, "value");

        final SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putString(key, value);
        // apply() updates the in-memory values at once and writes them to disk in the background,
        // so a following read sees the new value but a failed disk write is not reported.
        editor.apply();
    }

    static class SingletonHolder {
        private static final MediaSystemSharedPrefs INSTANCE = new MediaSystemSharedPrefs();
    }
}
