/*
 * Names the input devices an action can come from, from keyboard to second screen.
 */
package com.amazon.pvtelemetryclientsdkjava.types.rover.uiaction;

public enum UiInputDevice {
    Keyboard,
    Mouse,
    Remote,
    TouchScreen,
    Voice,
    SecondScreen
}
