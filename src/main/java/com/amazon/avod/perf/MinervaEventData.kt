/*
 * Declares a catalogue of metric groups and metric schemas, plus a small value type that pairs one
 * group with one schema for a single event. MinervaEventData holds that pair and a mutable
 * reporting flag. MetricGroup maps each group to a group id string and the set of MetricSchema
 * values it accepts. MetricSchema gives each schema a dev id, a prod id and one SupportedPivots
 * label. Which id is used and what each pivot label means is decided by the code that reads these
 * values. Nothing here runs logic beyond building constants.
 */
package com.amazon.avod.perf

/**
 * Only metricGroup and metricSchema are constructor properties, so they alone drive the generated
 * equals, hashCode, toString, componentN and copy. Nothing here checks that metricSchema is one of
 * metricGroup.schemas. Any pairing the caller passes, such as NETWORK with AUTH_SIMPLE_METRIC, is
 * accepted as is.
 */
data class MinervaEventData(
    val metricGroup: MetricGroup,
    val metricSchema: MetricSchema){
  /**
   * Declared in the class body, so it is left out of equals, hashCode, toString and copy. Two
   * instances with the same group and schema are equal even if only one has the flag set, and a
   * HashSet keeps just one of them. copy() always gives a new instance with the flag back at
   * false, so it must be set again after copying.
   */
  var ignoreMinervaListenerReporting = false

  /**
   * Each constant carries a group id string and the schemas allowed under it, built with setOf,
   * which gives a read-only set. Lookups by name() or valueOf depend on the constant names.
   * Reordering the constants changes ordinal() and the order of entries() and values().
   */
  enum class MetricGroup(val id: String, val schemas: Set<MetricSchema>) {
    //** For Unit Test Only */
    FOR_UNIT_TESTS("testMgId", setOf(MetricSchema.FOR_UNIT_TESTS)),

    /**
     * From here on each group is given a literal id string, and every group except NETWORK lists
     * exactly one schema. No two groups share a schema, so a schema points back to a single group.
     */
    AGEVERIFICATION("5n3vsmh0", setOf(MetricSchema.AGEVERIFICATION_SIMPLE_METRIC)),
    APP_STORE_AGE_VERIFICATION("524rm5mt", setOf(MetricSchema.APP_STORE_AGE_VERIFICATION_SIMPLE_METRIC)),
    APP_SUNSETTING("f5zzfwvh", setOf(MetricSchema.APP_SUNSETTING_SIMPLE_METRIC)),
    APPUID("0slvevq8", setOf(MetricSchema.APPUID_SIMPLE_METRIC)),
    AUTH("lmzh6go1", setOf(MetricSchema.AUTH_SIMPLE_METRIC)),
    SETTINGS("4l8rwql3", setOf(MetricSchema.SETTINGS_SIMPLE_METRIC)),
    AVAILABILITY("al3o366w", setOf(MetricSchema.AVAILABILITY_SIMPLE_METRIC)),
    CAROUSEL("0h34kytf", setOf(MetricSchema.CAROUSEL_SIMPLE_METRIC)),
    CLICKSTREAM("9g2stt0g", setOf(MetricSchema.CLICKSTREAM_SIMPLE_METRIC)),
    COLLECTIONS("xpqjle7e", setOf(MetricSchema.COLLECTIONS_SIMPLE_METRIC)),
    /**
     * This group uses a readable id, and its schema DCM_TO_INSIGHTS_ONLY has the same string for
     * devId and prodId.
     */
    DCM_TO_INSIGHTS_ONLY("dcmId", setOf(MetricSchema.DCM_TO_INSIGHTS_ONLY)),
    DEEP_LINK("mzo8szlv", setOf(MetricSchema.DEEP_LINK_SIMPLE_METRIC)),
    DETAIL_PAGE("e261jzvc", setOf(MetricSchema.DETAIL_PAGE_SIMPLE_METRIC)),
    DIALOG("jy3v81io", setOf(MetricSchema.DIALOG_SIMPLE_METRIC)),
    DOWNLOADS("hrko6i4c", setOf(MetricSchema.DOWNLOADS_SIMPLE_METRIC)),
    ENGAGE("jjr6qfpo", setOf(MetricSchema.ENGAGE_SIMPLE_METRIC)),
    EPG("9ipco3vp", setOf(MetricSchema.EPG_SIMPLE_METRIC)),
    EPRIVACY("6z99qvsi", setOf(MetricSchema.EPRIVACY_SIMPLE_METRIC)),
    EVENT_MANAGEMENT("spcpuo0o", setOf(MetricSchema.EVENT_MANAGEMENT_SIMPLE_METRIC)),
    FIRESTORM("oziugpga", setOf(MetricSchema.FIRESTORM_SIMPLE_METRIC)),
    FTV_PROFILES("c753uojl", setOf(MetricSchema.FTV_PROFILES_SIMPE_METRIC)),
    IMAGE("ypcveh86", setOf(MetricSchema.IMAGE_SIMPLE_METRIC)),
    IMPRESSIONS("4384z7dl", setOf(MetricSchema.IMPRESSIONS_SIMPLE_METRIC)),
    INTERACTIVE_VIDEO_ADS("2gbudt13", setOf(MetricSchema.INTERACTIVE_VIDEO_ADS_SIMPLE_METRIC)),
    LINEAR("xq55c401", setOf(MetricSchema.LINEAR_SIMPLE_METRIC)),
    LIVE_EVENTS("9le4qohe", setOf(MetricSchema.LIVE_EVENTS_SIMPLE_METRIC)),
    LOCALIZATION("3hjbxcdq", setOf(MetricSchema.LOCALIZATION_SIMPLE_METRIC)),
    LOCATION("lu6pswwy", setOf(MetricSchema.LOCATION_SIMPLE_METRIC)),
    MULTI_DEVICE_SIGN_ON("ado0mvoo", setOf(MetricSchema.MULTI_DEVICE_SIGN_ON_SIMPLE_METRIC)),
    MINERVA_OPS("hb7doldy", setOf(MetricSchema.MINERVA_OPS_SIMPLE_METRIC_WITH_DTID)),
    /**
     * NETWORK is the only group with two schemas. setOf keeps argument order, so iterating its set
     * yields NETWORK_SIMPLE_METRIC before NETWORK_CRC. That is the reverse of their declaration
     * order in MetricSchema.
     */
    NETWORK("z04m768z", setOf(MetricSchema.NETWORK_SIMPLE_METRIC, MetricSchema.NETWORK_CRC)),
    PAGE_CACHE("zfthoo9b", setOf(MetricSchema.PAGE_CACHE_SIMPLE_METRIC)),
    PAGE_LOAD("t3jubhgp", setOf(MetricSchema.PAGE_LOAD_SIMPLE_METRIC)),
    PERFORMANCE("jsbmr6oa", setOf(MetricSchema.PERFORMANCE_SIMPLE_METRIC)),
    /**
     * Most PLAYBACK groups point at a schema labelled DEFAULT_WITH_DTID. PLAYBACK_LOCATION below
     * is an exception, and PLAYBACK_TTFF carries DEFAULT_WITH_DTID_AND_UX_EXPERIENCE.
     */
    PLAYBACK_ADS("54er6vxf", setOf(MetricSchema.PLAYBACK_ADS_SIMPLE_METRIC_WITH_DTID)),
    PLAYBACK_ALEXA("42k44a9z", setOf(MetricSchema.PLAYBACK_ALEXA_SIMPLE_METRIC_WITH_DTID)),
    PLAYBACK_CACHING("bi2w6tvx", setOf(MetricSchema.PLAYBACK_CACHING_SIMPLE_METRIC_WITH_DTID)),
    PLAYBACK_DOWNLOAD("mt9heyvh", setOf(MetricSchema.PLAYBACK_DOWNLOAD_SIMPLE_METRIC_WITH_DTID)),
    PLAYBACK_DRM("j6cl1kmv", setOf(MetricSchema.PLAYBACK_DRM_SIMPLE_METRIC_WITH_DTID)),
    PLAYBACK_ERROR("cagtcmav", setOf(MetricSchema.PLAYBACK_ERROR_SIMPLE_METRIC_WITH_DTID)),
    PLAYBACK_LIVE("zb4owdek", setOf(MetricSchema.PLAYBACK_LIVE_SIMPLE_METRIC_WITH_DTID)),
    /**
     * Unlike its playback neighbours, PLAYBACK_LOCATION_SIMPLE_METRIC carries
     * SupportedPivots.DEFAULT, so events in this group get no DTID label from their schema.
     */
    PLAYBACK_LOCATION("lqe8mgnh", setOf(MetricSchema.PLAYBACK_LOCATION_SIMPLE_METRIC)),
    PLAYBACK_MEDIA_SYSTEM("hn7nii4l", setOf(MetricSchema.PLAYBACK_MEDIA_SYSTEM_SIMPLE_METRIC_WITH_DTID)),
    PLAYBACK_MEMORY("30fynzzi", setOf(MetricSchema.PLAYBACK_MEMORY_SIMPLE_METRIC_WITH_DTID)),
    PLAYBACK_MIRO("iev6hswl", setOf(MetricSchema.PLAYBACK_MIRO_SIMPLE_METRIC_WITH_DTID)),
    PLAYBACK_TIME_HOP("5rw4ry6r", setOf(MetricSchema.PLAYBACK_TIME_HOP_SIMPLE_METRIC_WITH_DTID)),
    // Avod Playback HFR Perf Evaluator Metric
    PLAYBACK_HFR_PERF_EVALUATOR("jp8cs0dq", setOf(MetricSchema.PLAYBACK_HFR_PERF_EVALUATOR_SIMPLE_METRIC_WITH_DTID)),
    PLAYBACK_MISC("4xlfks6y", setOf(MetricSchema.PLAYBACK_MISC_SIMPLE_METRIC_WITH_DTID)),
    PLAYBACK_MODE_SWITCH("4b82smb8", setOf(MetricSchema.PLAYBACK_MODE_SWITCH_SIMPLE_METRIC_WITH_DTID)),
    PLAYBACK_PRS("xe0cq6z6", setOf(MetricSchema.PLAYBACK_PRS_SIMPLE_METRIC_WITH_DTID)),
    // Avod Playback Rapid Recap Metric
    PLAYBACK_RAPID_RECAP("05110zi2", setOf(MetricSchema.PLAYBACK_RAPID_RECAP_SIMPLE_METRIC_WITH_DTID)),
    PLAYBACK_RATINGS("97cb7dyc", setOf(MetricSchema.PLAYBACK_RATINGS_SIMPLE_METRIC_WITH_DTID)),
    PLAYBACK_SDK("33o1eltn", setOf(MetricSchema.PLAYBACK_SDK_SIMPLE_METRIC_WITH_DTID)),
    PLAYBACK_SUBTITLES("y1bblbkh", setOf(MetricSchema.PLAYBACK_SUBTITLES_SIMPLE_METRIC_WITH_DTID)),
    PLAYBACK_TRICKPLAY("at1l9i8k", setOf(MetricSchema.PLAYBACK_TRICKPLAY_SIMPLE_METRIC_WITH_DTID)),
    PLAYBACK_TTFF("ins7i4eg", setOf(MetricSchema.PLAYBACK_TTFF_SIMPLE_METRIC_WITH_DTID)),
    PLAYBACK_UPSCALER("u3s12312", setOf(MetricSchema.PLAYBACK_UPSCALER_SIMPLE_METRIC_WITH_DTID)),
    PLAYBACK_LIVE_EXPLORE("a706x6pm", setOf(MetricSchema.PLAYBACK_LIVE_EXPLORE_METRIC_WITH_DTID)),
    PRELOAD("opjm4ao9", setOf(MetricSchema.PRELOAD_SIMPLE_METRIC)),
    PRIME_VIDEO_CHANNELS("vgrukaaa", setOf(MetricSchema.PRIME_VIDEO_CHANNELS_SIMPLE_METRIC)),
    PROFILES("2w80p5ve", setOf(MetricSchema.PROFILES_SIMPLE_METRIC)),
    PURCHASING("4w7f2eca", setOf(MetricSchema.PURCHASING_SIMPLE_METRIC)),
    PUSH_NOTIFICATION("oqbtrrj8", setOf(MetricSchema.PUSH_NOTIFICATION_SIMPLE_METRIC)),
    RESILIENCY("afn6cssq", setOf(MetricSchema.RESILIENCY_SIMPLE_METRIC)),
    SEARCH("2cpf9fn1", setOf(MetricSchema.SEARCH_SIMPLE_METRIC)),
    SECONDSCREEN("q4yv5dwm", setOf(MetricSchema.SECONDSCREEN_SIMPLE_METRIC)),
    SESSION("fgietj1p", setOf(MetricSchema.SESSION_SIMPLE_METRIC)),
    SONAR("mbx20757", setOf(MetricSchema.SONAR_SIMPLE_METRIC_WITH_DTID)),
    SPLASH_SCREEN("fknzo2ma", setOf(MetricSchema.SPLASH_SCREEN_SIMPLE_METRIC)),
    STRUCTSTAT("hc9yus8u", setOf(MetricSchema.STRUCTSTAT_SIMPLE_METRIC)),
    TITLE_REACTIONS("5b9nj0sy", setOf(MetricSchema.TITLE_REACTIONS_SIMPLE_METRIC)),
    TOOLTIPS("3tcihxdk", setOf(MetricSchema.TOOLTIPS_SIMPLE_METRIC)),
    VIDEO_FORWARD("b898ea40", setOf(MetricSchema.VIDEO_FORWARD_SIMPLE_METRIC)),
    VOICE("gffrr1ew", setOf(MetricSchema.VOICE_SIMPLE_METRIC_WITH_DTID)),
    WATCHLIST("88be1liq", setOf(MetricSchema.WATCHLIST_SIMPLE_METRIC)),
    WEBVIEW("6sg287nc", setOf(MetricSchema.WEBVIEW_SIMPLE_METRIC)),
    XBD("vvdcx7xp", setOf(MetricSchema.XBD_SIMPLE_METRIC)),
    XRAY_LIVE("k9zrjhjd", setOf(MetricSchema.XRAY_LIVE_SIMPLE_METRIC)),
    XRAY_VOD("1jmt9npc", setOf(MetricSchema.XRAY_VOD_SIMPLE_METRIC)),
    /**
     * The pivot label comes from each schema's third argument, not from its name.
     * PAUSE_ADS_SIMPLE_METRIC and IVA_ADS_SIMPLE_METRIC both carry DEFAULT_WITH_DTID even though
     * their names lack the WITH_DTID suffix.
     */
    PAUSE_ADS("f4anu9vw", setOf(MetricSchema.PAUSE_ADS_SIMPLE_METRIC)),
    IVA_ADS("ftw8ldu9", setOf(MetricSchema.IVA_ADS_SIMPLE_METRIC)),
    /**
     * The constant list ends without a semicolon because MetricGroup declares no members after it.
     * Adding a function or property to the enum would need one here.
     */
    AD_FEEDBACK("mphisre6", setOf(MetricSchema.AD_FEEDBACK_SIMPLE_METRIC_WITH_DTID))
  }

  /**
   * Each schema holds two ids, one labelled dev and one labelled prod, and a single
   * SupportedPivots value. The declaration order differs from MetricGroup, so ordinals of the two
   * enums do not line up. For example, SETTINGS_SIMPLE_METRIC sits between AUTH and APP_SUNSETTING
   * here but after AUTH in MetricGroup. Match them only through MetricGroup.schemas.
   */
  enum class MetricSchema(val devId: String,
                          val prodId: String,
                          val supportedPivots: SupportedPivots) {
    /**
     * The dev and prod ids differ, so a test can see which of the two a consumer read.
     */
    FOR_UNIT_TESTS("testDevSchemaId", "testProdSchemaId", SupportedPivots.DEFAULT),

    AGEVERIFICATION_SIMPLE_METRIC("6adf/2/01330410", "hxu9/2/01330410", SupportedPivots.DEFAULT),
    APP_STORE_AGE_VERIFICATION_SIMPLE_METRIC("j357/2/01330470", "mefo/2/01330470", SupportedPivots.DEFAULT),
    APPUID_SIMPLE_METRIC("e36q/2/01330410", "wdv8/2/01330410", SupportedPivots.DEFAULT),
    AUTH_SIMPLE_METRIC("pzaj/2/02330410", "j9dg/2/01330410", SupportedPivots.DEFAULT),
    SETTINGS_SIMPLE_METRIC("bo0l/2/01330470", "zsj3/2/02330470", SupportedPivots.DEFAULT),
    APP_SUNSETTING_SIMPLE_METRIC("6vjw/2/01330410", "qxlb/2/01330410", SupportedPivots.DEFAULT),
    /**
     * AVAILABILITY and PLAYBACK_TTFF are the two schemas labelled
     * DEFAULT_WITH_DTID_AND_UX_EXPERIENCE. Code that checks for either DTID or UX experience
     * support has to accept this combined label too.
     */
    AVAILABILITY_SIMPLE_METRIC("xiao/2/01330470",
        "441r/2/01330470",
        SupportedPivots.DEFAULT_WITH_DTID_AND_UX_EXPERIENCE),
    CAROUSEL_SIMPLE_METRIC("et90/2/01330410", "gdg5/2/01330410", SupportedPivots.DEFAULT),
    CLICKSTREAM_SIMPLE_METRIC("2n0c/2/02330410", "rg75/2/01330410", SupportedPivots.DEFAULT),
    COLLECTIONS_SIMPLE_METRIC("yaob/2/01330410", "5u7x/2/03330410", SupportedPivots.DEFAULT),
    /**
     * devId and prodId are the same string, so choosing dev or prod gives the same id for this
     * schema.
     */
    DCM_TO_INSIGHTS_ONLY("dcmMigrationSchemaId",
        "dcmMigrationSchemaId",
        SupportedPivots.DEFAULT),
    DEEP_LINK_SIMPLE_METRIC("4rph/2/01330410", "869x/2/02330410", SupportedPivots.DEFAULT),
    DETAIL_PAGE_SIMPLE_METRIC("0rd4/2/01330410", "b2d7/2/01330410", SupportedPivots.DEFAULT),
    /**
     * DIALOG is the only schema labelled DEFAULT_WITH_MINOR_VERSION.
     */
    DIALOG_SIMPLE_METRIC("1qkd/2/02330470",
        "lvct/2/02330470",
        SupportedPivots.DEFAULT_WITH_MINOR_VERSION),
    DOWNLOADS_SIMPLE_METRIC("axdv/2/02330410", "6kza/2/01330410", SupportedPivots.DEFAULT),
    ENGAGE_SIMPLE_METRIC("ga6v/2/01330410", "8s8a/2/01330470", SupportedPivots.DEFAULT),
    EPG_SIMPLE_METRIC("49m3/2/01330410", "1hfd/2/01330410", SupportedPivots.DEFAULT),
    EPRIVACY_SIMPLE_METRIC("hslh/2/01330410", "bapr/2/01330410", SupportedPivots.DEFAULT),
    EVENT_MANAGEMENT_SIMPLE_METRIC("vv7w/2/02330410", "vfkp/2/01330410", SupportedPivots.DEFAULT),
    FIRESTORM_SIMPLE_METRIC("sm2a/2/02330470", "xxx", SupportedPivots.DEFAULT),
    FTV_PROFILES_SIMPE_METRIC("vkd0/2/02330410", "iupb/2/01330410", SupportedPivots.DEFAULT_WITH_DTID),
    IMAGE_SIMPLE_METRIC("6dwb/2/01330410", "vc6g/2/01330410", SupportedPivots.DEFAULT),
    IMPRESSIONS_SIMPLE_METRIC("lwlt/2/02330410", "udvf/2/01330410", SupportedPivots.DEFAULT),
    INTERACTIVE_VIDEO_ADS_SIMPLE_METRIC("goyf/2/01330410", "9vuu/2/01330410", SupportedPivots.DEFAULT),
    LINEAR_SIMPLE_METRIC("v6tq/2/02330410", "iy0j/2/01330410", SupportedPivots.DEFAULT),
    LIVE_EVENTS_SIMPLE_METRIC("22b6/2/02330410", "007d/2/01330410", SupportedPivots.DEFAULT),
    LOCALIZATION_SIMPLE_METRIC("dnjm/2/01330410", "7jl8/2/01330410", SupportedPivots.DEFAULT),
    LOCATION_SIMPLE_METRIC("s21q/2/02330410", "4gpq/2/01330410", SupportedPivots.DEFAULT),
    MULTI_DEVICE_SIGN_ON_SIMPLE_METRIC("yzqn/2/02330470", "l54n/2/01330470", SupportedPivots.DEFAULT),
    MINERVA_OPS_SIMPLE_METRIC_WITH_DTID("692w/2/02330410", "e81g/2/01330410", SupportedPivots.DEFAULT_WITH_DTID),
    /**
     * NETWORK_CRC is declared before NETWORK_SIMPLE_METRIC, but both belong to the NETWORK group.
     * Iteration over that group's set yields them in the opposite order.
     */
    NETWORK_CRC("hc8z/2/02330470", "20bb/2/01330470", SupportedPivots.DEFAULT),
    NETWORK_SIMPLE_METRIC("uym3/2/01330410", "pga2/2/01330410", SupportedPivots.DEFAULT),
    PAGE_CACHE_SIMPLE_METRIC("qpz2/2/02330410", "ivqs/2/01330410", SupportedPivots.DEFAULT),
    /**
     * PAGE_LOAD and PERFORMANCE are the schemas labelled DEFAULT_WITH_UX_EXPERIENCE. Their devId
     * and prodId strings differ, as they do for most schemas.
     */
    PAGE_LOAD_SIMPLE_METRIC("qxw1/2/02330470",
        "e537/2/01330470",
        SupportedPivots.DEFAULT_WITH_UX_EXPERIENCE),
    PERFORMANCE_SIMPLE_METRIC("cnce/2/03330470",
        "86ba/2/01330470",
        SupportedPivots.DEFAULT_WITH_UX_EXPERIENCE),
    PLAYBACK_ADS_SIMPLE_METRIC_WITH_DTID("rt47/2/01330410", "1igi/2/01330410", SupportedPivots.DEFAULT_WITH_DTID),
    PLAYBACK_ALEXA_SIMPLE_METRIC_WITH_DTID("byvi/2/01330410", "ya48/2/01330410", SupportedPivots.DEFAULT_WITH_DTID),
    PLAYBACK_CACHING_SIMPLE_METRIC_WITH_DTID("5mzi/2/01330410", "derl/2/01330410", SupportedPivots.DEFAULT_WITH_DTID),
    PLAYBACK_DOWNLOAD_SIMPLE_METRIC_WITH_DTID("7pqs/2/01330410",
        "gy4o/2/01330410",
        SupportedPivots.DEFAULT_WITH_DTID),
    PLAYBACK_DRM_SIMPLE_METRIC_WITH_DTID("m023/2/01330410", "fu9y/2/01330410", SupportedPivots.DEFAULT_WITH_DTID),
    PLAYBACK_ERROR_SIMPLE_METRIC_WITH_DTID("iqgj/2/01330410", "6o2k/2/01330410", SupportedPivots.DEFAULT_WITH_DTID),
    PLAYBACK_LIVE_SIMPLE_METRIC_WITH_DTID("abee/2/01330410", "cxre/2/01330410", SupportedPivots.DEFAULT_WITH_DTID),
    PLAYBACK_LOCATION_SIMPLE_METRIC("ixyv/2/04330470", "luh2/2/01330470", SupportedPivots.DEFAULT),
    PLAYBACK_MEDIA_SYSTEM_SIMPLE_METRIC_WITH_DTID("pdx5/2/01330410",
        "dosv/2/01330410",
        SupportedPivots.DEFAULT_WITH_DTID),
    PLAYBACK_MEMORY_SIMPLE_METRIC_WITH_DTID("qi7c/2/01330410", "1t5q/2/01330410", SupportedPivots.DEFAULT_WITH_DTID),
    PLAYBACK_MIRO_SIMPLE_METRIC_WITH_DTID("0yzo/2/01330410", "5pox/2/01330410", SupportedPivots.DEFAULT_WITH_DTID),
    PLAYBACK_TIME_HOP_SIMPLE_METRIC_WITH_DTID("wvid/2/01330410", "bbx0/2/01330410", SupportedPivots.DEFAULT_WITH_DTID),
    // Avod Playback HFR Perf Evaluator Metric
    PLAYBACK_HFR_PERF_EVALUATOR_SIMPLE_METRIC_WITH_DTID("6846/2/05330410",
        "zrq6/2/01330410",
        SupportedPivots.DEFAULT_WITH_DTID),
    PLAYBACK_MISC_SIMPLE_METRIC_WITH_DTID("k5ml/2/01330410", "u9lv/2/01330410", SupportedPivots.DEFAULT_WITH_DTID),
    PLAYBACK_MODE_SWITCH_SIMPLE_METRIC_WITH_DTID("799z/2/01330410",
        "3clj/2/01330410",
        SupportedPivots.DEFAULT_WITH_DTID),
    PLAYBACK_PRS_SIMPLE_METRIC_WITH_DTID("ozct/2/01330410", "pouf/2/01330410", SupportedPivots.DEFAULT_WITH_DTID),
    // Avod Playback Rapid Recap Metric
    PLAYBACK_RAPID_RECAP_SIMPLE_METRIC_WITH_DTID("auja/2/01330410",
        "hga1/2/01330410",
        SupportedPivots.DEFAULT_WITH_DTID),
    PLAYBACK_RATINGS_SIMPLE_METRIC_WITH_DTID("zald/2/01330410", "74js/2/01330410", SupportedPivots.DEFAULT_WITH_DTID),
    PLAYBACK_SDK_SIMPLE_METRIC_WITH_DTID("xaxz/2/01330410", "zm2b/2/01330410", SupportedPivots.DEFAULT_WITH_DTID),
    PLAYBACK_SUBTITLES_SIMPLE_METRIC_WITH_DTID("6ue4/2/01330410",
        "cb8u/2/01330410",
        SupportedPivots.DEFAULT_WITH_DTID),
    PLAYBACK_TRICKPLAY_SIMPLE_METRIC_WITH_DTID("fbzq/2/01330410",
        "fq4d/2/01330410",
        SupportedPivots.DEFAULT_WITH_DTID),
    PLAYBACK_TTFF_SIMPLE_METRIC_WITH_DTID("e2wf/2/02330470",
        "2cmc/2/01330470",
        SupportedPivots.DEFAULT_WITH_DTID_AND_UX_EXPERIENCE),
    PLAYBACK_UPSCALER_SIMPLE_METRIC_WITH_DTID("qtp2/2/01330410",
        "qrpk/2/01330410",
        SupportedPivots.DEFAULT_WITH_DTID),
    PLAYBACK_LIVE_EXPLORE_METRIC_WITH_DTID("tlr8/2/01330470", "8yzs/2/02330470", SupportedPivots.DEFAULT_WITH_DTID),
    PRELOAD_SIMPLE_METRIC("xdc4/2/01330410", "xuu6/2/01330410", SupportedPivots.DEFAULT),
    PRIME_VIDEO_CHANNELS_SIMPLE_METRIC("3k1z/2/02330410", "52ws/2/02330410", SupportedPivots.DEFAULT),
    PROFILES_SIMPLE_METRIC("0kx3/2/01330410", "gtai/2/01330410", SupportedPivots.DEFAULT),
    PURCHASING_SIMPLE_METRIC("1tyf/2/01330410", "fif1/2/01330410", SupportedPivots.DEFAULT),
    PUSH_NOTIFICATION_SIMPLE_METRIC("uluo/2/01330410", "flom/2/01330410", SupportedPivots.DEFAULT),
    RESILIENCY_SIMPLE_METRIC("avj2/2/02330410", "fm8p/2/01330410", SupportedPivots.DEFAULT),
    SEARCH_SIMPLE_METRIC("7c53/2/01330410", "5oai/2/01330410", SupportedPivots.DEFAULT),
    SECONDSCREEN_SIMPLE_METRIC("krpv/2/02330410", "h9ja/2/01330410", SupportedPivots.DEFAULT),
    /**
     * SESSION is the only schema labelled DEFAULT_WITH_MINOR_VERSION_AND_UX_EXPERIENCE. A check
     * for minor-version support must accept this value as well as DEFAULT_WITH_MINOR_VERSION.
     */
    SESSION_SIMPLE_METRIC("nehm/2/03330470",
        "55j0/2/02330470",
        SupportedPivots.DEFAULT_WITH_MINOR_VERSION_AND_UX_EXPERIENCE),
    SONAR_SIMPLE_METRIC_WITH_DTID("11ib/2/01330410", "pshf/2/01330410", SupportedPivots.DEFAULT_WITH_DTID),
    SPLASH_SCREEN_SIMPLE_METRIC("3ybn/2/01330410", "tcxj/2/01330410", SupportedPivots.DEFAULT),
    STRUCTSTAT_SIMPLE_METRIC("yq4z/2/01330410", "vs71/2/01330410", SupportedPivots.DEFAULT),
    TITLE_REACTIONS_SIMPLE_METRIC("ju4w/2/01330410", "myw8/2/01330410", SupportedPivots.DEFAULT),
    TOOLTIPS_SIMPLE_METRIC("vcgj/2/01330410", "ybv1/2/01330410", SupportedPivots.DEFAULT),
    VIDEO_FORWARD_SIMPLE_METRIC("2foj/2/01330470", "2yvf/2/01330470", SupportedPivots.DEFAULT),
    VOICE_SIMPLE_METRIC_WITH_DTID("1a50/2/01330410", "sk0s/2/01330410", SupportedPivots.DEFAULT_WITH_DTID),
    WATCHLIST_SIMPLE_METRIC("5l1v/2/02330410", "zswq/2/01330410", SupportedPivots.DEFAULT),
    WEBVIEW_SIMPLE_METRIC("w4vq/2/02330410", "ojw7/2/01330410", SupportedPivots.DEFAULT),
    XBD_SIMPLE_METRIC("e7cf/2/01330410", "8ghk/2/01330410", SupportedPivots.DEFAULT),
    XRAY_LIVE_SIMPLE_METRIC("olf2/2/01330410", "tf7w/2/01330410", SupportedPivots.DEFAULT),
    XRAY_VOD_SIMPLE_METRIC("qgvr/2/02330410", "he1y/2/01330410", SupportedPivots.DEFAULT),
    /**
     * The schema name has no WITH_DTID suffix, yet its pivot label is DEFAULT_WITH_DTID. Code
     * should read supportedPivots rather than parse the name.
     */
    PAUSE_ADS_SIMPLE_METRIC("0zc0/2/02330410", "v7jl/2/02330470", SupportedPivots.DEFAULT_WITH_DTID),
    IVA_ADS_SIMPLE_METRIC("gtcc/2/02330410", "wid5/2/01330410", SupportedPivots.DEFAULT_WITH_DTID),
    /**
     * The semicolon is required because the nested SupportedPivots enum follows the constant list.
     */
    AD_FEEDBACK_SIMPLE_METRIC_WITH_DTID("5d6m/2/02330470", "j6z2/2/01330470", SupportedPivots.DEFAULT_WITH_DTID);

    /**
     * The constants carry no data and are not bit flags. Each combination is its own value, so a
     * check for DTID support has to accept both DEFAULT_WITH_DTID and
     * DEFAULT_WITH_DTID_AND_UX_EXPERIENCE. Adding a constant breaks any exhaustive when expression
     * over this enum until it handles the new value.
     */
    enum class SupportedPivots {
      DEFAULT,
      DEFAULT_WITH_OS_LEVEL,
      DEFAULT_WITH_DTID,
      DEFAULT_WITH_MINOR_VERSION,
      DEFAULT_WITH_UX_EXPERIENCE,
      DEFAULT_WITH_MINOR_VERSION_AND_UX_EXPERIENCE,
      DEFAULT_WITH_DTID_AND_UX_EXPERIENCE,
      CUSTOM,
    }
  }
}
