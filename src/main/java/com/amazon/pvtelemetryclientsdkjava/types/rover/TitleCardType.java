/*
 * Coarse title card kinds, held in TitleCardUiItem's cardType field.
 */
package com.amazon.pvtelemetryclientsdkjava.types.rover;

public enum TitleCardType {
    Hero,
    Standard
}
