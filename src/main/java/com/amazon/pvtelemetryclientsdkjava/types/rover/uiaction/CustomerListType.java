package com.amazon.pvtelemetryclientsdkjava.types.rover.uiaction;

/**
 * Names the kinds of customer list, Watchlist or Favorite, that intents target.
 */
public enum CustomerListType {
    Watchlist,
    Favorite,
}
