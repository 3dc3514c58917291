/* Stand-in for the consent SDK (headless consent-management SDK, not served on Maven Central): only the members the app calls. */
package com.lansano.otpublishers.headless.Public.DataModel;

public class OTProfileSyncParams {
    private final String syncProfile;
    private final String syncProfileAuth;
    private final String identifier;

    public OTProfileSyncParams(OTProfileSyncParamsBuilder builder) {
        this.syncProfile = builder.syncProfile;
        this.syncProfileAuth = builder.syncProfileAuth;
        this.identifier = builder.identifier;
    }

    public String getSyncProfile() { return syncProfile; }

    public String getSyncProfileAuth() { return syncProfileAuth; }

    public String getIdentifier() { return identifier; }

    public static class OTProfileSyncParamsBuilder {
        private String syncProfile;
        private String syncProfileAuth;
        private String identifier;

        public OTProfileSyncParamsBuilder setSyncProfile(String syncProfile) { this.syncProfile = syncProfile; return this; }

        public OTProfileSyncParamsBuilder setSyncProfileAuth(String auth) { this.syncProfileAuth = auth; return this; }

        public OTProfileSyncParamsBuilder setIdentifier(String identifier) { this.identifier = identifier; return this; }
    }
}
