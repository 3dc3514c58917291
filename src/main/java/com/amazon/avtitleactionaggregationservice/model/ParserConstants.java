/*
 * Holds four static ParserMapFunction constants, one for each base type given as its type
 * argument, and each is made by calling build() on a new builder with nothing registered before
 * it.
 */
package com.amazon.avtitleactionaggregationservice.model;

import com.amazon.avod.util.json.ParserMapFunction;

public class ParserConstants {

    /**
     * As static final fields, each is built once when the class is loaded and the same instance is
     * shared by every reader.
     */
    public static final ParserMapFunction<TitleActionAggregationException> TITLEACTIONAGGREGATIONEXCEPTION_TYPE_PARSER_MAP_FUNCTION = ParserMapFunction.Builder.<TitleActionAggregationException>newBuilder()
        .build();

    public static final ParserMapFunction<TitleActionAggregationNonRetryableException> TITLEACTIONAGGREGATIONNONRETRYABLEEXCEPTION_TYPE_PARSER_MAP_FUNCTION = ParserMapFunction.Builder.<TitleActionAggregationNonRetryableException>newBuilder()
        .build();

    public static final ParserMapFunction<TitleActionAggregationRetryableException> TITLEACTIONAGGREGATIONRETRYABLEEXCEPTION_TYPE_PARSER_MAP_FUNCTION = ParserMapFunction.Builder.<TitleActionAggregationRetryableException>newBuilder()
        .build();

    public static final ParserMapFunction<TitleActionsDataRequest> TITLEACTIONSDATAREQUEST_TYPE_PARSER_MAP_FUNCTION = ParserMapFunction.Builder.<TitleActionsDataRequest>newBuilder()
        .build();
}
