package com.amazon.bolthttp.internal;

/**
 * Marks which {@link Commander} runs a {@link Command}: the {@link Dispatcher} keeps one commander
 * for each of these affinities and hands every command to the one registered for its affinity
 * class.
 */
public interface Affinity {

    /** Coordinates requests: builds them, checks duplicates, invokes callbacks. */
    interface OverlordAffinity extends Affinity {
    }

    /** Talks to the network: fetches from the server. */
    interface NetworkAffinity extends Affinity {
    }

    /** CPU-bound work: processes (parses) responses. */
    interface CPUAffinity extends Affinity {
    }

    /** Disk work. */
    interface DiskAffinity extends Affinity {
    }
}
