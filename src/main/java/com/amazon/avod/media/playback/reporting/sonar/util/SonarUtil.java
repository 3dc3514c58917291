/*
 * Converts the URL sets held by a FailoverManager into the RetrievedPlaybackUrls structure that
 * the Sonar client SDK reports. Each URL set id becomes one RetrievedPlaybackUrlSet, keyed by that
 * id, which carries the set's origin, URL, CDN name and the id of the set to fall back to on CDN
 * failover.
 */
package com.amazon.avod.media.playback.reporting.sonar.util;

import com.amazon.avod.content.urlvending.ContentUrl;
import com.amazon.avod.content.urlvending.FailoverInfo;
import com.amazon.avod.content.urlvending.FailoverManager;
import com.amazon.avod.content.urlvending.FailoverType;
import com.amazon.avod.sonarclientsdk.event.RetrievedPlaybackUrlSet;
import com.amazon.avod.sonarclientsdk.event.RetrievedPlaybackUrls;

import java.util.HashMap;
import java.util.Map;

/**
 * Utility class for Sonar Client SDK
 */
public class SonarUtil {

    /**
     * The default URL set id is copied through unchanged, and the result starts with an empty map
     * that the loop then fills in through getUrlSets().
     */
    public static RetrievedPlaybackUrls adaptPlaybackUrls(FailoverManager failoverManager){
        final String defaultUrlSetId = failoverManager.getDefaultUrlSetId();

        final HashMap<String, RetrievedPlaybackUrlSet> urlSets = new HashMap<String, RetrievedPlaybackUrlSet>();
        final RetrievedPlaybackUrls retrievedPlaybackUrls = new RetrievedPlaybackUrls(defaultUrlSetId, urlSets);

        for (String urlSetId : failoverManager.getUrlSetIdToContentUrlMap().keySet()) {
            ContentUrl contentUrl = failoverManager.getUrlSetIdToContentUrlMap().get(urlSetId);
            // An empty string is kept as the fallback id when the manager has no failover info for
            // this set, or has info but none of type CDN.
            String fallbackUrlSetId = "";

            // The fallback url set is the one used on CDN failover, if any.
            if(failoverManager.getUrlSetIdToFailoverInfoMap().containsKey(urlSetId) &&
                    ((Map) failoverManager.getUrlSetIdToFailoverInfoMap().get(urlSetId)).containsKey(FailoverType.CDN))
            {
                // The failover info map is read without type parameters, so both the inner map and
                // its value are cast; only the FailoverType.CDN entry is consulted, and other
                // failover types are ignored.
                fallbackUrlSetId = ((FailoverInfo) ((Map) failoverManager.getUrlSetIdToFailoverInfoMap().get(urlSetId)).get(FailoverType.CDN)).getUrlSetId();
            }

            RetrievedPlaybackUrlSet retrievedPlaybackUrlSet = new RetrievedPlaybackUrlSet(urlSetId, contentUrl.getOrigin(), contentUrl.getUrl(), contentUrl.getCdnName(), fallbackUrlSetId);

            retrievedPlaybackUrls.getUrlSets().put(urlSetId, retrievedPlaybackUrlSet);
        }
        
        return retrievedPlaybackUrls;
    }
}
