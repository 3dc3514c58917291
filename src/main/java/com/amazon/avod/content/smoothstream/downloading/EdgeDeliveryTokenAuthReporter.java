/*
 * Passes edge-delivery token exchange metrics from the download service listener on to a fragment
 * download controller, with name and value unchanged.
 */
package com.amazon.avod.content.smoothstream.downloading;

import com.amazon.avod.media.downloadservice.EdgeDeliveryTokenAuthListener;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

public class EdgeDeliveryTokenAuthReporter implements EdgeDeliveryTokenAuthListener {
    private final FragmentDownloadController mDownloadController;

    public EdgeDeliveryTokenAuthReporter(@Nonnull final FragmentDownloadController downloadController) {
        // The controller is checked once here, so the forwarding call never sees a null
        // controller.
        this.mDownloadController = Preconditions.checkNotNull(downloadController, "downloadController");
    }

    @Override
    public void onTokenExchangeAttempt(@Nonnull String metricName, @Nonnull String metricValue) {
        mDownloadController.onTokenExchangeAttempt(metricName, metricValue);
    }
}
