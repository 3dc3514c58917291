/* Stand-in for the consent SDK (headless consent-management SDK, not served on Maven Central): only the members the app calls. */
package com.lansano.otpublishers.headless.Public.DataModel;

public class OTSdkParams {
    private final String otCountryCode;
    private final String createProfile;
    private final OTProfileSyncParams profileSyncParams;

    public OTSdkParams(SdkParamsBuilder builder) {
        this.otCountryCode = builder.otCountryCode;
        this.createProfile = builder.createProfile;
        this.profileSyncParams = builder.profileSyncParams;
    }

    public String getOTCountryCode() { return otCountryCode; }

    public String getCreateProfile() { return createProfile; }

    public OTProfileSyncParams getProfileSyncParams() { return profileSyncParams; }

    public static class SdkParamsBuilder {
        private String otCountryCode;
        private String createProfile;
        private OTProfileSyncParams profileSyncParams;

        public static SdkParamsBuilder newInstance() { return new SdkParamsBuilder(); }

        public SdkParamsBuilder setOTCountryCode(String countryCode) { this.otCountryCode = countryCode; return this; }

        public SdkParamsBuilder shouldCreateProfile(String createProfile) { this.createProfile = createProfile; return this; }

        public SdkParamsBuilder setProfileSyncParams(OTProfileSyncParams params) { this.profileSyncParams = params; return this; }
    }
}
