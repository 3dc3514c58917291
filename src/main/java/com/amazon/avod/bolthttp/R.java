package com.amazon.avod.bolthttp;

public final class R
{
    private R()
    {
    }
}
