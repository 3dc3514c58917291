package com.amazon.pvsonaractionservice;

import com.amazon.avod.util.json.NamedEnum;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Specifies a Customer Feedback which can be submitted for troubleshoot or Alexa action
 */
public enum CustomerFeedbackOptions implements NamedEnum {
    /**
     * getValue returns the text in parentheses, not the constant name, and forValue matches only
     * that text. For example, forValue("Solved") gives SOLVED, while forValue("SOLVED") gives
     * null.
     */
    NOT_APPLICABLE("Not applicable"),
    NEEDED_MORE_HELP("Needed more help"),
    SOLVED("Solved"),
    DID_NOT_WORK("Did not work"),
    DID_NOT_UNDERSTAND("Did not understand");

    private final String strValue;

    private CustomerFeedbackOptions(@Nonnull final String strValue) {
        this.strValue = strValue;
    }

    @Override
    @Nonnull
    public String getValue() {
        return strValue;
    }

    /**
     * Returns the option whose string value matches the given one, or null if none does.
     */
    @Nullable
    public static CustomerFeedbackOptions forValue(@Nonnull final String value) {
        // A null argument throws NullPointerException. A string with no exact, case-sensitive
        // match returns null, so callers must check the result.
        Preconditions.checkNotNull(value);
        for (CustomerFeedbackOptions item : CustomerFeedbackOptions.values()) {
            if (item.strValue.equals(value)) {
                return item;
            }
        }
        return null;
    }

}
