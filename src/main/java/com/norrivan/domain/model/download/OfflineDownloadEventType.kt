/*
 * Lists the kinds of offline download event; RELEASE_OVX is the only one.
 */
package com.norrivan.domain.model.download

enum class OfflineDownloadEventType {
    RELEASE_OVX
}
