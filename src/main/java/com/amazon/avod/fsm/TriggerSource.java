package com.amazon.avod.fsm;

/**
 * SimpleTrigger carries this for information only; transition lookup ignores it.
 */
public enum TriggerSource {
    /** The trigger was due to player chaptering due to a seek.  This was created by automatic chapter movement */
    CHAPTERING_DUE_TO_SEEK,
    /** The trigger is due to natural transitioning or an implicit internal action. */
    NATURAL_TRANSITION,
    /** Origin is unknown */
    UNKNOWN,
}
