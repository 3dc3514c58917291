/*
 * Lists link kinds, each paired with the exact camelCase string used in JSON, and maps such a
 * string back to its constant.
 */
package com.amazon.atv.discovery;

import com.amazon.avod.util.json.NamedEnum;
import com.google.common.base.Preconditions;

public enum LinkType implements NamedEnum {
    BROWSE("browse"),
    SETTINGS("settings"),
    EXTERNALLINK("externalLink"),
    YVL("yvl"),
    EXTERNALAPP("externalApp"),
    LIVE("live"),
    SIGNUP("signup"),
    ENTITY("entity"),
    INAPPLINK("inAppLink"),
    SHOWCASE("showcase"),
    LANDING("landing"),
    INAPPMESSAGE("inAppMessage"),
    REGISTRATION("registration"),
    XRAY("xray"),
    NONE("none"),
    DOWNLOADS("downloads"),
    HELP("help"),
    RECENTLYWATCHED("recentlyWatched"),
    SEARCH("search"),
    WATCHLIST("watchlist"),
    PRIMESIGNUP("primeSignup"),
    DEREGISTRATION("deregistration"),
    DETAIL("detail"),
    CLIENT_SEARCH_INPUT("clientSearchInput"),
    ZOOM_IN("zoomIn"),
    PLAYER("player"),
    HOME("home");
    
    private final String strValue;

    private LinkType(String strValue) {
        this.strValue = strValue;
    }

    public String getValue() {
        return this.strValue;
    }

    /**
     * Scans every constant in declaration order and compares case-sensitively, so "Browse" matches
     * nothing and the method returns null; a null argument throws before the scan starts.
     */
    public static LinkType forValue(String str) {
        Preconditions.checkNotNull(str);
        for (LinkType linkType : values()) {
            if (linkType.strValue.equals(str)) {
                return linkType;
            }
        }
        return null;
    }
}
