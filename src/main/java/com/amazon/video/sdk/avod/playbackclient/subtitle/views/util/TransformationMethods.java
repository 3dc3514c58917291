/*
 * Provides two shared, stateless TransformationMethod instances for subtitle text: NO_OP returns
 * the text unchanged and ALL_CAPS upper-cases it using the view's locale. Both ignore focus
 * changes.
 */
package com.amazon.video.sdk.avod.playbackclient.subtitle.views.util;

import android.graphics.Rect;
import android.text.method.TransformationMethod;
import android.view.View;

import java.util.Locale;

public class TransformationMethods {
    public static final TransformationMethod NO_OP = new NoOpTransformationMethod();
    public static final TransformationMethod ALL_CAPS = new AllCapsTransformationMethod();

    /**
     * Private constructor, so this class only holds the constants.
     */
    private TransformationMethods() { }

    private static class NoOpTransformationMethod implements TransformationMethod {
        @Override
        public CharSequence getTransformation(final CharSequence source, final View view) {
            return source;
        }

        @Override
        public void onFocusChanged(final View view, final CharSequence sourceText, final boolean focused, final int direction, final Rect previouslyFocusedRect) {
            // No operation
        }
    }

    private static class AllCapsTransformationMethod implements TransformationMethod {
        @Override
        public CharSequence getTransformation(final CharSequence source, final View view) {
            // The locale comes from the view's current resource configuration, so casing follows
            // the device language; e.g. under Turkish, "i" becomes dotted "İ".
            final Locale locale = view.getContext().getResources().getConfiguration().locale;
            // Returns a plain String, so any spans on the source text are dropped.
            return source.toString().toUpperCase(locale);
        }

        @Override
        public void onFocusChanged(final View view, final CharSequence sourceText, final boolean focused, final int direction, final Rect previouslyFocusedRect) {
            // No operation
        }
    }
}
