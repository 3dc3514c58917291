package com.amazon.av.clientdownloadservice;

import com.amazon.avod.util.json.NamedEnum;
import com.google.common.base.Preconditions;

/** 
 * Reason for Failure in downloading content 
 */
public enum RecordStatusReason implements NamedEnum {
    /**
     * Download limit reached for a specific player 
     */
    RENTAL_TITLE_DOWNLOAD_LIMIT_REACHED("RENTAL_TITLE_DOWNLOAD_LIMIT_REACHED"),
    /**
     * Download limit reached for a specific player 
     */
    TITLE_DOWNLOAD_LIMIT_REACHED("TITLE_DOWNLOAD_LIMIT_REACHED"),
    /**
     * ViewerId does not have rights to Download Title 
     */
    INSUFFICIENT_RIGHT("INSUFFICIENT_RIGHT"),
    /**
     * Download limit reached for a SVOD title 
     */
    SUBSCRIPTION_DOWNLOAD_LIMIT_REACHED("SUBSCRIPTION_DOWNLOAD_LIMIT_REACHED"),
    /**
     * Download failed because of failure in dependent VMS apis 
     */
    DEPENDENCY_FAILURE("DEPENDENCY_FAILURE"),
    /**
     * This is the catch-all reason. forValue does not map unrecognised strings to it; it returns
     * null for them.
     */
    UNKNOWN("UNKNOWN");

    private final String strValue;

    RecordStatusReason(final String strValue) {
        this.strValue = strValue;
    }

    @Override
    public String getValue() {
        return strValue;
    }
    
    /**
     * Exact, case-sensitive lookup. A null argument throws NullPointerException, and any string
     * that matches no constant, including lowercase forms, returns null.
     */
    public static RecordStatusReason forValue(final String v) {
        Preconditions.checkNotNull(v);
        for (final RecordStatusReason e : values()) {
            if (e.strValue.equals(v)) {
                return e;
            }
        }
        return null;
    }
}
