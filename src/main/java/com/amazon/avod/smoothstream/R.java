package com.amazon.avod.smoothstream;

public final class R
{
    private R()
    {
    }
}
