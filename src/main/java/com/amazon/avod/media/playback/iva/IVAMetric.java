package com.amazon.avod.media.playback.iva;

/**
 * A marker interface for IVA metrics.
 */
public interface IVAMetric {
}
