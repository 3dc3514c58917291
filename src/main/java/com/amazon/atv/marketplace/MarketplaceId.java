/*
 * Maps each marketplace constant to a fixed identifier string, returned by getValue. forValue
 * turns an identifier back into its constant.
 */
package com.amazon.atv.marketplace;

import com.amazon.avod.util.json.NamedEnum;
import com.google.common.base.Preconditions;

public enum MarketplaceId implements NamedEnum {
    DE("A1PA6795UKMFR9"),
    BE_DEVO("A1YFOMBPFBRY22"),
    BE("AMEN7PMS3EDWL"),
    JP("A1VC38T7YXB528"),
    TR_DEVO("A3CQBQD3RGPJR8"),
    MX_DEVO("A3P3J5A7D2ZVXI"),
    ROW_FE("A15PK738MTQHSO"),
    FR("A13V1IB3VIYZZH"),
    SA("A17E79C6D8DWNP"),
    IN_DEVO("A2XZLSVIQ0F4JT"),
    BR("A2Q3Y263D00KWC"),
    SE("A2NODRKZP88ZB9"),
    SG("A19VAU5U5O7RUS"),
    ROW_EU_DEVO("A1D7Z662KHSYZY"),
    IT_DEVO("A3HOBANJMCMD83"),
    UK("A1F83G8C2ARO7P"),
    CA("A2EUQ1WTGCTBG2"),
    US("ATVPDKIKX0DER"),
    PL_DEVO("AKY4K4WKH21YQ"),
    ES_DEVO("AJZF8LZ1EJVJN"),
    SA_DEVO("A1MQPSGJ6U9Q54"),
    SG_DEVO("A1DQ6JV7I20JSG"),
    AE("A2VIGQ35RCS4UG"),
    IN("A21TJRUUN4KGV"),
    ROE("A3K6Y4MI8GDYMT"),
    ROW_NA_DEVO("A3U49GLEJ1PS4Y"),
    BR_DEVO("AZXD3QD5B39HD"),
    NL_DEVO("A1M3WC0SJ3A38T"),
    IT("APJ6JRA9NG5V4"),
    MX("A1AM78C64UM0Y8"),
    ES("A1RKKUPIHCS9HS"),
    AU("A39IBJ37TRP1C6"),
    ROE_DEVO("A1MJEQWJOUEPEQ"),
    ROW_NA("ART4WZ8MWBX2Y"),
    SE_DEVO("AT614YYYNOC1S"),
    ROW_EU("A2MFUE2XK8ZSSY"),
    AE_DEVO("A34GYYCZVDBSIK"),
    ROW_FE_DEVO("A9QSUUOYRWVOG"),
    PL("A1C3SOZRARQ6R3"),
    AU_DEVO("A1RNPCQ4K8U27I"),
    NL("A1805IZSGTT6HS"),
    TR("A33AVAJ2PDY3EV");

    private final String strValue;

    /**
     * Each constant stores its identifier once, in a final field set at construction.
     */
    private MarketplaceId(final String strValue)
    {
        this.strValue = strValue;
    }

    /**
     * Supplies the NamedEnum value; forValue matches against this same string.
     */
    @Override
    public String getValue() {
        return this.strValue;
    }

    /**
     * Scans values() in declaration order and returns the first constant whose identifier equals
     * pv exactly, case included. It returns null instead of throwing when nothing matches, so
     * callers must check the result. A null pv fails at once with NullPointerException from
     * checkNotNull. For example, forValue(US.getValue()) returns US.
     */
    public static MarketplaceId forValue(final String pv) {
        Preconditions.checkNotNull(pv);
        for (MarketplaceId e : values()) {
            if (e.getValue().equals(pv)) {
                return e;
            }
        }

        return null;
    }
}
