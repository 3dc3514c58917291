package com.amazon.pvsonaractionservice;

import com.amazon.avod.util.json.NamedEnum;
import com.google.common.base.Preconditions;

/**
 * Supported UX State Values
 */
public enum UxState implements NamedEnum
{
    RESUME_PLAYBACK_NO_TROUBLESHOOT( "Playback resumed without troubleshooting" ),
    FEEDBACK_AFTER_TROUBLESHOOT( "Feedback after troubleshooting" ),
    RESUME_PLAYBACK_AFTER_TROUBLESHOOT( "Playback resumed after troubleshooting" ),
    EXIT_PLAYBACK_AFTER_TROUBLESHOOT( "Exit playback after troubleshooting" ),
    EXIT_PLAYBACK_NO_TROUBLESHOOT( "Exit playback without troubleshooting" ),
    EXIT_PLAYBACK_WHILE_TROUBLESHOOT( "Exit playback while troubleshooting" );

    private final String strValue;

    private UxState( String strValue )
    {
        this.strValue = strValue;
    }

    /**
     * Returns the display string, not the constant name.
     */
    @Override
    public String getValue()
    {
        return this.strValue;
    }

    /**
     * Returns the enum which contains strValue, or null otherwise.
     *
     * @param strValue string value of the enum
     * @return the enum whose strValue is equal to the input
     * @throws NullPointerException strValue is null
     */
    public static UxState forValue( String strValue )
    {
        // A null argument throws NullPointerException instead of returning null.
        Preconditions.checkNotNull( strValue );
        // Exact, case-sensitive match against the display strings, such as "Exit playback while
        // troubleshooting", not the constant names. No match returns null.
        for ( UxState e : UxState.values() ) {
            if ( e.strValue.equals( strValue ) )
            {
                return e;
            }
        }
        return null;
    }
}
