package com.amazon.avod.xray;

import com.amazon.avod.util.json.ParserMapFunction;

/**
 * Provides a set of constants which can be used to map the {@link XRayFragmentBase} and
 * associated properties to the correct parser.
 */
public class ParserConstants {

    /**
     * The base parse mapper for {@link XRayFragmentBase}s, keyed on the field "version".
     */
    public static final ParserMapFunction<XRayFragmentBase> XRAYFRAGMENTBASE_TYPE_PARSER_MAP_FUNCTION = ParserMapFunction
            .Builder
            .<XRayFragmentBase>newBuilder()
            .addMatch(XRayLegacyFragment.Parser.class, "version", FragmentVersion.LEGACY.getValue())
            .addMatch(XRaySwiftFragment.Parser.class, "version", FragmentVersion.SWIFT.getValue())
            .addMatch(XRayLiveSwiftFragment.Parser.class, "version", FragmentVersion.LIVE_SWIFT.getValue())
            .build();

    /**
     * The base parse mapper for {@link XRayActionTargetBase}s, keyed on both the type field and
     * the version field.
     */
    public static final ParserMapFunction<XRayActionTargetBase> XRAYACTIONTARGETBASE_TYPE_PARSER_MAP_FUNCTION = ParserMapFunction
            .Builder
            .<XRayActionTargetBase>newBuilder()
            .addMatch(XRayWidgetActionTarget.Parser.class, "type", XRayActionTargetType.WIDGET.getValue(), "version", "1")
            .addMatch(XRayItemActionTarget.Parser.class, "type", XRayActionTargetType.ITEM.getValue(), "version", "1")
            .build();

    /**
     * The base parse mapper for {@link XRayBaseAction}s, keyed on both the type field and the
     * version field.
     */
    public static final ParserMapFunction<XRayBaseAction> XRAYBASEACTION_TYPE_PARSER_MAP_FUNCTION = ParserMapFunction
            .Builder
            .<XRayBaseAction>newBuilder()
            .addMatch(XRayRemoveAction.Parser.class, "type", XRayActionType.REMOVE.getValue(), "version", "1")
            .addMatch(XRayAddAction.Parser.class, "type", XRayActionType.ADD.getValue(), "version", "1")
            .addMatch(XRayUpdateAction.Parser.class, "type", XRayActionType.UPDATE.getValue(), "version", "1")
            .build();
}
