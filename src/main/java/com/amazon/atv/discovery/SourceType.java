/*
 * Lists the known source kinds, each tied to a string that getValue returns and that forValue maps
 * back by exact, case-sensitive match.
 */
package com.amazon.atv.discovery;

import com.amazon.avod.util.json.NamedEnum;
import com.google.common.base.Preconditions;

public enum SourceType implements NamedEnum {

    COLLECTIONS_CONTEXTUAL_DRIVEN ( "COLLECTIONS_CONTEXTUAL_DRIVEN" ),
    TRANSLATION_SERVICE_DRIVEN ( "TRANSLATION_SERVICE_DRIVEN" ),
    CONTENT_SYMPHONY_DRIVEN ( "CONTENT_SYMPHONY_DRIVEN" );

    private final String strValue;

    private SourceType ( final String strValue )    {
        this.strValue = strValue;
    }

    @Override
    public String getValue ( )    {
        return strValue;
    }

    public static SourceType forValue ( final String value )    {
        Preconditions.checkNotNull(value);

        for ( SourceType s : values() )    {

            if ( s.strValue.equals(value) )    {
                return s;
            }

        }

        // Reached after a linear scan finds no match, for instance a lowercase spelling, so
        // callers must handle null; a null argument has already thrown NullPointerException above.
        return null;    // If we have not found a value
    }

}
