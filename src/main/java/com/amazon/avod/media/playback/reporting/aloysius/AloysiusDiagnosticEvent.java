/*
 * Holds one diagnostic label, value and state for the media event queue, cutting long text in the
 * constructor so no stored label exceeds 60 characters and no value exceeds 200. The nested
 * Builder collects the three parts, rejecting nulls in each setter, and passes them to the
 * constructor.
 */
package com.amazon.avod.media.playback.reporting.aloysius;

import com.amazon.avod.media.events.model.MediaEvent;
import com.amazon.avod.qos.reporter.AloysiusDiagnosticsState;
import com.amazon.avod.util.PlayerDLog;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

/**
 * This class representing a single {@link AloysiusDiagnosticEvent}.
 **/
public class AloysiusDiagnosticEvent implements MediaEvent {
    public static final int DIAGNOSTICS_LABEL_LENGTH = 60;
    public static final int DIAGNOSTICS_VALUE_LENGTH = 200;
    private final String mValue;
    private final String mLabel;
    private final AloysiusDiagnosticsState mState;

    public AloysiusDiagnosticEvent(@Nonnull final String label,
                                   @Nonnull final String value,
                                   @Nonnull final AloysiusDiagnosticsState state) {
        // A null label or value fails with a NullPointerException whose message is the field name,
        // which is also what happens when build() runs before that setter.
        mValue = getCheckedFieldText(value, "value", DIAGNOSTICS_VALUE_LENGTH);
        mLabel = getCheckedFieldText(label, "label", DIAGNOSTICS_LABEL_LENGTH);
        mState = Preconditions.checkNotNull(state, "state");
    }

    public String getValue() {
        return mValue;
    }

    public String getLabel() {
        return mLabel;
    }

    public AloysiusDiagnosticsState getState() {
        return mState;
    }

    /**
     * Text longer than the limit keeps its first fieldLength - 3 characters plus "...", so the
     * result is exactly fieldLength long. A 250-character value becomes 197 characters plus "...",
     * 200 in total; text exactly at the limit is kept whole.
     */
    private String getCheckedFieldText(@Nonnull final String text, @Nonnull final String fieldName, final int fieldLength) {
        Preconditions.checkNotNull(fieldName, "fieldName");
        Preconditions.checkNotNull(text, fieldName);
        if (text.length() > fieldLength) {
            PlayerDLog.devf("Diagnostic event %s field is greater than allowed %d characters, truncate the text", fieldName, fieldLength);
            return text.substring(0, fieldLength - 3) + "...";
        }

        return text;
    }

    @Nonnull
    @Override
    public MediaEventType getMediaEventType() {
        return MediaEventType.Diagnostic;
    }

    public static class Builder {
        private String mValue, mLabel;
        private AloysiusDiagnosticsState mState;

        public Builder diagValue(@Nonnull final String value) {
            Preconditions.checkNotNull(value, "value");
            mValue = value;
            return this;
        }

        public Builder diagLabel(@Nonnull final String label) {
            Preconditions.checkNotNull(label, "label");
            mLabel = label;
            return this;
        }

        public Builder diagState(@Nonnull final AloysiusDiagnosticsState state) {
            Preconditions.checkNotNull(state, "state");
            mState = state;
            return this;
        }

        @Nonnull
        public AloysiusDiagnosticEvent build() {
            // Label goes first to match the constructor's order, and any field never set is null
            // and fails there.
            return new AloysiusDiagnosticEvent(mLabel, mValue, mState);
        }
    }
}
