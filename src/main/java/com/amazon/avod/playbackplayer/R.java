package com.amazon.avod.playbackplayer;

//THIS CLASS IS AUTOMATICALLY GENERATED.
//It will be regenerated as part of every full build.
//All edits will be lost.
final public class R {
    private R() {}
}
