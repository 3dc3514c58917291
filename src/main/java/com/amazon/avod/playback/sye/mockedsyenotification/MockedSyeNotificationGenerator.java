/*
 * Builds the pair of mocked notifications for one live ad: an adMetadata message and an adStart
 * message that share a freshly generated UUID as the live ad id. For the metadata payload, an
 * extension holding either the V4 XML template or the older XML-wrapped JSON goes into an
 * AspMetadataModel and then an AspDataModel with a tracker URL. Jackson serializes that to a
 * string, and the string is serialized again inside a SyeAdMetadataModel. The adStart payload is a
 * small JSON text with the id and duration, stamped ahead of the SYE sync clock. A static counter
 * shared by all instances alternates the V4 overlay variants.
 */
package com.amazon.avod.playback.sye.mockedsyenotification;

import com.amazon.avod.ads.api.live.AspDataModel;
import com.amazon.avod.ads.api.live.AspMetadataModel;
import com.amazon.avod.ads.api.livetracking.Extension;
import com.amazon.avod.ads.parser.vast.iva.v3.IvaLiveAdActionType;
import com.amazon.avod.playback.sye.SyeInitializer;
import com.amazon.avod.playback.sye.notifications.SyeAdMetadataModel;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.collect.ImmutableList;

import java.util.UUID;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnull;

public class MockedSyeNotificationGenerator {
    private static final String AD_METADATA = "adMetadata";
    private static final String AD_START = "adStart";

    /**
     * Filled with String.format: each %n becomes the platform line separator, and %s receives the
     * metadata JSON inside a CDATA section.
     */
    private static final String AD_METADATA_EXTENSION = "<ActionableAd version=\"3.0\">%n"
            + "<Json>%n"
            + "<![CDATA[%s]]>%n"
            + "</Json>%n"
            + "</ActionableAd>";
    /**
     * Nine %s slots, filled in this order: action short name, CTA text, CTA button text,
     * notification setting id, email setting id, bid id, impression id, ad id and creative id.
     * Values go in verbatim with no JSON escaping, so none of them may contain quotes or
     * backslashes.
     */
    private static final String AD_METADATA_JSON = "{\"action\":{\"type\":\"%s\",\"ui\":{\"ctaText\":\"%s\", "
            + "\"ctaButtonText\":\"%s\"},\"payload\":{\"notificationSettingId\":\"%s\", \"emailSettingId\":\"%s\"}},"
            + "\"runtime\":{\"bidId\":\"%s\",\"impressionId\":\"%s\",\"adCfId\":\"%s\",\"creativeCfId\":\"%s\"}}";
    /**
     * Example with id abc and the default duration: {"id": "abc", "duration": 30000} spread over
     * four lines. The duration is unquoted and in milliseconds.
     */
    private static final String AD_START_DATA = "{%n"
            + "  \"id\": \"%s\",%n"
            + "  \"duration\": %s%n"
            + "}";

    // Template for the V4 mocked notification
    final String AD_IVA_V4_METADATA_EXTENSION =
            "<ActionableAd version=\"4.0\" id=\"eGY.9.tJ6WiYYDEBvDFbyQ\">\n"
                    + "      <InteractiveCreativeFile apiFramework=\"JSON\">\n"
                    + "      </InteractiveCreativeFile>\n"
                    + "      <AdParameters><![CDATA[{\n"
                    + "            \"ids\": {\n"
                    + "                \"i\": \"eGY.9.tJ6WiYYDEBvDFbyQ\",\n"
                    + "                \"u\": \"vKwPHiS5PElOiw-CT3wFrQ\",\n"
                    + "                \"c\": \"581681132780842836\",\n"
                    + "                \"a\": \"592407351535078806\"\n"
                    + "            },\n"
                    + "            \"adm\": {\n"
                    + "                \"bn\": \"Example brand\",\n"
                    + "                \"hl\": \"[$AdHeadLine$]\",\n"
                    + "                \"ov\": \"[$AdFormat$]\",\n"
                    + "                \"pl\": \"[$AdPlacement$]\",\n"
                    + "                \"inv\": \"LE\"\n"
                    + "            },\n"
                    + "            \"act\" :[\n"
                    + "                {\n"
                    + "                   \"ac\" : \"[$ActionType$]\",\n"
                    + "                   \"v\" : \"1.0\",\n"
                    + "                   \"ap\" : {\n"
                    + "                      \"esi\": \"8d7986eb-12a3-46ba-bef0-ae588cd15e9b\",\n"
                    + "                      \"nsi\": \"7cc0bc7c-e425-40fe-8934-5f0046e07156\",\n"
                    + "                      \"asin\": \"B09GQT6LP9\"\n"
                    + "                   },\n"
                    + "                   \"ept\" : \"SOME_TOKEN_TO_VALIDATE\"\n"
                    + "                }\n"
                    + "            ],\n"
                    + "            \"tt\": {\n"
                    + "                \"e\": [\n"
                    + "                  \"ivaCtaDisplayed\",\n"
                    + "                  \"ivaCtaInvoked\",\n"
                    + "                  \"ivaCtaError\",\n"
                    + "                  \"ivaOverlayDisplayed\",\n"
                    + "                  \"ivaOverlayDismissed\",\n"
                    + "                  \"ivaInteractionFinished\",\n"
                    + "                  \"ivaInteractionAbandoned\",\n"
                    + "                  \"ivaSendToEmail\",\n"
                    + "                  \"ivaSendMeMore\",\n"
                    + "                  \"ivaLearnMore\"\n"
                    + "                ],\n"
                    + "                \"m\": [],\n"
                    + "                \"tmpl\":\"https://pixel.example/x/px?t=12&bi=%5BBID_CACHE_PLACEHOLDER%5D&i=%5BIMPRESSION_PLACEHOLDER%5D&c=%7B%22e%22%3A%22%5BEVENTTYPE%5D%22%2C%22vat%22%3A%22%5BATTIME%5D%22%2C%22vec%22%3A%22%5BERRORCODE%5D%22%2C%22vd%22%3A30.066667%2C%22im%22%3A%22simidVideoAd%22%7D\"\n"
                    + "            },\n"
                    + "            \"t\": {\n"
                    + "                \"ivaFirstClick\": [\n"
                    + "                     \"https://ads.example/x/c/RIDNmM0rOWHL54la3nCeihwAAAGNW9YWkAEAAAJjAQBvbm9fdHhuX2JpZDYgICBvbm9fdHhuX2ltcDEgICDnvQBC/\"\n"
                    + "                ]\n"
                    + "            }\n"
                    + "      }]]></AdParameters>\n"
                    + "    </ActionableAd>";
    /**
     * Both template paths give the built extension this type.
     */
    private static final String EXTENSION_TYPE = "ava.amazon.com/actionable";
    private static final String BID_ID = "60dfa3df-1c3c-49ed-9267-9829a9da8540";
    private static final String TRACKER_URL = "https://tracker.example/v1/ReportEvent"
            + "?shortened=true"
            + "&data=yoda-live%3A%3Ad4f5054d-e01f-4f0e-bed5-d2f6019fe954%3A%3A582091113804632775.1.[EVENTTYPE]"
            + "?atTime=[ATTIME]"
            + "&error=[ERRORCODE]";
    private static final IvaLiveAdActionType ACTION_TYPE = IvaLiveAdActionType.SEND_ME_MORE;
    private static final String CTA_BUTTON_TEXT = "Press OK to";
    private static final String CTA_TEXT = "Shop the Example brand holiday gift guide";
    private static final String IMPRESSION_ID = "6ccb2b1c-353d-4b52-93ea-a028f9b7a7dc";
    private static final String AD_CFID = "1989574918190303167";
    private static final String CREATIVE_CFID = "583198905602365566";
    private static final String NOTIFICATION_SETTING_ID = "d2635055-6dd3-4710-b3be-7ff423c11566";
    private static final String EMAIL_SETTING_ID = "1f04ccb9-78d2-48f4-a4e7-04180941bfd6";
    private static final String METADATA_MODEL_VERSION = "1";
    /**
     * Defaults for the no-argument build: a 30 000 ms ad whose start is stamped 2 000 ms past the
     * current sync time. Metadata messages are always stamped 0.
     */
    private static final long DEFAULT_AD_DURATION_MILLIS = 30_000L;
    private static final long DEFAULT_TIME_UNTIL_PRESENTATION_TIME_MILLIS = 2_000L;
    private static final long DEFAULT_PRESENTATION_TIME_MICROS = 0;
    /**
     * Shared by all instances and flipped between 0 and 1 after each V4 build. 0 selects the
     * minimal variant and any other value the default one, so starting at 1 makes the first V4
     * message the default variant.
     */
    private static int IVAVariantAlternator = 1;
    private final ObjectMapper mObjectMapper;
    // Members
    private final boolean mIsSendingV4MockedSyeNotification;

    public MockedSyeNotificationGenerator() {
        // Read once per instance, so a generator keeps the template choice it saw when it was
        // created.
        mIsSendingV4MockedSyeNotification = MockedSyeNotificationConfig.getInstance().isSendingV4MockedSyeNotification();
        mObjectMapper = new ObjectMapper();
    }

    @Nonnull
    public MockedNotificationMessage buildSyeMessage(String type, long presentationTimeMicros,
                                                     String data) {
        // The timestamp is stored in the message's localTimeMicros field.
        return new MockedNotificationMessage(type, presentationTimeMicros, data);
    }

    @Nonnull
    public MockedSyeNotificationMessage buildMockedSyeNotificationMessage() {
        return buildMockedSyeNotificationMessage(DEFAULT_AD_DURATION_MILLIS,
                DEFAULT_TIME_UNTIL_PRESENTATION_TIME_MILLIS);
    }

    @Nonnull
    public MockedSyeNotificationMessage buildMockedSyeNotificationMessage(long adDurationMillis,
                                                                    long timeUntilPresentationTimeMillis) {
        // The same id goes into both messages, which ties the start notice to its metadata.
        final String liveAdId = createLiveAdId();
        final MockedNotificationMessage adMetadata = buildAdMetadataMessage(liveAdId);
        final MockedNotificationMessage adStart = buildAdStartMessage(liveAdId, adDurationMillis,
                timeUntilPresentationTimeMillis);
        return new MockedSyeNotificationMessage(liveAdId, adMetadata, adStart);
    }

    @Nonnull
    public MockedNotificationMessage buildAdMetadataMessage(@Nonnull String liveAdId) {

        try {
            // This is the second serialization pass, because buildAdMetadataData has already
            // turned the ad data model into a JSON string.
            String data = mObjectMapper.writeValueAsString(buildAdMetadataData(liveAdId));
            return buildSyeMessage(AD_METADATA, DEFAULT_PRESENTATION_TIME_MICROS, data);
        } catch (JsonProcessingException ignored) {
            // A serialization failure still produces a message, with an empty payload, so this
            // method never throws or returns null.
            return buildSyeMessage(AD_METADATA, DEFAULT_PRESENTATION_TIME_MICROS, "");
        }
    }

    @Nonnull
    public MockedNotificationMessage buildAdStartMessage(@Nonnull String liveAdId, long durationMillis,
                                                         long timeUntilPresentationTimeMillis) {
        // Example: a sync time of 5 000 000 µs and a 2 000 ms lead give 5 000 000 + 2 000 000 = 7
        // 000 000 µs. Without a SYE context the base is 0, so the stamp is 2 000 000.
        final long presentationTimeStamp =
                getSyncTimeMicros() + TimeUnit.MILLISECONDS.toMicros(timeUntilPresentationTimeMillis);
        final String data = buildAdStartData(liveAdId, durationMillis);
        return buildSyeMessage(AD_START, presentationTimeStamp, data);
    }

    long getSyncTimeMicros() {
        // Returns 0 when SyeInitializer has no context, so messages can still be built, stamped
        // relative to zero.
        if (SyeInitializer.getSyeContext() == null) {
            return 0;
        } else {
            return SyeInitializer.getSyeContext().getSyncTimeMicros();
        }
    }

    private String createLiveAdId() {
        return UUID.randomUUID().toString();
    }

    private SyeAdMetadataModel buildAdMetadataData(String liveAdId) {
        try {
            // On failure the model keeps the real live ad id with empty data instead of
            // propagating the exception.
            final String data = mObjectMapper.writeValueAsString(buildAdDataModel());
            return new SyeAdMetadataModel(liveAdId, data);
        } catch (JsonProcessingException ignored) {
            return new SyeAdMetadataModel(liveAdId, "");
        }
    }

    private AspDataModel buildAdDataModel() {
        final AspMetadataModel metadata = buildAdMetadataModel();
        // The tracker URL keeps its [EVENTTYPE], [ATTIME] and [ERRORCODE] markers unfilled.
        return new AspDataModel(metadata, TRACKER_URL);
    }

    private AspMetadataModel buildAdMetadataModel() {
        // The extension list always has exactly one entry.
        return new AspMetadataModel(METADATA_MODEL_VERSION, ImmutableList.of(buildAdMetadataExtension()));
    }

    private Extension buildAdMetadataExtension() {
        final String content;
        if (mIsSendingV4MockedSyeNotification) {
            // Example: with the counter at 1, the build gives DEFAULT, MID_LEFT, "Sample Headline"
            // and ATC, then flips the counter to 0. The next build gives MINIMAL, TOP_RIGHT, an
            // empty headline and SMM, then flips it back to 1. A value such as 5 flips to -4 and
            // back without ever reaching 0, so only the default variant appears.
            final boolean isMinimalOverlay = IVAVariantAlternator == 0;
            final String overlayFormat = isMinimalOverlay ? "MINIMAL" : "DEFAULT";
            final String placement = isMinimalOverlay ? "TOP_RIGHT" : "MID_LEFT";
            final String headline = isMinimalOverlay ? "" : "Sample Headline";
            final String ctaType = isMinimalOverlay ? "SMM" : "ATC";
            content = AD_IVA_V4_METADATA_EXTENSION.replace("[$AdPlacement$]", placement)
                    .replace("[$AdFormat$]", overlayFormat)
                    .replace("[$AdHeadLine$]", headline)
                    .replace("[$ActionType$]", ctaType);
            // The flip comes after the content is built, so the variant sent is the one read at
            // the start of this branch.
            IVAVariantAlternator = 1 - IVAVariantAlternator;
        } else {
            // Every argument here is a constant, so on this path consecutive pairs differ only in
            // live ad id and start time.
            final String metaDataJson = String.format(AD_METADATA_JSON,
                    ACTION_TYPE.getShortName(),
                    CTA_TEXT,
                    CTA_BUTTON_TEXT,
                    NOTIFICATION_SETTING_ID,
                    EMAIL_SETTING_ID,
                    BID_ID,
                    IMPRESSION_ID,
                    AD_CFID,
                    CREATIVE_CFID);
            // Places the formatted JSON inside the XML template's CDATA section.
            content = String.format(AD_METADATA_EXTENSION, metaDataJson);
        }
        return Extension.builder().content(content).type(EXTENSION_TYPE).build();
    }

    private String buildAdStartData(String liveAdId, long durationMillis) {
        return String.format(AD_START_DATA, liveAdId, durationMillis);
    }

    /**
     * Sets which variant the next V4 build uses: 0 for minimal, any other value for default. The
     * setting applies to every generator.
     */
    public static void setIVAVariantAlternator(int setValue) {
        IVAVariantAlternator = setValue;
    }
}
