package com.amazon.avod.content.smoothstream.storage;

/**
 * This enumeration lists the various operations we perform when interacting with the Card Cache
 */
public enum CardCacheOperation {
    // Storing a fragment into the Card Cache
    STORE,
    // Loading a fragment from the Card Cache
    LOAD,
    // Evicting a fragment due to it being Errored
    EVICT_ERR,
    // Evicting a fragment due to it expiring/timing out
    EVICT_TTL,
    // Evicting a fragment due to LRU cache size eviction policy
    EVICT_LRU,
    // Evicting a fragment as part of clearing the Card Cache
    EVICT_CLR
}
