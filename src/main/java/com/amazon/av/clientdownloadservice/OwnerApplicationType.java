/*
 * Lists the owner applications a download can belong to, each carrying the string written to and
 * read from JSON, which here equals the constant's name. forValue scans every constant for an
 * exact, case-sensitive match. It returns null when none matches and throws NullPointerException
 * on a null argument.
 */
package com.amazon.av.clientdownloadservice;

import com.amazon.avod.util.json.NamedEnum;
import com.google.common.base.Preconditions;

public enum OwnerApplicationType implements NamedEnum {
    PVVR_ANDROID("PVVR_ANDROID"),
    DEFAULT_ANDROID("DEFAULT_ANDROID"),
    DEFAULT_IOS("DEFAULT_IOS"),
    KFT_ANDROID("KFT_ANDROID"),
    WINDOWS_APP("WINDOWS_APP"),
    FTV_ANDROID("FTV_ANDROID"),
    MACOS_APP("MACOS_APP"),
    READY_NOW_ANDROID("READY_NOW_ANDROID"),
    UNKNOWN_ANDROID("UNKNOWN_ANDROID");

    private final String strValue;

    OwnerApplicationType(final String strValue) {
        this.strValue = strValue;
    }

    @Override
    public String getValue() {
        return strValue;
    }
    
    public static OwnerApplicationType forValue(final String v) {
        Preconditions.checkNotNull(v);
        for (final OwnerApplicationType e : values()) {
            if (e.strValue.equals(v)) {
                return e;
            }
        }
        return null;
    }
}
