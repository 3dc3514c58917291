package tv.belsario.environment;

public final class R {
    private R() {
    }

    public static final class anim {
        public static int fragment_fast_out_extra_slow_in = 2130771999;

        private anim() {
        }
    }

    public static final class attr {
        public static int alpha = 2130968625;
        public static int coordinatorLayoutStyle = 2130968925;
        public static int font = 2130969096;
        public static int fontProviderAuthority = 2130969098;
        public static int fontProviderCerts = 2130969099;
        public static int fontProviderFetchStrategy = 2130969101;
        public static int fontProviderFetchTimeout = 2130969102;
        public static int fontProviderPackage = 2130969103;
        public static int fontProviderQuery = 2130969104;
        public static int fontStyle = 2130969106;
        public static int fontVariationSettings = 2130969107;
        public static int fontWeight = 2130969108;
        public static int keylines = 2130969220;
        public static int layout_anchor = 2130969232;
        public static int layout_anchorGravity = 2130969233;
        public static int layout_behavior = 2130969234;
        public static int layout_dodgeInsetEdges = 2130969283;
        public static int layout_insetEdge = 2130969293;
        public static int layout_keyline = 2130969294;
        public static int statusBarBackground = 2130969638;
        public static int ttcIndex = 2130969832;

        private attr() {
        }
    }

    public static final class color {
        public static int notification_action_color_filter = 2131100359;
        public static int notification_icon_bg_color = 2131100360;
        public static int notification_material_background_media_default_color = 2131100361;
        public static int primary_text_default_material_dark = 2131100370;
        public static int ripple_material_light = 2131100378;
        public static int secondary_text_default_material_dark = 2131100379;
        public static int secondary_text_default_material_light = 2131100380;

        private color() {
        }
    }

    public static final class dimen {
        public static int compat_button_inset_horizontal_material = 2131165377;
        public static int compat_button_inset_vertical_material = 2131165378;
        public static int compat_button_padding_horizontal_material = 2131165379;
        public static int compat_button_padding_vertical_material = 2131165380;
        public static int compat_control_corner_material = 2131165381;
        public static int compat_notification_large_icon_max_height = 2131165382;
        public static int compat_notification_large_icon_max_width = 2131165383;
        public static int notification_action_icon_size = 2131166008;
        public static int notification_action_text_size = 2131166009;
        public static int notification_big_circle_margin = 2131166010;
        public static int notification_content_margin_start = 2131166011;
        public static int notification_large_icon_height = 2131166012;
        public static int notification_large_icon_width = 2131166013;
        public static int notification_main_column_padding_top = 2131166014;
        public static int notification_media_narrow_margin = 2131166015;
        public static int notification_right_icon_size = 2131166016;
        public static int notification_right_side_padding_top = 2131166017;
        public static int notification_small_icon_background_padding = 2131166018;
        public static int notification_small_icon_size_as_large = 2131166019;
        public static int notification_subtext_size = 2131166020;
        public static int notification_top_pad = 2131166021;
        public static int notification_top_pad_large_text = 2131166022;

        private dimen() {
        }
    }

    public static final class drawable {
        public static int notification_action_background = 2131231342;
        public static int notification_bg = 2131231343;
        public static int notification_bg_low = 2131231344;
        public static int notification_bg_low_normal = 2131231345;
        public static int notification_bg_low_pressed = 2131231346;
        public static int notification_bg_normal = 2131231347;
        public static int notification_bg_normal_pressed = 2131231348;
        public static int notification_icon_background = 2131231349;
        public static int notification_template_icon_bg = 2131231351;
        public static int notification_template_icon_low_bg = 2131231352;
        public static int notification_tile_bg = 2131231353;
        public static int notify_panel_notification_icon_bg = 2131231354;

        private drawable() {
        }
    }

    public static final class id {
        public static int accessibility_action_clickable_span = 2131361833;
        public static int accessibility_custom_action_0 = 2131361834;
        public static int accessibility_custom_action_1 = 2131361835;
        public static int accessibility_custom_action_10 = 2131361836;
        public static int accessibility_custom_action_11 = 2131361837;
        public static int accessibility_custom_action_12 = 2131361838;
        public static int accessibility_custom_action_13 = 2131361839;
        public static int accessibility_custom_action_14 = 2131361840;
        public static int accessibility_custom_action_15 = 2131361841;
        public static int accessibility_custom_action_16 = 2131361842;
        public static int accessibility_custom_action_17 = 2131361843;
        public static int accessibility_custom_action_18 = 2131361844;
        public static int accessibility_custom_action_19 = 2131361845;
        public static int accessibility_custom_action_2 = 2131361846;
        public static int accessibility_custom_action_20 = 2131361847;
        public static int accessibility_custom_action_21 = 2131361848;
        public static int accessibility_custom_action_22 = 2131361849;
        public static int accessibility_custom_action_23 = 2131361850;
        public static int accessibility_custom_action_24 = 2131361851;
        public static int accessibility_custom_action_25 = 2131361852;
        public static int accessibility_custom_action_26 = 2131361853;
        public static int accessibility_custom_action_27 = 2131361854;
        public static int accessibility_custom_action_28 = 2131361855;
        public static int accessibility_custom_action_29 = 2131361856;
        public static int accessibility_custom_action_3 = 2131361857;
        public static int accessibility_custom_action_30 = 2131361858;
        public static int accessibility_custom_action_31 = 2131361859;
        public static int accessibility_custom_action_4 = 2131361860;
        public static int accessibility_custom_action_5 = 2131361861;
        public static int accessibility_custom_action_6 = 2131361862;
        public static int accessibility_custom_action_7 = 2131361863;
        public static int accessibility_custom_action_8 = 2131361864;
        public static int accessibility_custom_action_9 = 2131361865;
        public static int action0 = 2131361866;
        public static int action_container = 2131361877;
        public static int action_divider = 2131361880;
        public static int action_image = 2131361881;
        public static int action_text = 2131361887;
        public static int actions = 2131361888;
        public static int async = 2131361932;
        public static int blocking = 2131361976;
        public static int bottom = 2131361981;
        public static int cancel_action = 2131362020;
        public static int chronometer = 2131362059;
        public static int dialog_button = 2131362258;
        public static int end = 2131362309;
        public static int end_padder = 2131362311;
        public static int forever = 2131362404;
        public static int fragment_container_view_tag = 2131362405;
        public static int icon = 2131362459;
        public static int icon_group = 2131362460;
        public static int info = 2131362469;
        public static int italic = 2131362474;
        public static int left = 2131362486;
        public static int line1 = 2131362496;
        public static int line3 = 2131362497;
        public static int media_actions = 2131362547;
        public static int none = 2131362670;
        public static int normal = 2131362671;
        public static int notification_background = 2131362674;
        public static int notification_main_column = 2131362675;
        public static int notification_main_column_container = 2131362676;
        public static int right = 2131362834;
        public static int right_icon = 2131362836;
        public static int right_side = 2131362837;
        public static int start = 2131362943;
        public static int status_bar_latest_event_content = 2131362951;
        public static int tag_accessibility_actions = 2131362972;
        public static int tag_accessibility_clickable_spans = 2131362973;
        public static int tag_accessibility_heading = 2131362974;
        public static int tag_accessibility_pane_title = 2131362975;
        public static int tag_screen_reader_focusable = 2131362980;
        public static int tag_transition_group = 2131362983;
        public static int tag_unhandled_key_event_manager = 2131362984;
        public static int tag_unhandled_key_listeners = 2131362985;
        public static int text = 2131362993;
        public static int text2 = 2131362994;
        public static int time = 2131363018;
        public static int title = 2131363022;
        public static int top = 2131363036;
        public static int visible_removing_fragment_view_tag = 2131363196;

        private id() {
        }
    }

    public static final class integer {
        public static int cancel_button_image_alpha = 2131427332;
        public static int google_play_services_version = 2131427340;
        public static int status_bar_notification_info_maxnum = 2131427392;

        private integer() {
        }
    }

    public static final class layout {
        public static int custom_dialog = 2131558463;
        public static int notification_action = 2131558566;
        public static int notification_action_tombstone = 2131558567;
        public static int notification_media_action = 2131558568;
        public static int notification_media_cancel_action = 2131558569;
        public static int notification_template_big_media = 2131558570;
        public static int notification_template_big_media_custom = 2131558571;
        public static int notification_template_big_media_narrow = 2131558572;
        public static int notification_template_big_media_narrow_custom = 2131558573;
        public static int notification_template_custom_big = 2131558574;
        public static int notification_template_icon_group = 2131558575;
        public static int notification_template_lines_media = 2131558576;
        public static int notification_template_media = 2131558577;
        public static int notification_template_media_custom = 2131558578;
        public static int notification_template_part_chronometer = 2131558579;
        public static int notification_template_part_time = 2131558580;

        private layout() {
        }
    }

    public static final class string {
        public static int common_google_play_services_unknown_issue = 2131886260;
        public static int status_bar_notification_info_overflow = 2131886775;

        private string() {
        }
    }

    public static final class style {
        public static int TextAppearance_Compat_Notification = 2131952272;
        public static int TextAppearance_Compat_Notification_Info = 2131952273;
        public static int TextAppearance_Compat_Notification_Info_Media = 2131952274;
        public static int TextAppearance_Compat_Notification_Line2 = 2131952275;
        public static int TextAppearance_Compat_Notification_Line2_Media = 2131952276;
        public static int TextAppearance_Compat_Notification_Media = 2131952277;
        public static int TextAppearance_Compat_Notification_Time = 2131952278;
        public static int TextAppearance_Compat_Notification_Time_Media = 2131952279;
        public static int TextAppearance_Compat_Notification_Title = 2131952280;
        public static int TextAppearance_Compat_Notification_Title_Media = 2131952281;
        public static int Widget_Compat_NotificationActionContainer = 2131952756;
        public static int Widget_Compat_NotificationActionText = 2131952757;
        public static int Widget_Support_CoordinatorLayout = 2131953034;

        private style() {
        }
    }

    public static final class styleable {
        public static int ColorStateListItem_alpha = 3;
        public static int ColorStateListItem_android_alpha = 1;
        public static int ColorStateListItem_android_color = 0;
        public static int ColorStateListItem_android_lStar = 2;
        public static int ColorStateListItem_lStar = 4;
        public static int CoordinatorLayout_Layout_android_layout_gravity = 0;
        public static int CoordinatorLayout_Layout_layout_anchor = 1;
        public static int CoordinatorLayout_Layout_layout_anchorGravity = 2;
        public static int CoordinatorLayout_Layout_layout_behavior = 3;
        public static int CoordinatorLayout_Layout_layout_dodgeInsetEdges = 4;
        public static int CoordinatorLayout_Layout_layout_insetEdge = 5;
        public static int CoordinatorLayout_Layout_layout_keyline = 6;
        public static int CoordinatorLayout_keylines = 0;
        public static int CoordinatorLayout_statusBarBackground = 1;
        public static int FontFamilyFont_android_font = 0;
        public static int FontFamilyFont_android_fontStyle = 2;
        public static int FontFamilyFont_android_fontVariationSettings = 4;
        public static int FontFamilyFont_android_fontWeight = 1;
        public static int FontFamilyFont_android_ttcIndex = 3;
        public static int FontFamilyFont_font = 5;
        public static int FontFamilyFont_fontStyle = 6;
        public static int FontFamilyFont_fontVariationSettings = 7;
        public static int FontFamilyFont_fontWeight = 8;
        public static int FontFamilyFont_ttcIndex = 9;
        public static int FontFamily_fontProviderAuthority = 0;
        public static int FontFamily_fontProviderCerts = 1;
        public static int FontFamily_fontProviderFallbackQuery = 2;
        public static int FontFamily_fontProviderFetchStrategy = 3;
        public static int FontFamily_fontProviderFetchTimeout = 4;
        public static int FontFamily_fontProviderPackage = 5;
        public static int FontFamily_fontProviderQuery = 6;
        public static int FontFamily_fontProviderSystemFontFamily = 7;
        public static int FragmentContainerView_android_name = 0;
        public static int FragmentContainerView_android_tag = 1;
        public static int Fragment_android_id = 1;
        public static int Fragment_android_name = 0;
        public static int Fragment_android_tag = 2;
        public static int GradientColorItem_android_color = 0;
        public static int GradientColorItem_android_offset = 1;
        public static int GradientColor_android_centerColor = 7;
        public static int GradientColor_android_centerX = 3;
        public static int GradientColor_android_centerY = 4;
        public static int GradientColor_android_endColor = 1;
        public static int GradientColor_android_endX = 10;
        public static int GradientColor_android_endY = 11;
        public static int GradientColor_android_gradientRadius = 5;
        public static int GradientColor_android_startColor = 0;
        public static int GradientColor_android_startX = 8;
        public static int GradientColor_android_startY = 9;
        public static int GradientColor_android_tileMode = 6;
        public static int GradientColor_android_type = 2;
        public static int[] ColorStateListItem = new int[]{16843173, 16843551, 16844359, R.attr.alpha, 2130969221};
        public static int[] CoordinatorLayout = new int[]{R.attr.keylines, R.attr.statusBarBackground};
        public static int[] CoordinatorLayout_Layout = new int[]{16842931, R.attr.layout_anchor, R.attr.layout_anchorGravity, R.attr.layout_behavior, R.attr.layout_dodgeInsetEdges, R.attr.layout_insetEdge, R.attr.layout_keyline};
        public static int[] FontFamily = new int[]{R.attr.fontProviderAuthority, R.attr.fontProviderCerts, 2130969100, R.attr.fontProviderFetchStrategy, R.attr.fontProviderFetchTimeout, R.attr.fontProviderPackage, R.attr.fontProviderQuery, 2130969105};
        public static int[] FontFamilyFont = new int[]{16844082, 16844083, 16844095, 16844143, 16844144, R.attr.font, R.attr.fontStyle, R.attr.fontVariationSettings, R.attr.fontWeight, R.attr.ttcIndex};
        public static int[] Fragment = new int[]{16842755, 16842960, 16842961};
        public static int[] FragmentContainerView = new int[]{16842755, 16842961};
        public static int[] GradientColor = new int[]{16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048, 16844049, 16844050, 16844051};
        public static int[] GradientColorItem = new int[]{16843173, 16844052};

        private styleable() {
        }
    }
}
