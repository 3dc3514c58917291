package com.amazon.avod.playback.session.iva.simid.message;

import javax.annotation.Nonnull;

/**
 * Base class for message arguments sent to/from the creative as JSON, as defined by the
 * SIMID spec.
 */
public abstract class MessageArgs {

    /**
     * Declared abstract so every message type must supply its own string form.
     */
    @Override
    @Nonnull
    public abstract String toString();
}
