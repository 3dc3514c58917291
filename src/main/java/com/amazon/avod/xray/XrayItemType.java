/*
 * Names the single item type with its string value and maps that string back to the constant.
 */
package com.amazon.avod.xray;

import com.amazon.avod.util.json.NamedEnum;
import com.google.common.base.Preconditions;

public enum XrayItemType implements NamedEnum
{
    XRAY_TRICKPLAY_ITEM("xrayTrickplayItem")

    ;

    private final String strValue;

    private XrayItemType(final String strValue)
    {
        this.strValue = strValue;
    }

    @Override
    public String getValue()
    {
        return strValue;
    }

    /**
     * Returns XRAY_TRICKPLAY_ITEM only for exactly "xrayTrickplayItem" and null for any other
     * string; a null argument throws NullPointerException.
     */
    public static XrayItemType forValue(String strVal)
    {
        Preconditions.checkNotNull(strVal);

        for (XrayItemType strCode : XrayItemType.values()) {
            if (strCode.strValue.equals(strVal)) {
                return strCode;
            }
        }
        return null;
    }

}
