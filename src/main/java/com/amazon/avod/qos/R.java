package com.amazon.avod.qos;

public final class R {
    private R() {}
}
