package com.amazon.avod.media.playback.support;

import com.amazon.avod.media.framework.MediaComponent;
import com.amazon.avod.media.framework.error.DrmLicensingException;
import com.amazon.avod.playback.drm.DrmScheme;
import com.amazon.avod.playback.drm.DrmSecurityLevel;

import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * The DrmFramework is responsible for configuring and interfacing with any downloadable DRM
 * implementation, such as Widevine modular DRM.
 */
public interface DrmFramework extends MediaComponent {

    /**
     * Generate the license challenge.
     *
     * @param sessionId SessionID
     * @param drmScheme DrmScheme
     * @param isOffline Offline playback
     *
     * @throws DrmLicensingException the drm licensing exception that occurred in obtaining the
     * license challenge
     * @returns the license challenge data in the form of a {@link LicenseChallenge} object.
     */
    @Nonnull
    LicenseChallenge generateLicenseChallenge(@Nonnull final String sessionId,
                                              @Nonnull final DrmScheme drmScheme,
                                              final boolean isOffline)
            throws DrmLicensingException;

    /**
     * Processes a raw license response from the DRM server, parsing the response and storing any
     * license data acquired.
     *
     * @param response
     *            The raw DRM license response from the server.
     * @param sessionId SessionID
     * @param drmScheme DrmScheme
     * @param isOffline Offline playback
     *
     * @throws DrmLicensingException
     *             The exception that occurred in processing the license response.
     */
    @Nullable
    String processLicenseResponse(@Nonnull final String sessionId, @Nonnull final DrmScheme drmScheme,
            @Nullable final byte[] response, final boolean isOffline)
            throws DrmLicensingException;

    /**
     * Returns the available DRM rights for the given session, or null if there are none.
     * Returned types may include:
     * <ul>
     *     <li>Integer</li>
     *     <li>Long</li>
     *     <li>Double</li>
     *     <li>String</li>
     *     <li>byte[]</li>
     * </ul>
     *
     * @param sessionId SessionID
     * @param contentId the id of the ciphered content
     * @param drmScheme DrmScheme
     * @param isOffline Offline playback
     * @return A map of rights names to their values or null if no rights could be found.
     * @throws DrmLicensingException
     *             If an exception occurred in parsing the license attributes
     */
    @Nullable
    Map<String, Object> getRights(@Nonnull final String sessionId,
                                                @Nullable final String contentId,
                                                @Nonnull final DrmScheme drmScheme,
                                                boolean isOffline)
            throws DrmLicensingException;

    /**
     * Remove the DRM rights for the given session.
     *
     * @param sessionId SessionID
     * @param contentId the id of the ciphered content
     * @param drmScheme DrmScheme
     * @throws DrmLicensingException
     *             If an exception occurred in removing the rights
     */
    void removeRights(@Nonnull final String sessionId, @Nullable final String contentId,
            @Nonnull final DrmScheme drmScheme) throws DrmLicensingException;


    /**
     * Removes rights for all the sessions passed in
     * @param sessionIds set of session ids
     */
    void removeAllRights(@Nonnull final Set<String> sessionIds) throws DrmLicensingException;

    /**
     * Shutdown the given session.
     *
     * @param sessionPtr the native handle of the session
     * @throws DrmLicensingException runtime exceptions
     */
    default void shutdownSession(@Nullable final byte[] sessionPtr,
            @Nullable final String sessionId,
            final boolean releaseOfflineLicense)
            throws DrmLicensingException {
        // no-op by default
    }

    /**
     * Allows calls down to the DRM client.
     */
    void enableDrmClientCalls();

    /**
     * Restricts calls down to the DRM client.
     *
     * @throws DrmLicensingException
     *             If an exception occurred in disabling the DRM client calls.
     */
    void disableDrmClientCalls() throws DrmLicensingException;

    /**
     * Returns whether the DRM client calls are enabled.
     *
     * @return true if the DRM client calls are allowed false otherwise
     */
    boolean areDrmClientCallsEnabled();

    /**
     * Returns the security level associated with this DrmFramework.
     *
     * @return the security level associated with this DrmFramework
     */
    @Nonnull
    DrmSecurityLevel getDrmSecurityLevel();

    /**
     * Returns the number of concurrent sessions supported by this {@code DrmFramework}.
     *
     * @return number of concurrent sessions
     */
    int getMaxSessionCount();

    /**
     * Returns the {@link DrmScheme}'s this DRM framework supports.
     *
     * @return {@link DrmScheme}'s supported by this DRM Framework
     */
    @Nonnull
    List<DrmScheme> getSupportedDrmSchemes();

    /**
     * Whether this {@link DrmFramework} supports replay of license challenge.
     *
     * @return true if we can generate the same license challenge twice, false otherwise.
     */
    boolean supportsChallengeReplay();

    /**
     * returns the current DrmScheme selected for playback
     */
    @Nonnull
    DrmScheme getCurrentDrmScheme();
}
