/*
 * A mocked notification passed to the notification handler: a type tag, a reassignable microsecond
 * timestamp and a payload string.
 */
package com.amazon.avod.playback.sye.mockedsyenotification;

public final class MockedNotificationMessage {

    public final String type;
    public long  localTimeMicros;
    public final String data;

    MockedNotificationMessage(String type, long localTimeMicros, String data) {
        this.type = type;
        this.localTimeMicros = localTimeMicros;
        this.data = data;
    }
}
