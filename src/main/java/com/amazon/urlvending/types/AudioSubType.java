/*
 * Seven-value NamedEnum of audio sub-types, among them three BoostedDialog levels, each serialized
 * as its own constant name.
 */
package com.amazon.urlvending.types;

import com.amazon.avod.util.json.NamedEnum;
import com.google.common.base.Preconditions;

import javax.annotation.Nullable;

public enum AudioSubType implements NamedEnum
{
    Commentary("Commentary"),
    BoostedDialogMedium("BoostedDialogMedium"),
    BoostedDialogLow("BoostedDialogLow"),
    FilteredContent("FilteredContent"),
    Descriptive("Descriptive"),
    BoostedDialogHigh("BoostedDialogHigh"),
    Dialog("Dialog");
    
    private final String strValue;
    
    AudioSubType(String strValue)
    {
        this.strValue = strValue;
    }
    
    @Override
    public String getValue()
    {
        return strValue;
    }
    
    @Nullable
    public static AudioSubType forValue(final String value)
    {
        // Returns the first constant whose wire string equals the argument exactly; null input
        // throws, and a partial name such as "BoostedDialog" returns null because no constant
        // matches it whole.
        Preconditions.checkNotNull(value);
        for (AudioSubType enumerator : values())
        {
            if (enumerator.strValue.equals(value))
            {
                return enumerator;
            }
        }
        return null;
    }
}
