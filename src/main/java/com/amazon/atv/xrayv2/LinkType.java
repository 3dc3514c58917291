package com.amazon.atv.xrayv2;

import com.amazon.avod.util.json.NamedEnum;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Enum for link types.
 */
@SuppressWarnings("serial")
public enum LinkType implements NamedEnum {
	/**
	 * Wire strings are camelCase and differ from the constant names: EXTERNALLINK is
	 * "externalLink" and CLIENT_SEARCH_INPUT is "clientSearchInput". getValue and forValue give
	 * the wire form; name() and valueOf do not round-trip with it.
	 */
	BROWSE("browse"),
	SETTINGS("settings"),
	EXTERNALLINK("externalLink"),
	YVL("yvl"),
	EXTERNALAPP("externalApp"),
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

    /**
     * @param s Value of the enum as a string.
     */
    private LinkType(@Nonnull final String s) {
        strValue = s;
    }

    /**
     * @return Returns Value of the enum as a string.
     */
    @Nonnull
    @Override
    public String getValue() {
        return strValue;
    }

    /**
     * @param s Value of the enum.
     * @return Returns the enum for the given string, or null if none matches.
     */
    @Nullable
    public static LinkType forValue(@Nonnull final String s) {
        // Reject null explicitly before matching.
        Preconditions.checkNotNull(s);
        
        // The match is exact and case-sensitive. forValue("externalLink") returns EXTERNALLINK,
        // while forValue("EXTERNALLINK") returns null.
        for (final LinkType e : LinkType.values()) {
            if (e.strValue.equals(s)) {
                return e;
            }
        }
            
        return null;
    }
}
