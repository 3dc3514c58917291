package com.amazon.avod.playback.session.iva.simid;

/**
 * Different load status for IVA container.
 */
public enum IvaContainerLoadStatus {

    /** Container is pending load. Any status before LOADING.*/
    PENDING_LOAD,

    /** Container is sending load request. */
    LOADING,

    /** Container has loaded. */
    SUCCEEDED,

    /** Container failed to load but can retry loading. */
    FAILED,

    /** Container failed to load after retry */
    FAILED_PERMANENTLY;

}
