/*
 * Lists the static betting card kinds with the string each one has on the wire, and maps those
 * strings back to constants.
 */
package com.amazon.pv.liveexplore;

import com.amazon.avod.util.json.NamedEnum;
import com.google.common.base.Preconditions;

public enum BettingStaticCardsType implements NamedEnum {
    ACC_LINK_SPIN("ACC_LINK_SPIN"),
    FIRST_USE("FIRST_USE"),
    MORE_BETS("MORE_BETS"),
    ACC_LINK_FAIL("ACC_LINK_FAIL"),
    WATCH_LIVE("WATCH_LIVE"),
    /**
     * The wire value "CAR_FOOTER" differs from the constant name, so lookups must use
     * "CAR_FOOTER".
     */
    CAROUSEL_FOOTER("CAR_FOOTER"),
    ACC_LINK_EXPIRED("ACC_LINK_EXPIRED"),
    GENERIC_ERR("GENERIC_ERR"),
    MY_BETS("MY_BETS"),
    ACC_LINK_SUCCESS("ACC_LINK_SUCCESS"),
    PLACE_BETS("PLACE_BETS"),
    ACC_NOT_LINK("ACC_NOT_LINK"),
    ACC_GENERIC_ERR("ACC_GENERIC_ERR"),
    WATCH_WITH_ODDS("WATCH_WITH_ODDS");

    private final String strValue;

    private BettingStaticCardsType(String s) {
        this.strValue = s;
    }

    @Override
    public String getValue() {
        return this.strValue;
    }

    /**
     * Scans values() in order and compares exactly, so case must match. It returns null when
     * nothing matches and throws NullPointerException for a null argument.
     */
    public static BettingStaticCardsType forValue(String value) {
        Preconditions.checkNotNull(value);

        for (BettingStaticCardsType e : values()) {
            if (e.strValue.equals(value)) {
                return e;
            }
        }

        return null;
    }
}
