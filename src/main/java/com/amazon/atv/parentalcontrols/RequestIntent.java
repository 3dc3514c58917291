/*
 * Enumerates the intents a parental controls request can carry, each paired with the string
 * returned by getValue and matched back to a constant by forValue.
 */
package com.amazon.atv.parentalcontrols;

import com.amazon.avod.util.json.NamedEnum;
import com.google.common.base.Preconditions;

/**
 * The intent behind a parental controls request.
 */
public enum RequestIntent implements NamedEnum  {
    DETAILS_PAGE_DECORATION("details_page_decoration"),
    PLAYBACK("playback"),
    PURCHASE("purchase");

    private final String strValue;

    private RequestIntent(String strValue) {
        this.strValue = strValue;
    }

    @Override
    public String getValue() {
        return strValue;
    }

    /**
     * Linear, case-sensitive scan: forValue("playback") returns PLAYBACK, an unknown string such
     * as "Playback" returns null, and a null argument throws NullPointerException.
     */
    public static RequestIntent forValue(String str) {
        Preconditions.checkNotNull(str);
        for (RequestIntent elem : RequestIntent.values()) {
            if (elem.strValue.equals(str)) {
                return elem;
            }
        }
        return null;
    }
}
