package com.amazon.bolthttp.headers

import com.amazon.bolthttp.internal.Logger
import com.google.common.collect.ImmutableMap
import java.io.UnsupportedEncodingException
import java.net.URL
import java.net.URLDecoder
import okhttp3.Headers

/**
 * Class to parse cross region header information from the provided Headers
 */
class CrossRegionHeaderParser {
    enum class ResponsePathType {
        Unsupported,
        DUB,
        DUB2PDX,
        DUB2NRT,
        DUB2BOM,
        DUB2FRA,
        DUB2CMH,
        DUB2IAD,
        DUB2ZAZ,
        PDX,
        PDX2NRT,
        PDX2BOM,
        PDX2DUB,
        PDX2FRA,
        PDX2CMH,
        PDX2IAD,
        PDX2ZAZ,
        IAD,
        IAD2PDX,
        IAD2NRT,
        IAD2BOM,
        IAD2DUB,
        IAD2FRA,
        IAD2CMH,
        IAD2ZAZ,
        ZAZ,
        ZAZ2PDX,
        ZAZ2NRT,
        ZAZ2BOM,
        ZAZ2FRA,
        ZAZ2DUB,
        ZAZ2IAD,
        ZAZ2CMH
    }

    enum class RouteType {
        UNKNOWN,
        NO,
        YES
    }

    class RoutingResponse(@JvmField val type: RouteType,
                          val responsePath: ResponsePathType)
    {
        companion object {
            var NO_DATA = RoutingResponse(RouteType.UNKNOWN, ResponsePathType.Unsupported)
        }
    }

    enum class HeaderResponseType {
        UNSUPPORTED,
        IS_CROSS_REGION,
        ROUTE,
    }

    companion object {
        //Server-Timing Header Constants
        private const val HEADER_RESPONSE_KEY = "server-timing"
        private const val HEADER_DESCRIPTION_KEY = "desc="
        private const val HEADER_DELIMITER = "," //Header list is comma separated
        private const val HEADER_VALUE_DELIMITER = ";" //Pairs in each header are semicolon separated
        private const val DESC_YES_VALUE = "y" //Description of y = yes for cross-region
        private const val DESC_NO_VALUE = "n" //Description of n = no for cross-region

        //Mapping from the server-timing header key to the enum, as key does not necessarily map directly
        private val mNameToResponseType = ImmutableMap.of("amz-cr", HeaderResponseType.IS_CROSS_REGION,
                                                          "amz-rp", HeaderResponseType.ROUTE)

        //CRC Endpoints
        const val IAD_URL_SUBSTRING = ".na.api."
        const val DUB_URL_SUBSTRING = ".eu.api."
        const val PDX_URL_SUBSTRING = ".fe.api."
        const val ZAZ_URL_SUBSTRING = ".zaz.api."

        //Fallbacks for methodName and crc fields in Minerva event
        const val ENDPOINT_KEY_NAME = "methodName"

        //Minerva Metric constant keys
        const val METRIC_MINERVA_KEY = "metric"
        const val VAL_MINERVA_KEY = "val"
        const val ISCRC_MINERVA_KEY = "isCrc"
        const val ROUTE_MINERVA_KEY = "route"
    }

    //Parsed state
    private var mContainedHeaders = false
    private var mCrossRegionRouteType: RouteType = RouteType.UNKNOWN
    private var mRoute: ResponsePathType = ResponsePathType.Unsupported
    private var mUrl : URL? = null

    /**
     * Parses out the cross-region information from the provided response.
     * @param responseHeaders The response headers to parse for the cross-region information
     * @param requestUrl The URL of the request which will be used as fallback if the headers don't provide
     * sufficient information
     */
    fun parse(responseHeaders: Headers, requestUrl : URL, logger: Logger?) : CrossRegionHeaderParser {
        // OkHttp matches the header name case-insensitively and returns only the last
        // server-timing value.
        val serverTimingHeader = responseHeaders[HEADER_RESPONSE_KEY]
        mUrl = requestUrl

        //Confirm HTTP headers server timing key is set.
        mContainedHeaders = serverTimingHeader != null
        if(!mContainedHeaders) {
            //Early return since don't have any headers to parse through
            mCrossRegionRouteType = RouteType.UNKNOWN
            mRoute = ResponsePathType.Unsupported
            return this
        }

        //Header is not null, parse it based on it's constants
        val headers = serverTimingHeader!!.split(HEADER_DELIMITER.toRegex())
        for(header in headers){
            // Entries are not trimmed, so a name after ", " keeps its leading space and will not
            // match amz-cr or amz-rp.
            val keyValuePairs = header.split(HEADER_VALUE_DELIMITER.toRegex())

            var headerResponseType = HeaderResponseType.UNSUPPORTED
            if(mNameToResponseType.containsKey(keyValuePairs[0])){
                headerResponseType = mNameToResponseType[keyValuePairs[0]]!!
            }
            // The first piece is the metric name; the rest are key/value pairs.
            if(headerResponseType != HeaderResponseType.UNSUPPORTED) {
                //First entry is the name, rest are named pair
                parseCrcDescriptionFromKeyValuePairs(headerResponseType, keyValuePairs, logger)
            }
        }

        //Try parsing the response from the server URL and fallback on that if needed
        if(mCrossRegionRouteType == RouteType.NO) {
            // This runs only when amz-cr said "n". A known host then overrides any amz-rp route.
            // An unknown host keeps the parsed route.
            parseServerURL(requestUrl, logger)
        }
        return this
    }

    /** Parse out the desc$ value for the cross-region header information.
     * @param headerType The type of the HTTP header being parsed
     * @param kvpList The list of key/value pairs for the header.
     * @param logger logger to print parsing warning or errors
     */
    private fun parseCrcDescriptionFromKeyValuePairs(headerType: HeaderResponseType?, kvpList : List<String>, logger: Logger?) {
        //Skip the first entry since it's just the header name
        for(i in 1 until kvpList.size) {
            val keyValuePair = kvpList[i]
            if(keyValuePair.startsWith(HEADER_DESCRIPTION_KEY)) {
                //Returns the entry for the description, minus the actual field name, ignoring the quotes
                val headerEntry = keyValuePair.substring(HEADER_DESCRIPTION_KEY.length+1,
                                                         keyValuePair.length-1)
                when(headerType) {
                    null -> {
                        //Since earlier code requires that we never pass in with a HeaderResponseType that isn't supported, this case should never happen.
                    }
                    HeaderResponseType.IS_CROSS_REGION -> mCrossRegionRouteType = parseRouteType(headerEntry)
                    HeaderResponseType.ROUTE -> mRoute = parseRouteDesc(headerEntry, logger)
                    HeaderResponseType.UNSUPPORTED -> {
                        //Do nothing
                    }
                }
            }
        }
    }

    /**
     * Parse the URI to determine which region the CRC went to as backup
     * @param url The URL that was used during the request to the endpoint.
     */
    private fun parseServerURL(url: URL, logger: Logger?) {
        val serverHost = url.host
        // The first matching substring wins, checked in the order IAD, DUB, PDX, ZAZ. For example,
        // a host with ".eu.api." gives DUB.
        if(serverHost.contains(IAD_URL_SUBSTRING)) {
            mRoute = ResponsePathType.IAD
        } else if(serverHost.contains(DUB_URL_SUBSTRING)) {
            mRoute = ResponsePathType.DUB
        } else if(serverHost.contains(PDX_URL_SUBSTRING)) {
            mRoute = ResponsePathType.PDX
        } else if(serverHost.contains(ZAZ_URL_SUBSTRING)) {
            mRoute = ResponsePathType.ZAZ
        } else {
            logger?.log(Logger.Type.WARN, "Unable to resolve unexpected CRC host: $serverHost")
        }
    }

    /**
     * Translate the description from the parsed out entry.
     * @param desc The String to be parsed.
     * @return The response path from the description.
     */
    private fun parseRouteDesc(desc : String, logger: Logger?) : ResponsePathType {
        var processedDescription = desc
        // This depends on amz-cr already being parsed, so its entry must come before amz-rp in the
        // header. Otherwise the desc is treated as cross-region.
        if(mCrossRegionRouteType == RouteType.NO) {
            if(desc.contains("->")) {
                val splitRoute = desc.split("->")
                // With "n", only a same-region pair resolves, e.g. PDX->PDX gives PDX. PDX->NRT
                // gives Unsupported without a warning.
                if(splitRoute.size == 2 && splitRoute[0] == splitRoute[1]) {
                    for(path in ResponsePathType.values()) {
                        if(path.toString().equals(splitRoute[0], true)) {
                            return path
                        }
                    }
                }
                return ResponsePathType.Unsupported
            }
        } else {
            // For example, PDX->NRT becomes PDX2NRT. Matching below ignores case.
            processedDescription = desc.replace("->", "2")
        }

        for(path in ResponsePathType.values()) {
            if(path.toString().equals(processedDescription,true)) {
                return path
            }
        }

        logger?.log(Logger.Type.WARN, "Unable to resolve unexpected CRC route: $desc")
        return ResponsePathType.Unsupported
    }

    /**
     * Translates the description key/value pair into an enum.
     * @param desc String representation of the description for the server-timing header
     * @return The route type of the response.
     */
    private fun parseRouteType(desc: String) : RouteType {
        // Matching is exact and case-sensitive; anything but "y" or "n" gives UNKNOWN.
        return when (desc) {
            DESC_NO_VALUE -> {
                RouteType.NO
            }
            DESC_YES_VALUE -> {
                RouteType.YES
            }
            else -> RouteType.UNKNOWN
        }
    }

    /**
     * Create a Cross Region Header instance from all the parsed out information and save it.
     */
    fun build() = if(!mContainedHeaders) {
            RoutingResponse(RouteType.UNKNOWN, ResponsePathType.Unsupported)
        } else {
            RoutingResponse(mCrossRegionRouteType, mRoute)
        }

    /* URI query field names */
    private val ENTITY_ID_STR = "entityId="
    private val TITLE_ID_STR = "titleId="
    private val ITEM_ID_STR = "itemId="
    private val PAGE_ID_STR = "pageId="
    private val PAGE_TYPE_STR = "pageType="
    private val SEARCH_STR = "phrase="

    /* Helper Functions */
    fun getUriField(field: String, uri: String): String? {
        // Finds the first case-sensitive occurrence anywhere in the URL, not only at a parameter
        // boundary. The value is returned still URL-encoded. For example,
        // "?pageId=home&pageType=x" with "pageId=" gives "home".
        val startIndex = uri.indexOf(field, 0, false)
        if(startIndex < 0) {
            return null
        }

        val startIndexOfEntityId = startIndex + field.length
        val endIndexOfEntityId = uri.indexOf("&", startIndexOfEntityId, false)
        if(endIndexOfEntityId < 0) {
            return uri.substring(startIndexOfEntityId) // no ampersand case
        }

        return uri.substring(startIndexOfEntityId, endIndexOfEntityId)
    }

    fun getSwiftPageFromUri(uri: String): String? {
        val pageId = getUriField(PAGE_ID_STR, uri)
        val pageType = getUriField(PAGE_TYPE_STR, uri)
        if(pageId != null && pageType != null) {
            return "$pageId/$pageType"
        }
        return null
    }

    fun getSearchTermFromUri(uri: String): String? {
        return getUriField(SEARCH_STR, uri)
    }

    /**
     * Precedence is entityId, then titleId, then itemId.
     */
    fun getGTIFromUri(uri: String): String? {
        return getUriField(ENTITY_ID_STR, uri)
                ?: getUriField(TITLE_ID_STR, uri)
                ?: getUriField(ITEM_ID_STR, uri)
    }

    @Throws(UnsupportedEncodingException::class)
    fun getRelevantUriInfo() : String {
        // Returns only the first available of title ID, search phrase, or page. A leading space is
        // added so the result can be appended directly to a log line.
        val uri = mUrl ?: return ""

        val uriString = uri.toString()
        val gtiStr = getGTIFromUri(uriString)
        if(gtiStr != null) {
            return " ($gtiStr)"
        }

        val searchStr = getSearchTermFromUri(uriString)
        if(searchStr != null) {
            // Only the search phrase is decoded, e.g. "star%20trek" becomes "star trek".
            return " (" + URLDecoder.decode(searchStr, "UTF-8") + ")"
        }

        val swiftPageStr = getSwiftPageFromUri(uriString)
        if(swiftPageStr != null) {
            return " ($swiftPageStr)"
        }

        return ""
    }

    /**
     * Log the parsed cross-region route of the request.
     * @param logger The logger for which to log the event.
     */
    @Throws(UnsupportedEncodingException::class)
    fun logEvent(logger: Logger) {
        // Nothing is logged before parse, without headers, or when amz-cr was missing or
        // unrecognised.
        if(mUrl != null) {
            val endpoint = mUrl!!.authority
            val api = mUrl!!.path
            if(mContainedHeaders) {
                val printableString = "${mRoute} - $endpoint$api${getRelevantUriInfo()}"
                if (mCrossRegionRouteType == RouteType.NO) {
                    logger.log(Logger.Type.DEBUG, "Non-CRC - $printableString")
                } else if (mCrossRegionRouteType == RouteType.YES) {
                    logger.log(Logger.Type.DEBUG, "CRC - $printableString")
                }
            }
        }
    }
}
