/*
 * Names the title controls, such as WatchNow, Trailer or Like, that an element reports.
 */
package com.amazon.pvtelemetryclientsdkjava.types.rover.uiaction;

public enum TitleControlType {
    WatchNow,
    Resume,
    StartOver,
    Watchlist,
    Favorite,
    Like,
    Dislike,
    Trailer
}
