/*
 * Runs the Widevine field provisioning step for an unprovisioned MediaDrm and converts every
 * failure into a DrmLicensingException tagged FIELD_PROVISIONING_FAILURE.
 * handleNotProvisionedException first checks a configuration switch. It then builds a URL from the
 * MediaDrm provision request and sends it with executePost. The bytes that come back go to
 * MediaDrm.provideProvisionResponse. executePost opens the connection, reads the whole response
 * body into memory, and releases the stream and connection however it exits.
 */
package com.amazon.avod.media.drm;

import android.media.DeniedByServerException;
import android.media.MediaDrm;

import com.amazon.avod.media.framework.error.DrmLicensingException;
import com.amazon.avod.media.framework.error.LicenseError;
import com.amazon.avod.media.playback.MediaDefaultConfiguration;
import com.amazon.avod.playback.drm.DrmScheme;
import com.amazon.avod.util.PlayerDLog;
import com.google.common.base.Preconditions;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.annotation.Nonnull;

/**
 * Helper class for player to invoke Widevine DRM field provisioning flow when needed.
 * Executes POST to provisioningUrl if any applicable.
 */
public class WidevineFieldProvisioner {

    /**
     * Executes a field provisioning action when {@link MediaDrm} is not yet provisioned to leverage
     * Widevine DRM.
     * @param mediaDrm The {@link MediaDrm} that throws the {@link NotProvisionedException}.
     * @throws DrmLicensingException if field provisioning cannot be completed without any error.
     */
    public static void handleNotProvisionedException(final MediaDrm mediaDrm) throws DrmLicensingException {
        Preconditions.checkNotNull(mediaDrm, "mediaDrm");
        // When the switch is off, the method throws at once and never calls getProvisionRequest or
        // contacts any server.
        if (!MediaDefaultConfiguration.getInstance().isWidevineFieldProvisioningEnabled()) {
            final String errorMsg = "Device is not provisioned for Widevine and field provisioning is disabled!";
            PlayerDLog.warnf(errorMsg);
            throw new DrmLicensingException(LicenseError.FIELD_PROVISIONING_FAILURE, errorMsg);
        }

        PlayerDLog.warnf("Device Widevine DRM is not provisioned, attempting field provisioning!");

        final MediaDrm.ProvisionRequest provisionRequest = mediaDrm.getProvisionRequest();
        // The request data goes into the URL as a signedRequest query parameter, not into a
        // request body. It is made a String with the platform default charset, and the "&" adds it
        // after whatever query the default URL already has.
        final String provisioningUrl = provisionRequest.getDefaultUrl() + "&signedRequest=" + new String(provisionRequest.getData());
        try {
            PlayerDLog.logf("Executing provision request to Url: %s", provisioningUrl);
            final byte[] response = executePost(provisioningUrl);
            PlayerDLog.logf("Providing provision response to MediaDrm : %s", new String(response));
            // A DeniedByServerException thrown here is caught below and wrapped.
            mediaDrm.provideProvisionResponse(response);
            PlayerDLog.logf("Successfully provisioned device");
        } catch (final IOException e) {
            // This also covers HTTP error statuses, because HttpURLConnection.getInputStream
            // throws an IOException for them.
            throw new DrmLicensingException(LicenseError.FIELD_PROVISIONING_FAILURE, "Failed to execute provisioning request", e, DrmScheme.WIDEVINE);
        } catch (final DeniedByServerException e) {
            throw new DrmLicensingException(LicenseError.FIELD_PROVISIONING_FAILURE, "Provisioning response rejected by MediaDrm", e, DrmScheme.WIDEVINE);
        }
    }

    /**
     * Execute an http POST against {@code url} and returns the result.
     */
    private static byte[] executePost(@Nonnull String url) throws IOException {
        Preconditions.checkNotNull(url, "url");
        HttpURLConnection urlConnection = null;
        InputStream in = null;
        try {
            urlConnection = (HttpURLConnection) new URL(url).openConnection();
            urlConnection.setRequestMethod("POST");
            // Nothing is written to the connection, so the POST goes out with an empty body.
            urlConnection.setDoInput(true);

            in = urlConnection.getInputStream();
            final ByteArrayOutputStream baos = new ByteArrayOutputStream();
            final byte[] buffer = new byte[1024];
            int bytesRead;
            // Reads 1024-byte chunks until read returns -1. A 2500-byte reply, for example,
            // arrives as 1024, 1024 and 452 bytes.
            while ((bytesRead = in.read(buffer)) != -1) {
                baos.write(buffer, 0, bytesRead);
            }
            return baos.toByteArray();
        } finally {
            // The null checks cover a failure before the stream or connection existed, such as a
            // malformed URL. The stream is closed before the connection is disconnected.
            if (in != null) {
                in.close();
            }
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
    }
}
