package com.amazon.avod.downloadmanagement;

public final class R {

    private R()
    {
    }
}
