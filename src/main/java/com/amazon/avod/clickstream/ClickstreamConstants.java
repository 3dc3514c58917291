package com.amazon.avod.clickstream;

/**
 * Contains constants used for clickstream data collection.
 */
public class ClickstreamConstants {

    /**
     * Contains constants used for clickstream data collection for an individual POST call (part of a batch of events).
     */
    public static class SingleApiCallParams {
        /**
         * Key names sent with each clickstream event. Changing a value changes what the receiving
         * side sees.
         */
        public static final String ADDITIONAL_REQUEST_DATA = "additionalData";
        public static final String ASSOCIATE_PRELOAD_TAG_CLICKSTREAM_KEY = "tag_value";
        public static final String BATCH_SEND_TIME = "currentClientTime";
        public static final String CLIENT_VARIANT = "clientVariant";
        public static final String HIT_TYPE = "hitType";
        public static final String KEYWORD = "keyword";
        public static final String ORDER_ID = "orderId";
        public static final String PAGE_TYPE = "pageType";
        public static final String SEARCH_PREFIX = "sprefix";
        public static final String PAGE_TYPE_ID = "pageTypeId";
        public static final String PAGE_TYPE_ID_SOURCE = "pageTypeIdSource";
        public static final String PAGE_ACTION = "action";
        public static final String A9_CONTAINER = "A9SearchFields";
        public static final String ENTRY_CONTAINER = "EntryList";
        public static final String QUERY_STRING = "QUERY_STRING";
        public static final String REF_MARKER = "refMarker";
        public static final String WEBLABS_CONTAINER = "Weblabs";
        public static final String WEBLAB_NAME = "weblabName";
        public static final String WEBLAB_TREATMENT = "treatmentName";
        public static final String SUB_PAGE_TYPE = "subPageType";
        public static final String SEARCH_POSITION_INDEX = "searchPositionIndex";
        public static final String START_TIME = "startTime";
        public static final String TAGS = "tags";
        public static final String TOTAL_FOUND = "totalFound";
        public static final String UE = "ue";
        public static final String QID = "qid";
    }

    /**
     * Contains constants used for clickstream data length limits.
     */
    public static class LengthLimits {
        /**
         * Maximum lengths, in characters, for the matching clickstream fields.
         */
        public static final int PAGE_TYPE = 20;
        public static final int PAGE_TYPE_ID = 20;
        public static final int PAGE_TYPE_ID_SOURCE = 20;
        public static final int PAGE_ACTION = 30;
        public static final int REF_MARKER = 32;
        public static final int SUB_PAGE_TYPE = 40;
        /**
         * Checked by DeviceOrientation when its constants are built. "Horiz" is exactly at this
         * limit.
         */
        public static final int DEVICE_ORIENTATION = 5;

        public static final int ADDITIONAL_REQUEST_DATA = 100;
    }

    /**
     * Contains constants used for clickstream data audit trail data collection.
     */
    public static class AdditionalRequestDataParams {
        /**
         * Separates entries within the additional request data string, which is limited to
         * ADDITIONAL_REQUEST_DATA characters.
         */
        public static final String SEPARATOR = ";";
        public static final String SEQUENCE_DELIMITER = "/";

        public static final String AUDIT_SEQUENCE_PREFIX = "seq:";

        // Reduce the size of the string as best we can
        public static final String AUDIT_APP_START_TIME_PREFIX = "appSt:";

        // Page requested orientation
        public static final String DEVICE_ORIENTATION_PREFIX = "or:";
    }

    /**
     * Contains generic constants used for clickstream data collection.
     */
    public static class Placeholders {
        /**
         * Null, not an empty string, marks the absence of a search prefix.
         */
        public static final String NO_SEARCH_PREFIX = null;
    }
}
