/*
 * Supplies two shared TextView transformation methods: one shows text unchanged, and one shows it
 * in upper case for the view's current locale. Neither keeps state or reacts to focus changes.
 */
package com.amazon.avod.playbackclient.subtitle.views.util;

import android.graphics.Rect;
import android.text.method.TransformationMethod;
import android.view.View;

import java.util.Locale;

/**
 * Transformation methods that can be applied to TextViews.
 */
public class TransformationMethods {
    /**
     * Private, so the class only serves as a holder for the two constants.
     */
    private TransformationMethods() {
        //Left intentionally blank.
    }

    /**
     * Performs no text transformation.
     */
    public static final TransformationMethod NO_OP = new NoOpTransformationMethod();

    /**
     * Changes all characters in a TextView to uppercase.
     */
    public static final TransformationMethod ALL_CAPS = new AllCapsTransformationMethod();

    private static class NoOpTransformationMethod implements TransformationMethod {
        @Override
        public CharSequence getTransformation(final CharSequence charSequence, final View textView) {
            return charSequence;
        }

        @Override
        public void onFocusChanged(final View textView, final CharSequence charSequence, final boolean b, final int i, final Rect rect) { }
    }

    private static class AllCapsTransformationMethod implements TransformationMethod {
        @Override
        public CharSequence getTransformation(final CharSequence charSequence, final View textView) {
            // The locale is read from the view's configuration on each call, so casing follows the
            // device language; a Turkish locale, for example, turns "i" into a dotted capital I.
            // Calling toString drops any spans, so styled text comes back plain.
            final Locale locale = textView.getContext().getResources().getConfiguration().locale;
            return charSequence.toString().toUpperCase(locale);
        }

        @Override
        public void onFocusChanged(final View textView, final CharSequence charSequence, final boolean b, final int i, final Rect rect) { }
    }
}
