/*
 * Two kinds of next-up card, used as the card type of a next-up component.
 */
package com.amazon.avod.qos.reporter;

public enum NextUpCardType {
    Recommendation,
    NextEpisode;
}
