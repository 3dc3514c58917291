package com.amazon.avod.playback.session.iva.simid;

/**
 * Identifying interface that exposes specific SIMID api elements to the javascript within WebViews.
 */
public interface SimidApi {
}
