package com.norrivan.presentation;

public final class R {

    private R() {
    }

    public static final class drawable {

        public static int baseline_error = 0x7f080065;
        public static int cast_background = 0x7f080074;
        public static int com_appboy_push_small_notification_icon = 0x7f0800a8;
        public static int decorview_background = 0x7f0800cf;
        public static int episode_play_icon = 0x7f0800d5;
        public static int epix_background_gradient = 0x7f0800d6;
        public static int ic_add_my_list_details = 0x7f080136;
        public static int ic_ai_logo = 0x7f080139;
        public static int ic_arrow_down = 0x7f08013c;
        public static int ic_arrow_right = 0x7f08013d;
        public static int ic_back_arrow = 0x7f080140;
        public static int ic_beta_tag = 0x7f080141;
        public static int ic_check = 0x7f080148;
        public static int ic_close = 0x7f08014b;
        public static int ic_close_gold = 0x7f08014c;
        public static int ic_download = 0x7f08014f;
        public static int ic_download_completed = 0x7f080150;
        public static int ic_download_pause = 0x7f080151;
        public static int ic_download_stop = 0x7f080152;
        public static int ic_edit = 0x7f080153;
        public static int ic_edit_filled = 0x7f080154;
        public static int ic_expand = 0x7f080155;
        public static int ic_external = 0x7f080156;
        public static int ic_home_popcorn = 0x7f080178;
        public static int ic_icon_watch_selected = 0x7f080179;
        public static int ic_keyboard_arrow_down = 0x7f08017a;
        public static int ic_keyboard_arrow_up = 0x7f08017b;
        public static int ic_launcher_foreground = 0x7f08017d;
        public static int ic_learn_more = 0x7f08017e;
        public static int ic_mgm_ai_logo = 0x7f080188;
        public static int ic_multi_track = 0x7f080210;
        public static int ic_notification = 0x7f080211;
        public static int ic_pinned_card = 0x7f080217;
        public static int ic_play_circle = 0x7f080219;
        public static int ic_play_details = 0x7f08021a;
        public static int ic_play_downloads = 0x7f08021b;
        public static int ic_player_fast_forward = 0x7f08021c;
        public static int ic_player_rewind = 0x7f08021d;
        public static int ic_remove_from_queue = 0x7f08021f;
        public static int ic_remove_my_list_details = 0x7f080220;
        public static int ic_search = 0x7f080221;
        public static int ic_settings = 0x7f080222;
        public static int ic_settings_with_notifications = 0x7f080223;
        public static int ic_sound_off = 0x7f080224;
        public static int ic_sound_on = 0x7f080225;
        public static int ic_start_over_details = 0x7f080226;
        public static int ic_trailer_details = 0x7f080227;
        public static int ic_trailer_home = 0x7f080228;
        public static int ic_watch_home = 0x7f080232;
        public static int player_background = 0x7f080296;
        public static int player_black_background = 0x7f080297;
        public static int ripple = 0x7f0802c2;
        public static int skip_button_background = 0x7f0802c3;
        public static int splash_logo = 0x7f0802c4;
        public static int top_bar_background = 0x7f0802c9;
        public static int top_bar_mgm_logo = 0x7f0802ca;

        private drawable() {
        }
    }

    public static final class id {

        public static int collection_name = 0x7f0a011b;
        public static int collection_toolbar = 0x7f0a011c;
        public static int composeBingeContainer = 0x7f0a0172;
        public static int compose_network_dialog = 0x7f0a0173;
        public static int compose_recommendation_player = 0x7f0a0175;
        public static int compose_stream_selection = 0x7f0a0176;
        public static int compose_track_selection = 0x7f0a0177;
        public static int exo_controller = 0x7f0a0217;
        public static int exo_ff_button = 0x7f0a021e;
        public static int exo_fullscreen = 0x7f0a0221;
        public static int exo_playback_status_image_button = 0x7f0a022f;
        public static int exo_rw_button = 0x7f0a0237;
        public static int live_broadcast = 0x7f0a02ce;
        public static int mgm_plus_logo = 0x7f0a02f9;
        public static int movie_1 = 0x7f0a0305;
        public static int movie_2 = 0x7f0a0306;
        public static int movie_3 = 0x7f0a0307;
        public static int multi_track_button = 0x7f0a035d;
        public static int notice_dialog_compose = 0x7f0a0371;
        public static int player_back_button = 0x7f0a03ee;
        public static int player_screen = 0x7f0a03f1;
        public static int player_view = 0x7f0a03f2;
        public static int progressCircle = 0x7f0a03f9;
        public static int recommendations_layer_placeholder = 0x7f0a040a;
        public static int skipButton = 0x7f0a0464;
        public static int stream_selection_button = 0x7f0a048a;
        public static int time_separator = 0x7f0a04cb;
        public static int video_stream_id = 0x7f0a0565;
        public static int video_sub_title = 0x7f0a0566;
        public static int video_title = 0x7f0a0567;
        public static int video_view = 0x7f0a0568;
        public static int webView = 0x7f0a062e;
        public static int widget_layout = 0x7f0a0633;

        private id() {
        }
    }

    public static final class string {

        public static int actionBar_search = 0x7f12001b;
        public static int actionBar_search_query_hint = 0x7f12001c;
        public static int activate_device_description = 0x7f12001d;
        public static int activate_device_edit_text_hint = 0x7f12001e;
        public static int activate_device_label_text = 0x7f12001f;
        public static int activate_device_note = 0x7f120020;
        public static int activate_device_screen_title = 0x7f120021;
        public static int activate_device_submitButton = 0x7f120022;
        public static int activate_device_wrong_code_error_message = 0x7f120023;
        public static int add_deeplink = 0x7f120024;
        public static int add_to_my_list_home = 0x7f120025;
        public static int amazon_sign_in_button_content_description = 0x7f120026;
        public static int amazon_sign_in_button_text = 0x7f120027;
        public static int app_desc = 0x7f12002b;
        public static int app_flavour = 0x7f12002c;
        public static int app_host = 0x7f12002d;
        public static int app_name = 0x7f12002e;
        public static int app_section_deep_link = 0x7f12002f;
        public static int apple_sign_in_button_content_description = 0x7f120031;
        public static int apple_sign_in_button_text = 0x7f120032;
        public static int apply_button = 0x7f120033;
        public static int back_button_content_description = 0x7f120036;
        public static int bitmovin_license = 0x7f120039;
        public static int braze_app_review_key = 0x7f12003c;
        public static int braze_app_review_value = 0x7f12003d;
        public static int braze_empty_content_cards_message = 0x7f12003e;
        public static int braze_event_display_AI_survey = 0x7f12003f;
        public static int braze_event_institute_giveaway = 0x7f120040;
        public static int braze_event_push_primer_watched_episode = 0x7f120041;
        public static int braze_event_push_primer_watched_movie = 0x7f120042;
        public static int button_continue_text = 0x7f120043;
        public static int change_button_text = 0x7f120078;
        public static int change_credential_screen_button_text = 0x7f120079;
        public static int change_email_email_sent_description = 0x7f12007a;
        public static int change_email_screen_title = 0x7f12007b;
        public static int change_modify_personal_info_screen_title = 0x7f12007c;
        public static int change_password_email_sent_description = 0x7f12007d;
        public static int change_password_email_sent_description_second_part = 0x7f12007e;
        public static int change_password_email_sent_description_third_part = 0x7f12007f;
        public static int change_password_email_sent_title = 0x7f120080;
        public static int change_password_screen_description = 0x7f120081;
        public static int change_password_screen_title = 0x7f120082;
        public static int change_personal_info_screen_title = 0x7f120083;
        public static int change_plan_already_subscribed = 0x7f120084;
        public static int change_plan_cancel_subscription = 0x7f120085;
        public static int change_plan_unhappy_cancel_question = 0x7f120086;
        public static int change_provider_dialog_negative_button_text = 0x7f120087;
        public static int change_provider_dialog_positive_button_text = 0x7f120088;
        public static int change_provider_dialog_title = 0x7f120089;
        public static int choose_mso_footer_first_text = 0x7f12008e;
        public static int choose_mso_footer_second_text = 0x7f12008f;
        public static int choose_mso_no_results_found = 0x7f120090;
        public static int choose_mso_screen_subtitle = 0x7f120091;
        public static int choose_mso_screen_title = 0x7f120092;
        public static int choose_mso_search_hint_text = 0x7f120093;
        public static int choose_plan_continue_cta = 0x7f120094;
        public static int choose_plan_subtitle = 0x7f120095;
        public static int choose_plan_title = 0x7f120096;
        public static int chromecast_app_id = 0x7f120097;
        public static int client_id = 0x7f120099;
        public static int close_content_description = 0x7f12009a;
        public static int cloud_project_id = 0x7f12009d;
        public static int collection_deeplink = 0x7f12009e;
        public static int com_appboy_firebase_cloud_messaging_sender_id = 0x7f1200a1;
        public static int com_braze_api_key = 0x7f1200a2;
        public static int com_google_firebase_crashlytics_mapping_file_id = 0x7f12009f;
        public static int com_google_firebase_crashlytics_version_control_info = 0x7f1200a0;
        public static int connect_screen_deeplink = 0x7f1200bf;
        public static int contact_url = 0x7f1200c0;
        public static int continue_watching_collection = 0x7f1200c1;
        public static int continue_watching_movie = 0x7f1200c2;
        public static int continue_watching_series_option_text = 0x7f1200c3;
        public static int current_email_screen_description_part_one = 0x7f1200c5;
        public static int current_email_screen_description_part_two = 0x7f1200c6;
        public static int datadog_application_id = 0x7f1200c7;
        public static int datadog_client_token = 0x7f1200c8;
        public static int deeplink_scheme = 0x7f1200c9;
        public static int deeplink_second_scheme = 0x7f1200ca;
        public static int default_web_client_id = 0x7f1200ce;
        public static int delete_account = 0x7f1200cf;
        public static int delete_account_deletion = 0x7f1200d0;
        public static int delete_download_no_network = 0x7f1200d1;
        public static int details_cast_title = 0x7f1200d2;
        public static int details_crew_title = 0x7f1200d3;
        public static int details_download = 0x7f1200d4;
        public static int details_downloaded = 0x7f1200d5;
        public static int details_downloading = 0x7f1200d6;
        public static int details_paused = 0x7f1200d7;
        public static int dialog_alert_ok = 0x7f1200d8;
        public static int dialog_cancel = 0x7f1200d9;
        public static int dialog_remove_all = 0x7f1200db;
        public static int download_as_hd = 0x7f1200dc;
        public static int download_empty_state = 0x7f1200dd;
        public static int download_expired_message = 0x7f1200de;
        public static int download_only_on_wifi = 0x7f1200df;
        public static int download_only_on_wifi_add_to_queue_button_text = 0x7f1200e0;
        public static int download_only_on_wifi_error_description = 0x7f1200e1;
        public static int download_only_on_wifi_error_title = 0x7f1200e2;
        public static int download_only_on_wifi_proceed_button_text = 0x7f1200e3;
        public static int download_renew_error = 0x7f1200e4;
        public static int download_renewing = 0x7f1200e5;
        public static int downloads_screen_deeplink = 0x7f1200e6;
        public static int drm_key_request_property_name = 0x7f1200e7;
        public static int duration_suffix = 0x7f1200e9;
        public static int edit_button_text = 0x7f1200ea;
        public static int email_label_text = 0x7f1200eb;
        public static int email_placeholder_text = 0x7f1200ec;
        public static int env = 0x7f1200ed;
        public static int episode_deep_link = 0x7f1200ee;
        public static int error_noNetworkConnection_Body = 0x7f1200f7;
        public static int exo_position_placeholder = 0x7f12011e;
        public static int exo_time_separator = 0x7f12011f;
        public static int extra_deeplink = 0x7f120131;
        public static int faq_contact_us = 0x7f120137;
        public static int faq_title = 0x7f120138;
        public static int firebase_database_url = 0x7f120142;
        public static int first_name_label_text = 0x7f120143;
        public static int first_name_placeholder = 0x7f120144;
        public static int free_episode_text = 0x7f120145;
        public static int gcm_defaultSenderId = 0x7f120146;
        public static int general_error_title = 0x7f120149;
        public static int google_api_key = 0x7f12014e;
        public static int google_app_id = 0x7f12014f;
        public static int google_crash_reporting_api_key = 0x7f120150;
        public static int google_sign_in_button_content_description = 0x7f120151;
        public static int google_sign_in_button_text = 0x7f120152;
        public static int google_storage_bucket = 0x7f120155;
        public static int help_screen_deeplink = 0x7f120156;
        public static int history_screen_deeplink = 0x7f120158;
        public static int home_screen_deeplink = 0x7f120159;
        public static int imdb_rating_text = 0x7f12015c;
        public static int inbox_screen_deeplink = 0x7f12015e;
        public static int kochava_app_guid = 0x7f120162;
        public static int kochava_smart_link_host = 0x7f120163;
        public static int last_name_label_text = 0x7f120165;
        public static int last_name_placeholder = 0x7f120166;
        public static int live_broadcast_text = 0x7f120167;
        public static int live_tv_channel_label = 0x7f120168;
        public static int live_tv_screen_deeplink = 0x7f120169;
        public static int login_button = 0x7f12016a;
        public static int login_forgot_password = 0x7f12016b;
        public static int login_need_help_logging_in = 0x7f12016c;
        public static int login_no_subscription = 0x7f12016d;
        public static int login_see_available_offers = 0x7f12016e;
        public static int login_title = 0x7f12016f;
        public static int manage_subscription_screen_title = 0x7f1201b8;
        public static int market = 0x7f1201b9;
        public static int movie_details_deeplink = 0x7f1201d0;
        public static int movies_screen_deeplink = 0x7f1201d1;
        public static int my_list_browse_button_text = 0x7f12021c;
        public static int my_list_downloads_empty_state_no_internet_subtitle = 0x7f12021d;
        public static int my_list_downloads_empty_state_subtitle = 0x7f12021e;
        public static int my_list_downloads_empty_state_title = 0x7f12021f;
        public static int my_list_downloads_remove_all = 0x7f120220;
        public static int my_list_remove_all = 0x7f120221;
        public static int my_list_remove_all_from_my_list_message = 0x7f120222;
        public static int my_list_screen_deeplink = 0x7f120223;
        public static int my_list_tab_empty_state_subtitle = 0x7f120224;
        public static int my_list_tab_empty_state_title = 0x7f120225;
        public static int no_network_connection_and_with_downloads_body_text = 0x7f120227;
        public static int no_network_connection_and_without_downloads_body_text = 0x7f120228;
        public static int no_network_connection_bouton_text = 0x7f120229;
        public static int no_network_connection_title_text = 0x7f12022a;
        public static int offer_deeplink = 0x7f12022c;
        public static int offline_viewing = 0x7f12022d;
        public static int one_trust_domain_identifier = 0x7f12022f;
        public static int parental_controls_description = 0x7f12025b;
        public static int parental_controls_screen_title = 0x7f12025c;
        public static int parental_controls_submit = 0x7f12025d;
        public static int password_label_text = 0x7f12025e;
        public static int password_mock = 0x7f12025f;
        public static int password_placeholder_text = 0x7f120260;
        public static int play_action = 0x7f120266;
        public static int play_item_content_description = 0x7f120267;
        public static int play_notice_welcome_back_message = 0x7f120268;
        public static int play_store_subscriptions_deeplink = 0x7f120269;
        public static int play_trailer_deeplink = 0x7f12026a;
        public static int play_trailer_home = 0x7f12026b;
        public static int popcorn_chat_title_text = 0x7f12026c;
        public static int popcorn_edit_button_content_description = 0x7f12026d;
        public static int popcorn_edit_warning_text = 0x7f12026e;
        public static int popcorn_end_button_description_text = 0x7f12026f;
        public static int popcorn_end_button_title_text = 0x7f120270;
        public static int popcorn_error_button_description = 0x7f120271;
        public static int popcorn_floating_button_text = 0x7f120272;
        public static int popcorn_new_topics_button_emoji = 0x7f120273;
        public static int popcorn_new_topics_button_text = 0x7f120274;
        public static int privacy = 0x7f120275;
        public static int project_id = 0x7f120276;
        public static int queue_deeplink_action = 0x7f120277;
        public static int queue_screen_deeplink = 0x7f120278;
        public static int recommendation_layer_header = 0x7f12027b;
        public static int register_already_have_an_account = 0x7f12027c;
        public static int register_conflict_alert_cancel = 0x7f12027d;
        public static int register_conflict_alert_login = 0x7f12027e;
        public static int register_log_in = 0x7f12027f;
        public static int register_screen_title = 0x7f120280;
        public static int register_terms_of_use = 0x7f120281;
        public static int remove_all_episodes_button_text = 0x7f120282;
        public static int remove_all_episodes_dialog_message = 0x7f120283;
        public static int remove_all_episodes_dialog_title = 0x7f120284;
        public static int remove_all_items_dialog_message = 0x7f120285;
        public static int remove_all_items_dialog_title = 0x7f120286;
        public static int remove_from_my_list_home = 0x7f120287;
        public static int remove_item_content_description = 0x7f120288;
        public static int save_button_text = 0x7f120289;
        public static int search_no_result_text = 0x7f12028b;
        public static int search_screen_deeplink = 0x7f12028c;
        public static int season_deep_link = 0x7f12028d;
        public static int second_app_host = 0x7f12028e;
        public static int series_details_deeplink = 0x7f120290;
        public static int series_screen_deeplink = 0x7f120291;
        public static int settings_change_plan_subtitle = 0x7f120293;
        public static int settings_change_plan_title = 0x7f120294;
        public static int settings_connect_your_tv = 0x7f120295;
        public static int settings_copyright = 0x7f120296;
        public static int settings_do_not_sell_my_personal_information = 0x7f120297;
        public static int settings_environment = 0x7f120298;
        public static int settings_help = 0x7f120299;
        public static int settings_institute_trials = 0x7f12029a;
        public static int settings_legal = 0x7f12029b;
        public static int settings_login = 0x7f12029c;
        public static int settings_logout = 0x7f12029d;
        public static int settings_manage_subscription = 0x7f12029e;
        public static int settings_manage_subscription_title = 0x7f12029f;
        public static int settings_mso_title = 0x7f1202a0;
        public static int settings_notifications = 0x7f1202a1;
        public static int settings_open_source_licenses = 0x7f1202a2;
        public static int settings_parental_controls = 0x7f1202a3;
        public static int settings_privacy_policy = 0x7f1202a4;
        public static int settings_profile = 0x7f1202a5;
        public static int settings_screen_deeplink = 0x7f1202a6;
        public static int settings_terms_of_use = 0x7f1202a7;
        public static int settings_title = 0x7f1202a8;
        public static int splash_age_restricted_overlay_text = 0x7f1202aa;
        public static int splash_age_restricted_overlay_title = 0x7f1202ab;
        public static int splash_logo_content_description = 0x7f1202ac;
        public static int startup_age_restricted_bottom_text = 0x7f1202ad;
        public static int startup_age_restricted_top_text = 0x7f1202ae;
        public static int startup_login = 0x7f1202af;
        public static int startup_restore_purchase = 0x7f1202b0;
        public static int startup_screen_deeplink = 0x7f1202b1;
        public static int startup_subscribe_cta = 0x7f1202b2;
        public static int startup_subscriber = 0x7f1202b3;
        public static int subscribe_deeplink = 0x7f1202cb;
        public static int success_activation_description = 0x7f1202ce;
        public static int sunset_app_error_title = 0x7f1202cf;
        public static int terms = 0x7f1202d3;
        public static int terms_of_use = 0x7f1202d4;
        public static int terms_of_use_and_privacy_policy = 0x7f1202d5;
        public static int toolbar_logo_content_description = 0x7f1202d6;
        public static int toolbar_search_content_description = 0x7f1202d8;
        public static int toolbar_settings_content_description = 0x7f1202d9;
        public static int username_label_text = 0x7f1202dc;
        public static int view_details_home = 0x7f1202dd;
        public static int visit_faq_action_name = 0x7f1202de;
        public static int belsario_app_id = 0x7f1202df;
        public static int belsario_app_id_staging = 0x7f1202e0;
        public static int watch_credits_button_text = 0x7f120344;
        public static int watch_movie_option_text = 0x7f120345;
        public static int watch_series_option_text = 0x7f120346;
        public static int zip_code_label_text = 0x7f120348;
        public static int zip_code_placeholder = 0x7f120349;

        private string() {
        }
    }

    public static final class mipmap {

        public static int ic_launcher = 0x7f0f0000;
        public static int ic_launcher_round = 0x7f0f0001;

        private mipmap() {
        }
    }

    public static final class dimen {

        public static int action_bar_provider_logo_height = 0x7f070051;
        public static int activity_toolbar_margin_left = 0x7f070053;
        public static int binge_button_height = 0x7f070056;
        public static int binge_buttons_padding = 0x7f070057;
        public static int binge_container_bottom_margin = 0x7f070058;
        public static int binge_container_end_margin = 0x7f070059;
        public static int binge_fragment_elevation = 0x7f07005a;
        public static int bottom_navigation_height = 0x7f07005b;
        public static int bottom_navigation_icon_size = 0x7f07005c;
        public static int cast_and_crew_item_line_height = 0x7f070062;
        public static int cast_and_crew_item_text_size = 0x7f070063;
        public static int change_credential_screen_horizontal_padding = 0x7f070088;
        public static int change_credential_screen_top_padding = 0x7f070089;
        public static int change_plan_button_padding_bottom = 0x7f07008a;
        public static int change_plan_button_width = 0x7f07008b;
        public static int change_plan_items_legal_space = 0x7f07008c;
        public static int change_plan_legal_change_plan_button_space = 0x7f07008d;
        public static int change_plan_legal_skeleton_height = 0x7f07008e;
        public static int change_plan_legal_tos_space = 0x7f07008f;
        public static int change_plan_skeleton_items_legal_space = 0x7f070090;
        public static int change_plan_space_between_items = 0x7f070091;
        public static int change_plan_subtitle_items_space = 0x7f070092;
        public static int change_plan_subtitle_skeleton_height = 0x7f070093;
        public static int change_plan_title_skeleton_height = 0x7f070094;
        public static int change_plan_title_space_above = 0x7f070095;
        public static int change_plan_title_subtitle_space = 0x7f070096;
        public static int change_plan_tos_and_pp_skeleton_height = 0x7f070097;
        public static int change_plan_unhappy_text_padding = 0x7f070098;
        public static int change_provider_popup_horizontal_padding = 0x7f070099;
        public static int choose_plan_padding_top = 0x7f07009a;
        public static int choose_plan_subtitle_line_height = 0x7f07009b;
        public static int choose_plan_subtitle_text_size = 0x7f07009c;
        public static int create_account_divider_bottom_spacer = 0x7f0700c8;
        public static int create_account_divider_top_spacer = 0x7f0700c9;
        public static int default_button_height = 0x7f0700cb;
        public static int default_google_button_height = 0x7f0700cd;
        public static int default_player_elements_dimension = 0x7f0700ce;
        public static int default_rounded_corner_size = 0x7f0700cf;
        public static int delete_account_bottom_padding = 0x7f0700d0;
        public static int delete_account_disclaimer_size = 0x7f0700d1;
        public static int delete_account_horizontal_padding = 0x7f0700d2;
        public static int delete_account_title_size = 0x7f0700d3;
        public static int delete_account_title_skeleton_width = 0x7f0700d4;
        public static int delete_account_top_padding = 0x7f0700d5;
        public static int descriptive_audio_icon_height = 0x7f0700d6;
        public static int design_bottom_navigation_active_text_size = 0x7f0700da;
        public static int design_bottom_navigation_text_size = 0x7f0700e3;
        public static int details_banner_horizontal_padding = 0x7f070107;
        public static int details_banner_vertical_padding = 0x7f070108;
        public static int details_genres_font_size = 0x7f070109;
        public static int details_genres_line_height = 0x7f07010a;
        public static int details_horizontal_padding = 0x7f07010b;
        public static int details_section_padding_end = 0x7f07010c;
        public static int details_section_padding_start = 0x7f07010d;
        public static int details_section_synopsis_horizontal_padding = 0x7f07010e;
        public static int details_tab_bottom_padding = 0x7f07010f;
        public static int details_tab_text_height = 0x7f070110;
        public static int details_top_app_bar_title_line_height = 0x7f070111;
        public static int details_top_app_bar_title_text_size = 0x7f070112;
        public static int download_icon_horizontal_padding = 0x7f070115;
        public static int download_item_image_width = 0x7f070116;
        public static int downloads_myList_item_margin = 0x7f070117;
        public static int downloads_myList_title_margins = 0x7f070118;
        public static int downloads_playButton_width = 0x7f070119;
        public static int episode_image_end_padding = 0x7f07011a;
        public static int episode_item_free_tag_padding = 0x7f07011b;
        public static int episode_item_horizontal_padding = 0x7f07011c;
        public static int episode_item_image_width = 0x7f07011d;
        public static int episode_item_title_line_height = 0x7f07011e;
        public static int episode_item_title_text_size = 0x7f07011f;
        public static int episode_play_icon_size = 0x7f070120;
        public static int episode_title_vertical_padding = 0x7f070121;
        public static int exo_fullscreen_toggle_padding = 0x7f070127;
        public static int faq_verticalMargin = 0x7f070146;
        public static int general_fragment_top_padding_top_bar = 0x7f07014b;
        public static int genres_dialog_gradient_height = 0x7f07014c;
        public static int hard_press_image_and_title_padding = 0x7f07014d;
        public static int hard_press_image_height = 0x7f07014e;
        public static int hard_press_image_title_and_text_padding = 0x7f07014f;
        public static int hard_press_image_title_font_size = 0x7f070150;
        public static int hard_press_image_title_line_height = 0x7f070151;
        public static int hard_press_image_title_text_end_padding = 0x7f070152;
        public static int hard_press_image_width = 0x7f070153;
        public static int home_screens_top_start_radius = 0x7f07015b;
        public static int input_credentials_width = 0x7f07015c;
        public static int input_height = 0x7f07015d;
        public static int input_max_width = 0x7f07015e;
        public static int link_provider_offer_padding_horizontal = 0x7f070162;
        public static int link_provider_offer_title_padding_top = 0x7f070163;
        public static int live_broadcast_text_view_margin_bottom = 0x7f070164;
        public static int live_broadcast_text_view_margin_start = 0x7f070165;
        public static int live_tv_fragment_top_padding = 0x7f070166;
        public static int live_tv_green_dot_size = 0x7f070167;
        public static int login_forgot_password_line_height = 0x7f070168;
        public static int login_forgot_password_text_size = 0x7f070169;
        public static int login_provider_divider_padding_horizontal = 0x7f07016a;
        public static int login_provider_divider_padding_vertical = 0x7f07016b;
        public static int main_media_collection_bottom_padding = 0x7f07020b;
        public static int main_media_collection_end_padding = 0x7f07020c;
        public static int main_media_collection_item_padding_horizontal = 0x7f07020d;
        public static int main_media_collection_item_title_height = 0x7f07020e;
        public static int main_media_collection_spotlight_first_top_padding = 0x7f07020f;
        public static int main_media_collection_start_padding = 0x7f070210;
        public static int main_media_collection_top_padding = 0x7f070211;
        public static int main_media_focus_collection_item_width = 0x7f070212;
        public static int main_media_horizontal_collection_item_title_skeleton = 0x7f070213;
        public static int main_media_horizontal_top_ten_collection_item_spacing = 0x7f070214;
        public static int main_media_skeleton_collection_title_height = 0x7f070215;
        public static int main_media_skeleton_collection_title_width = 0x7f070216;
        public static int main_media_universal_collection_item_width = 0x7f070217;
        public static int manage_subscription_dynamic_item_margin_bottom = 0x7f070218;
        public static int manage_subscription_other_provider_padding_end = 0x7f070219;
        public static int manage_subscription_space_between_items_in_column = 0x7f07021a;
        public static int manage_subscription_subtitle_body_height = 0x7f07021b;
        public static int manage_subscription_subtitle_body_width = 0x7f07021c;
        public static int manage_subscription_subtitle_title_height = 0x7f07021d;
        public static int manage_subscription_subtitle_title_width = 0x7f07021e;
        public static int manage_subscription_title_skeleton_height = 0x7f07021f;
        public static int max_button_width = 0x7f070248;
        public static int mediaView_movieSelection_borderThickness = 0x7f070249;
        public static int media_items_image_text_spacer = 0x7f07024a;
        public static int media_items_image_width = 0x7f07024b;
        public static int media_items_list_horizontal_padding = 0x7f07024c;
        public static int media_items_list_vertical_padding = 0x7f07024d;
        public static int media_items_rating_horizontal_padding = 0x7f07024e;
        public static int media_items_rating_vertical_padding = 0x7f07024f;
        public static int media_items_skeleton_subtitle_max_width = 0x7f070250;
        public static int media_items_subtitle_skeleton_height = 0x7f070251;
        public static int media_items_title_skeleton_height = 0x7f070252;
        public static int more_like_this_item_title_line_height = 0x7f070257;
        public static int more_like_this_item_title_text_size = 0x7f070258;
        public static int more_like_this_item_year_line_height = 0x7f070259;
        public static int more_like_this_item_year_text_size = 0x7f07025a;
        public static int mso_items_horizontal_padding = 0x7f07026b;
        public static int mso_search_text_leading_icon_padding_end = 0x7f07026c;
        public static int my_list_fragment_bottom_padding = 0x7f07032f;
        public static int my_list_fragment_top_padding = 0x7f070330;
        public static int my_list_item_padding = 0x7f070331;
        public static int my_list_padding = 0x7f070332;
        public static int my_list_remove_all_text_font_size = 0x7f070333;
        public static int my_list_remove_all_text_line_height = 0x7f070334;
        public static int my_list_remove_all_title_font_size = 0x7f070335;
        public static int my_list_remove_all_title_line_height = 0x7f070336;
        public static int notice_dialog_horizontal_padding = 0x7f070337;
        public static int offer_item_margin_end = 0x7f070347;
        public static int offer_item_margin_start = 0x7f070348;
        public static int offers_footer_margin_bottom = 0x7f070349;
        public static int offers_footer_margin_top = 0x7f07034a;
        public static int offline_viewing_item_padding = 0x7f07034b;
        public static int osm_screen_content_padding = 0x7f07034c;
        public static int parental_controls_screen_horizontal_padding = 0x7f0703b6;
        public static int personal_info_field_width = 0x7f0703b7;
        public static int personal_info_horizontal_padding = 0x7f0703b8;
        public static int plan_item_corners_radius = 0x7f0703b9;
        public static int plan_item_height = 0x7f0703ba;
        public static int plan_item_label_height = 0x7f0703bb;
        public static int plan_item_label_width_landscape = 0x7f0703bc;
        public static int plan_item_price_billing_cycle_space = 0x7f0703bd;
        public static int plan_item_product_name_padding = 0x7f0703be;
        public static int promotional_message_font_size = 0x7f0703bf;
        public static int rating_font_size = 0x7f0703c0;
        public static int rating_horizontal_padding = 0x7f0703c1;
        public static int rating_vertical_padding = 0x7f0703c2;
        public static int register_account_continue_button_spacer = 0x7f0703c3;
        public static int register_account_skeleton_height = 0x7f0703c4;
        public static int register_account_space_to_log_in_button = 0x7f0703c5;
        public static int scrollable_tab_row_horizontal_padding = 0x7f0703c6;
        public static int scrubber_dragged_size = 0x7f0703c7;
        public static int scrubber_enabled_size = 0x7f0703c8;
        public static int search_error_message_font_size = 0x7f0703c9;
        public static int search_error_message_line_height = 0x7f0703ca;
        public static int search_error_message_title_size = 0x7f0703cb;
        public static int search_item_width = 0x7f0703cc;
        public static int search_screen_horizontal_padding = 0x7f0703cd;
        public static int search_screen_title_line_height = 0x7f0703ce;
        public static int search_screen_title_text_size = 0x7f0703cf;
        public static int search_screen_title_top_padding = 0x7f0703d0;
        public static int season_dialog_exit_icon_padding = 0x7f0703d1;
        public static int settings_item_screen_horizontal_padding = 0x7f0703d2;
        public static int skip_button_horizontal_margin = 0x7f0703d3;
        public static int skip_button_horizontal_text_padding = 0x7f0703d4;
        public static int skip_button_margin_bottom = 0x7f0703d5;
        public static int skip_button_text_size = 0x7f0703d6;
        public static int skip_button_vertical_text_padding = 0x7f0703d7;
        public static int startup_age_restricted_overlay_horizontal_padding = 0x7f0703d9;
        public static int startup_logo_height = 0x7f0703da;
        public static int startup_screen_general_horizontal_padding = 0x7f0703db;
        public static int startup_screen_title_font_size = 0x7f0703dc;
        public static int startup_screen_title_line_height = 0x7f0703dd;
        public static int startup_subscribe_button_margin = 0x7f0703de;
        public static int startup_subscribe_button_width = 0x7f0703df;
        public static int subscription_details_screen_horizontal_padding = 0x7f0703e0;
        public static int subscription_details_title_bottom_padding = 0x7f0703e1;
        public static int subscription_details_title_top_padding = 0x7f0703e2;
        public static int tabs_selector_height = 0x7f0703e3;
        public static int text_size_fixed = 0x7f0703f1;
        public static int text_size_medium = 0x7f0703f2;
        public static int time_separator_horizontal_padding = 0x7f0703f3;
        public static int timer_margin_end = 0x7f0703f4;
        public static int timer_margin_start = 0x7f0703f5;
        public static int toolbar_horizontal_padding = 0x7f0703f6;
        public static int toolbar_icon_size = 0x7f0703f7;
        public static int top_ten_collection_number_height = 0x7f070400;
        public static int widget_cta_horizontal_padding = 0x7f07045a;
        public static int widget_cta_text_height = 0x7f07045b;
        public static int widget_cta_text_size = 0x7f07045c;
        public static int widget_cta_vertical_padding = 0x7f07045d;
        public static int widget_horizontal_padding = 0x7f07045e;
        public static int widget_logo_height = 0x7f07045f;
        public static int widget_padding = 0x7f070460;
        public static int widget_promotional_label_font_size = 0x7f070461;
        public static int widget_promotional_label_height = 0x7f070462;
        public static int widget_promotional_label_to_title_space = 0x7f070463;
        public static int widget_subtext_font_size = 0x7f070464;
        public static int widget_subtext_height = 0x7f070465;
        public static int widget_subtext_to_cta_space = 0x7f070466;
        public static int widget_text_padding = 0x7f070467;
        public static int widget_title_font_size = 0x7f070468;
        public static int widget_title_height = 0x7f070469;
        public static int widget_title_to_subtext_space = 0x7f07046a;
        public static int widget_title_width = 0x7f07046b;

        private dimen() {
        }
    }

    public static final class style {

        public static int AppTheme_DustyOrange = 0x7f130009;
        public static int Custom_Widget_ActionButton_CloseMode = 0x7f1301b4;
        public static int Custom_Widget_ActionMode = 0x7f1301b5;
        public static int Custom_Widget_Toolbar = 0x7f1301b6;
        public static int Custom_Widget_Toolbar_Button_Navigation = 0x7f1301b7;
        public static int EpixActionBar = 0x7f1301bd;
        public static int EpixTheme = 0x7f1301be;
        public static int EpixTheme_NoActionBar = 0x7f1301bf;
        public static int EpixTheme_SplashActivity = 0x7f1301c0;
        public static int EpixBelsarioTheme = 0x7f1301c1;
        public static int EpixBelsarioTheme_Background = 0x7f1301c2;
        public static int EpixBelsarioTheme_DeviceInfoViewNameLabel = 0x7f1301c3;
        public static int EpixBelsarioTheme_OverlayTitleLabel = 0x7f1301c4;
        public static int EpixBelsarioTheme_SeekBarLabel = 0x7f1301c5;
        public static int EpixBelsarioTheme_TitledImageViewTitleLabel = 0x7f1301c6;
        public static int Widget_EpixAndroidApp_AppWidget_Container = 0x7f130481;
        public static int Widget_EpixAndroidApp_AppWidget_InnerView = 0x7f130482;
        public static int toolbar_style = 0x7f1306bb;

        private style() {
        }
    }

    public static final class integer {

        public static int com_braze_trigger_action_minimum_time_interval_seconds = 0x7f0b0006;

        private integer() {
        }
    }

    public static final class color {

        public static int player_icon_selector = 0x7f0602cd;

        private color() {
        }
    }

    public static final class plurals {

        public static int episode_label = 0x7f100000;

        private plurals() {
        }
    }

    public static final class xml {

        public static int collection_widget_info = 0x7f150000;
        public static int file_paths = 0x7f150002;
        public static int network_security_config = 0x7f150004;
        public static int searchable = 0x7f150005;

        private xml() {
        }
    }

    public static final class layout {

        public static int activity_player = 0x7f0d001c;
        public static int activity_web_view = 0x7f0d001d;
        public static int collection_widget = 0x7f0d0026;
        public static int exo_playback_control_view = 0x7f0d0051;
        public static int notice_dialog_content = 0x7f0d00a5;

        private layout() {
        }
    }

    public static final class raw {

        public static int app_splash_video = 0x7f110000;

        private raw() {
        }
    }

    public static final class bool {

        public static int com_appboy_firebase_cloud_messaging_registration_enabled = 0x7f050002;
        public static int com_appboy_handle_push_deep_links_automatically = 0x7f050003;
        public static int com_appboy_notifications_enabled_tracking_on = 0x7f050004;

        private bool() {
        }
    }

}
