// Stand-in for the Kochava tracker SDK (com.kochava.tracker), not served by Maven Central.
package com.kochava.tracker;

public interface ProcessedDeeplinkListener {
    void onProcessedDeeplink(DeeplinkApi deeplink);
}
