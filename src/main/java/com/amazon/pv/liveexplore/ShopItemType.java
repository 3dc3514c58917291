/*
 * Lists the shop item kinds MERCH and DEAL, each tied to the string it is written as, and maps
 * such a string back to its constant.
 */
package com.amazon.pv.liveexplore;

import com.amazon.avod.util.json.NamedEnum;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public enum ShopItemType implements NamedEnum
{
    MERCH("MERCH"),

    DEAL("DEAL");

    private final String strValue;

    private ShopItemType(final String strValue)
    {
        this.strValue = strValue;
    }

    @Override
    public String getValue()
    {
        return strValue;
    }

    /**
     * A linear, case-sensitive scan: "DEAL" yields DEAL, while "deal" or an unknown string yields
     * null, and a null argument throws NullPointerException.
     */
    @Nullable
    public static ShopItemType forValue(@Nonnull final String strValue)
    {
        Preconditions.checkNotNull(strValue);
        for (final ShopItemType element : ShopItemType.values())
        {
            if (element.strValue.equals(strValue))
            {
                return element;
            }
        }
        return null;
    }
}
