package com.amazon.pvtelemetryclientsdkjava.core;

/**
 * Enum representing the input type that triggered an event.
 */
public enum InputType {
    /**
     * Enum.valueOf matches these names exactly and case-sensitively, for example OutOfTimeWindow.
     */
    Customer,
    OutOfTimeWindow,
    SeekAfterAdBreak,
    RemoteDevice,
    Client,
    ConcurrencyBreach,
    Platform,
    Autoplay,
    Automatic
}
