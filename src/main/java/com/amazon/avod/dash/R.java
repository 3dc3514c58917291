package com.amazon.avod.dash;

public final class R {

    /** Prevent accidental creation of this no-op class */
    private R() { };
}
