package com.amazon.atv.discovery;

import com.amazon.avod.util.json.NamedEnum;
import com.google.common.base.Preconditions;

/**
 * Event kinds whose wire strings are camelCase, unlike the upper-case constant names.
 */
public enum EventType implements NamedEnum {
    /**
     * User has changed their current territory.
     */
    CURRENTTERRITORY("currentTerritory"),
    /**
     * User has changed their record territory.
     */
    RECORDTERRITORY("recordTerritory"),
    /**
     * User has watchlist change event.
     */
    WATCHLIST("watchlist"),
    /**
     * User has change to parental control settings.
     */
    PARENTALCONTROL("parentalControl"),
    /**
     * User has a change to subscriptions.
     */
    SUBSCRIPTION("subscription"),
    /**
     * User has download related changes.
     */
    DOWNLOAD("download"),
    /**
     * User has changed marketplace.
     */
    MARKETPLACE("marketplace"),
    /**
     * User has changed preferred language.
     */
    PREFERREDLANGUAGECHANGE("preferredLanguageChange"),
    /**
     * User has ownership related changes.
     */
    OWNERSHIP("ownership"),
    /**
     * User playback related changes.
     */
    PLAYBACK("playback"),
    /**
     * User list remove event.
     */
    LISTREMOVE("listRemove");
    private final String strValue;
    EventType(final String strValue) {
        this.strValue = strValue;
    }
    @Override
    public String getValue() {
        return this.strValue;
    }
    /**
     * Use this rather than valueOf. For example, "currentTerritory" maps to CURRENTTERRITORY,
     * while valueOf("currentTerritory") throws IllegalArgumentException. Returns null for unknown
     * strings; a null argument throws NullPointerException.
     */
    public static EventType forValue(final String strValue) {
        Preconditions.checkNotNull(strValue);
        for (final EventType enumVal : values()) {
            if (enumVal.strValue.equals(strValue)) {
                return enumVal;
            }
        }
        return null;
    }
}
