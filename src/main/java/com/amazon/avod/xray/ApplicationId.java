package com.amazon.avod.xray;

import com.amazon.avod.util.json.NamedEnum;
import com.google.common.base.Preconditions;

/**
 * The source app where information about X-Ray content will be found.
 */
public enum ApplicationId implements NamedEnum {
    /**
     * Amazon retail detail page
     */
    MSHOP("mShop"),
    /**
     * Amazon Music
     */
    MUSIC("mp3"),
    /**
     * Web
     */
    WEB("www");

    /**
     * The wire string, which differs from the constant's name.
     */
    private final String strValue;

    private ApplicationId(String strValue) {
        this.strValue = strValue;
    }

    @Override
    public String getValue() {
        return strValue;
    }

    /**
     * Case-sensitive lookup over all constants. Returns null for an unknown string and throws on
     * null input.
     */
    public static ApplicationId forValue(final String strValue) {
        Preconditions.checkNotNull(strValue);
        for(ApplicationId current : values()) {
            if(current.strValue.equals(strValue)) {
                return current;
            }
        }
        return null;
    }
}
