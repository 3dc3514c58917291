package com.amazon.avod.media.playback.iva;

/**
 * IVA metrics, grouped into web view, container and ad creative related events.
 */
public enum IVAPmetMetric implements IVAMetric {
    /************************************** Web view level metrics
     ***************************************/

    // Event representing: an IVA web-view client being loaded.
    IVA_WEBVIEW_CLIENT_LOADING,

    // Event representing: IVA web-view client load success.
    IVA_WEBVIEW_CLIENT_LOAD_SUCCESS,

    // Event representing: IVA web-view client load error.
    IVA_WEBVIEW_CLIENT_LOAD_ERROR,

    /************************************* Container related
     **************************************/

    // Event representing: init container loading
    INIT_CONTAINER_LOADING,

    // Event representing: retry container loading
    RETRY_CONTAINER_LOADING,

    // Event representing: container send init load success.
    CONTAINER_SEND_INIT_LOAD_SUCCESS,

    // Event representing: container retry load success.
    CONTAINER_SEND_RETRY_LOAD_SUCCESS,

    // Event representing: container send load error.
    CONTAINER_SEND_LOAD_ERROR,

    // Event representing: container load failure after retries.
    CONTAINER_LOAD_FAILURE_AFTER_RETRIES,

    /************************************* Ad creative related
     *************************************/

    // Event representing: initial ad creative preloading.
    CREATIVE_INIT_PRELOADING,

    // Event representing: ad creative preloading.
    CREATIVE_PRELOADING,

    // Event representing: ad creative preload error.
    CREATIVE_PRELOAD_ERROR,

    // Event representing: ad creative start success.
    CREATIVE_START_SUCCESS,

    // Event representing: ad creative start failure.
    CREATIVE_START_FAILURE,

    // Event representing: ad creative impression.
    CREATIVE_IMPRESSION,

    // Event representing: ad creative fatal error.
    CREATIVE_FATAL_ERROR,

    // Event representing: ad creative ended.
    CREATIVE_ENDED,

    // Event representing: player fatal error.
    PLAYER_FATAL_ERROR,

    // Event representing: IVA error tracker loading.
    ERROR_TRACKER_LOADING,

    // Event representing: IVA error tracker failure.
    ERROR_TRACKER_FAILURE,

    // Event representing: IVA error tracker parsing failure.
    ERROR_TRACKER_PARSING_FAILURE,

    // Event representing: IVA event tracker loading.
    EVENT_TRACKER_LOADING,

    // Event representing: IVA event tracker failure.
    EVENT_TRACKER_FAILURE,
}
