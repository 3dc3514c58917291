package com.norrivan.presentationcommon;

public final class R {
  private R() {
  }

  public static final class anim {
    public static int expand_horizontally = 2130771996;

    public static int fade_in = 2130771997;

    public static int fade_out = 2130771998;

    private anim() {
    }
  }

  public static final class attr {
    public static int appWidgetInnerRadius = 2130968634;

    public static int appWidgetPadding = 2130968635;

    public static int appWidgetRadius = 2130968636;

    private attr() {
    }
  }

  public static final class bool {
    public static int isDebugBuild = 2131034120;

    public static int isPhone = 2131034121;

    private bool() {
    }
  }

  public static final class color {
    public static int accent1a = 2131099673;

    public static int accent1b = 2131099674;

    public static int accent2 = 2131099675;

    public static int accent2_002 = 2131099676;

    public static int accent2_005 = 2131099677;

    public static int accent3 = 2131099678;

    public static int accent4 = 2131099679;

    public static int accent5 = 2131099680;

    public static int actionBar_background = 2131099683;

    public static int actionBar_logoVrule = 2131099684;

    public static int action_bar_center_color = 2131099685;

    public static int action_bar_end_color = 2131099686;

    public static int action_bar_start_color = 2131099687;

    public static int alert = 2131099688;

    public static int alert2 = 2131099689;

    public static int background2 = 2131099692;

    public static int bingeBackground = 2131099699;

    public static int black = 2131099701;

    public static int black_four = 2131099703;

    public static int bottom_navigation_center_color = 2131099705;

    public static int bottom_navigation_end_color = 2131099706;

    public static int bottom_navigation_start_color = 2131099707;

    public static int defaultText = 2131099798;

    public static int details_blur_shadow = 2131099837;

    public static int epix_activity_background = 2131099842;

    public static int exo_playback_background_color = 2131099849;

    public static int greys_two = 2131099856;

    public static int ic_launcher_background = 2131099862;

    public static int line_color = 2131099866;

    public static int mta_button_background = 2131100306;

    public static int mta_text_color = 2131100307;

    public static int player_border = 2131100364;

    public static int ripple_color = 2131100376;

    public static int skeleton_background = 2131100383;

    public static int skeleton_background_light = 2131100384;

    public static int skip_button_background_color = 2131100385;

    public static int belsarioAccentColor = 2131100402;

    public static int belsarioPrimaryColor = 2131100403;

    public static int belsarioSecondaryColor = 2131100404;

    public static int belsarioTertiaryColor = 2131100405;

    public static int white = 2131100443;

    private color() {
    }
  }

  public static final class drawable {
    public static int home_eight_number = 2131231020;

    public static int home_five_number = 2131231021;

    public static int home_four_number = 2131231022;

    public static int home_nine_number = 2131231023;

    public static int home_one_number = 2131231024;

    public static int home_seven_number = 2131231025;

    public static int home_six_number = 2131231026;

    public static int home_ten_number = 2131231027;

    public static int home_three_number = 2131231028;

    public static int home_two_number = 2131231029;

    public static int ic_add_to_my_list_home = 2131231031;

    public static int ic_amazon_logo = 2131231034;

    public static int ic_apple_logo = 2131231035;

    public static int ic_google_logo = 2131231063;

    public static int ic_pause = 2131231254;

    public static int ic_play = 2131231256;

    public static int ic_remove_from_my_list_home = 2131231262;

    public static int ic_search = 2131231265;

    public static int placeholder_poster = 2131231381;

    private drawable() {
    }
  }

  public static final class font {
    public static int clan_ot_bold = 2131296256;

    public static int clan_ot_book = 2131296257;

    public static int clan_ot_medium = 2131296258;

    public static int clan_ot_news = 2131296259;

    public static int clan_ot_thin = 2131296260;

    public static int gotham_book = 2131296261;

    public static int roboto_medium = 2131296262;

    public static int roboto_regular = 2131296264;

    private font() {
    }
  }

  public static final class integer {
    public static int shimmerEffectDuration = 2131427390;

    private integer() {
    }
  }

  public static final class string {
    public static int app_flavour = 2131886124;

    public static int app_name = 2131886126;

    public static int audio_segment_title = 2131886132;

    public static int back_content_description = 2131886135;

    public static int billing_not_available = 2131886136;

    public static int dialog_entitlements_positive_button = 2131886298;

    public static int drm_key_request_property_name = 2131886311;

    public static int error_checkNetwork = 2131886324;

    public static int error_noNetworkConnection = 2131886326;

    public static int error_retryButton = 2131886328;

    public static int error_tooManyRequests = 2131886329;

    public static int feature_not_supported_error_message = 2131886394;

    public static int general_error_message = 2131886408;

    public static int google_sign_in_no_google_account_found = 2131886419;

    public static int google_sign_in_no_google_account_related = 2131886420;

    public static int item_already_owned = 2131886432;

    public static int one_trust_country_code = 2131886638;

    public static int one_trust_preferred_language = 2131886640;

    public static int one_trust_storage_location = 2131886641;

    public static int one_trust_targeting_category_id = 2131886642;

    public static int service_error_message = 2131886738;

    public static int subtitle_disable_button_text = 2131886796;

    public static int subtitle_segment_title = 2131886797;

    public static int toolbar_provider_logo = 2131886807;

    public static int widevine_key = 2131886919;

    private string() {
    }
  }

  public static final class style {
    public static int AlertButtonStyle = 2131951616;

    public static int MessageDialog = 2131952123;

    private style() {
    }
  }

  public static final class styleable {
    public static int[] AppWidgetAttrs = new int[]{2130968634,2130968635,2130968636};

    public static int AppWidgetAttrs_appWidgetInnerRadius = 0;

    public static int AppWidgetAttrs_appWidgetPadding = 1;

    public static int AppWidgetAttrs_appWidgetRadius = 2;

    private styleable() {
    }
  }
}
