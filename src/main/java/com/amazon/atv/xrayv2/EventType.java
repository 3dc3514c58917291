package com.amazon.atv.xrayv2;

import com.amazon.avod.util.json.NamedEnum;
import com.google.common.base.Preconditions;

/** Enumeration of potential event types. */
public enum EventType implements NamedEnum {

    /** Indicates that current territory has changed. */
    CURRENTTERRITORY("currentTerritory"),
    /** Indicates a record territory event. */
    RECORDTERRITORY("recordTerritory"),
    /** Indicates that watchlist has changed. */
    WATCHLIST("watchlist"),
    /** Indicates that parental control has changed. */
    PARENTALCONTROL("parentalControl"),
    /** Indicates that subscription has changed. */
    SUBSCRIPTION("subscription"),
    /** Indicates that download has changed. */
    DOWNLOAD("download"),
    /** Indicates that marketplace has changed. */
    MARKETPLACE("marketplace"),
    /** Indicates that preferred language has changed. */
    PREFERREDLANGUAGECHANGE("preferredLanguageChange"),
    /** Indicates that ownership has changed. */
    OWNERSHIP("ownership"),
    /** Indicates a playback event. */
    PLAYBACK("playback"),
    /** Indicates that an item was removed from a list. */
    LISTREMOVE("listRemove");

    private final String strValue;

    /**
     * strValue is the wire string, which can differ from the constant name.
     */
    private EventType(final String strValue) {
        this.strValue = strValue;
    }

    /** Get the string value for this enum. */
    public String getValue() {
        return this.strValue;
    }

    /**
     * Creates a new {@code EventType} from a string representation, or returns null if the string cannot be matched to a
     * defined {@code EventType}.
     *
     * @throws NullPointerException if the argument is null.
     */
    public static EventType forValue(final String value) {
        // The match is exact and case-sensitive on the wire string. forValue("listRemove") gives
        // LISTREMOVE, while forValue("LISTREMOVE") or any unknown string gives null, so callers
        // must handle null.
        Preconditions.checkNotNull(value);
        for (final EventType i : EventType.values()) {
            if (i.strValue.equals(value)) {
                return i;
            }
        }
        return null;
    }
}
