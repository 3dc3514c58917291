/*
 * The three binding states of a player and a content session.
 */
package com.amazon.avod.content;

/**
 * Whether a player is attached to a content session, and if so whether it is still loading.
 */
public enum PlayerBindState {
    UNATTACHED,
    ATTACHED_LOADING,
    ATTACHED_LOADED
}
