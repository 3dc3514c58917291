package com.amazon.avod.media.playback.reporting.aloysius;

/** Possible methods by which a user can navigate into autoplaying content.*/
public enum ContinuousPlayNavigationType {

    SingleTitleNextUp,
    MultiTitleNextUp,
    InPlaybackDiscovery,
    LinearEPG;
}
