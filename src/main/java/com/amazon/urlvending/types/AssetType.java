/*
 * Ten-value NamedEnum of asset kinds, from Poppin to LiveStreaming, each with a wire string
 * identical to its constant name.
 */
package com.amazon.urlvending.types;

import com.amazon.avod.util.json.NamedEnum;
import com.google.common.base.Preconditions;

import javax.annotation.Nullable;

public enum AssetType implements NamedEnum
{
    Poppin("Poppin"),
    CsaiAdUrls("CsaiAdUrls"),
    FullVideo("FullVideo"),
    TrickPlay("TrickPlay"),
    TrailerVideo("TrailerVideo"),
    VideoRoll("VideoRoll"),
    PreviewVideo("PreviewVideo"),
    TimedText("TimedText"),
    ForcedNarrative("ForcedNarrative"),
    LiveStreaming("LiveStreaming");
    
    private final String strValue;
    
    AssetType(String strValue)
    {
        this.strValue = strValue;
    }
    
    @Override
    public String getValue()
    {
        return strValue;
    }
    
    @Nullable
    public static AssetType forValue(final String value)
    {
        // Walks the constants on each call through values(), which returns a fresh array copy;
        // null input throws, and an unknown string such as "Trailer" returns null since only
        // "TrailerVideo" exists.
        Preconditions.checkNotNull(value);
        for (AssetType enumerator : values())
        {
            if (enumerator.strValue.equals(value))
            {
                return enumerator;
            }
        }
        return null;
    }
}
