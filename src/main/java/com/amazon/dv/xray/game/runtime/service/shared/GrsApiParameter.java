/*
 * Lists the request parameter names, each a camelCase string distinct from its constant name;
 * getValue returns the string and forValue maps it back to the constant.
 */
package com.amazon.dv.xray.game.runtime.service.shared;

import com.amazon.avod.util.json.NamedEnum;
import com.google.common.base.Preconditions;

public enum GrsApiParameter implements NamedEnum {
    LOCALE("locale"),
    QUESTION_ID("questionId"),
    SELECTED_OPTION_ID("selectedOptionId");

    private final String strValue;

    private GrsApiParameter(final String strValue) {
        this.strValue = strValue;
    }

    @Override
    public String getValue() {
        return this.strValue;
    }

    /**
     * Matching is on the camelCase string: "questionId" returns QUESTION_ID, but "QUESTION_ID"
     * returns null.
     */
    public static GrsApiParameter forValue(final String strValue) {
        Preconditions.checkNotNull(strValue);
        for (final GrsApiParameter value : GrsApiParameter.values()) {
            if (value.strValue.equals(strValue)) {
                return value;
            }
        }
        return null;
    }
}
