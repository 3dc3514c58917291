/*
 * Names the input kinds, from clicks and presses to gestures and voice.
 */
package com.amazon.pvtelemetryclientsdkjava.types.rover.uiaction;

public enum UiInputType {
    Click,
    Depress,
    Release,
    Scroll,
    SwipeGesture,
    PanGesture,
    CircleGesture,
    Voice,
    SecondScreen
}
