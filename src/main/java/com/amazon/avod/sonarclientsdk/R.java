package com.amazon.avod.sonarclientsdk;

public final class R {
    private R() {}
}
