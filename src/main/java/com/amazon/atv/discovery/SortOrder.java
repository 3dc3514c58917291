/*
 * Lists the three sort orders with their lowercase wire strings. getValue converts a constant to
 * its string, and forValue converts a string back.
 */
package com.amazon.atv.discovery;

import com.amazon.avod.util.json.NamedEnum;
import com.google.common.base.Preconditions;

/**
 * Each constant carries the exact string used on the wire.
 */
public enum SortOrder implements NamedEnum 
{
	ASCENDING("ascending"),

	DESCENDING("descending"),

	NONE("none");

    private final String strValue;

    private SortOrder(final String strValue)
    {
		this.strValue = strValue;
    }

	@Override
	public String getValue()
    {
		return this.strValue;
    }

	/**
	 * Case-sensitive exact match; null input throws, and an unknown string returns null.
	 */
	public static SortOrder forValue(final String strValue)
    {
		Preconditions.checkNotNull(strValue);

		// Scans all three constants, so forValue("Ascending") finds no match and returns null.
		for (final SortOrder value : SortOrder.values()) {
			if (value.strValue.equals(strValue)) {
				return value;
			}
		}

		return null;
    }
}
