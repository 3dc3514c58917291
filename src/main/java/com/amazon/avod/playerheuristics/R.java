package com.amazon.avod.playerheuristics;

public final class R {

    private R() {
    }
}
