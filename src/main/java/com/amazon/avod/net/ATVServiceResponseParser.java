package com.amazon.avod.net;

import com.amazon.avod.core.AVODRemoteException;

/**
 * JSONObjectResponseParser implementations take a JSONObject and extract either the status of the
 * call or other relevant data.
 * @param <T> - Represents the return object (return type of {@link #parseResponse(String)}
 * @deprecated Use {@link com.amazon.avod.http.Parser} instead
 */
@Deprecated
public interface ATVServiceResponseParser<T> {
    /**
     * Parses a JSONObject response. In general, it's callee's responsibility to ensure that the
     * status of the response is success.
     * @param response - a String holding a json string return from a service call.
     * @return T the dependent type indicated as per the story behind IJSONResponseParser
     * @throws AVODRemoteException
     */
    T parseResponse(String response) throws AVODRemoteException;

    /** Constants that represent the status code on the responses from a service call in JSON */
    public static final class STATUS_CODE {
        /**
         * Compared against the status field of the response's "message" object to detect a failed
         * call.
         */
        public static final String ERROR = "ERROR";
    }

    /** Constants that represent the field keys on the response from a service call in JSON */
    public static final class MESSAGE_FIELD {
        public static final String METADATA = "metadata";
        /**
         * Key of the status field, whose value is checked against STATUS_CODE.ERROR.
         */
        public static final String STATUS = "statusCode";
        public static final String BODY = "body";
    }
}
