package com.zalvovan.forum;

public final class R {
   public static final class attr {
      public static final int adSize = 2130772001;
      public static final int adSizes = 2130772002;
      public static final int adUnitId = 2130772003;
      public static final int buttonSize = 2130772207;
      public static final int circleCrop = 2130772177;
      public static final int colorScheme = 2130772208;
      public static final int imageAspectRatio = 2130772176;
      public static final int imageAspectRatioAdjust = 2130772175;
      public static final int scopeUris = 2130772209;
   }

   public static final class color {
      public static final int common_google_signin_btn_text_dark = 2131427452;
      public static final int common_google_signin_btn_text_dark_default = 2131427329;
      public static final int common_google_signin_btn_text_dark_disabled = 2131427330;
      public static final int common_google_signin_btn_text_dark_focused = 2131427331;
      public static final int common_google_signin_btn_text_dark_pressed = 2131427332;
      public static final int common_google_signin_btn_text_light = 2131427453;
      public static final int common_google_signin_btn_text_light_default = 2131427333;
      public static final int common_google_signin_btn_text_light_disabled = 2131427334;
      public static final int common_google_signin_btn_text_light_focused = 2131427335;
      public static final int common_google_signin_btn_text_light_pressed = 2131427336;
   }

   public static final class dimen {
      public static final int nm_forum_webview_controller_height = 2131230883;
      public static final int nm_forum_webview_gnb_button_height = 2131230884;
      public static final int nm_forum_webview_gnb_button_width = 2131230885;
      public static final int nm_forum_webview_gnb_height = 2131230886;
      public static final int nm_forum_webview_progressbar_height = 2131230887;
      public static final int uiview_gnb_height = 2131230936;
      public static final int uiview_gnb_left_button_width = 2131230937;
      public static final int uiview_gnb_right_button_width = 2131230938;
   }

   public static final class drawable {
      public static final int common_full_open_on_phone = 2130837616;
      public static final int common_google_signin_btn_icon_dark = 2130837617;
      public static final int common_google_signin_btn_icon_dark_focused = 2130837618;
      public static final int common_google_signin_btn_icon_dark_normal = 2130837619;
      public static final int common_google_signin_btn_icon_light = 2130837622;
      public static final int common_google_signin_btn_icon_light_focused = 2130837623;
      public static final int common_google_signin_btn_icon_light_normal = 2130837624;
      public static final int common_google_signin_btn_text_dark = 2130837626;
      public static final int common_google_signin_btn_text_dark_focused = 2130837627;
      public static final int common_google_signin_btn_text_dark_normal = 2130837628;
      public static final int common_google_signin_btn_text_light = 2130837631;
      public static final int common_google_signin_btn_text_light_focused = 2130837632;
      public static final int common_google_signin_btn_text_light_normal = 2130837633;
      public static final int ic_plusone_medium_off_client = 2130837638;
      public static final int ic_plusone_small_off_client = 2130837639;
      public static final int ic_plusone_standard_off_client = 2130837640;
      public static final int ic_plusone_tall_off_client = 2130837641;
      public static final int nm_dialog_background = 2130837764;
      public static final int nm_dialog_left_button = 2130837765;
      public static final int nm_dialog_right_button = 2130837766;
      public static final int nm_forum_webview_back_button = 2130837767;
      public static final int nm_forum_webview_back_button_disabled = 2130837768;
      public static final int nm_forum_webview_back_button_drawable = 2130837769;
      public static final int nm_forum_webview_back_button_enabled = 2130837770;
      public static final int nm_forum_webview_browser_button_disabled = 2130837771;
      public static final int nm_forum_webview_browser_button_drawable = 2130837772;
      public static final int nm_forum_webview_browser_button_enabled = 2130837773;
      public static final int nm_forum_webview_checkbox = 2130837774;
      public static final int nm_forum_webview_checkbox_checked = 2130837775;
      public static final int nm_forum_webview_checkbox_drawable = 2130837776;
      public static final int nm_forum_webview_close_button = 2130837777;
      public static final int nm_forum_webview_dimmed_back_button = 2130837778;
      public static final int nm_forum_webview_do_not_show_today = 2130837779;
      public static final int nm_forum_webview_forward_button_disabled = 2130837780;
      public static final int nm_forum_webview_forward_button_drawable = 2130837781;
      public static final int nm_forum_webview_forward_button_enabled = 2130837782;
      public static final int nm_forum_webview_progressbar = 2130837783;
      public static final int nm_forum_webview_refresh_button_disabled = 2130837784;
      public static final int nm_forum_webview_refresh_button_drawable = 2130837785;
      public static final int nm_forum_webview_refresh_button_enabled = 2130837786;
      public static final int nm_forum_webview_round_rect = 2130837787;
      public static final int nm_forum_webview_share_button_disabled = 2130837788;
      public static final int nm_forum_webview_share_button_drawable = 2130837789;
      public static final int nm_forum_webview_share_button_enabled = 2130837790;
      public static final int nm_forum_webview_stop_button_disabled = 2130837791;
      public static final int nm_forum_webview_stop_button_drawable = 2130837792;
      public static final int nm_forum_webview_stop_button_enabled = 2130837793;
      public static final int nm_network_error_character = 2130837821;
      public static final int nm_progress = 2130837849;
      public static final int nm_promotion_checkbox = 2130837850;
      public static final int nm_promotion_checkbox_checked = 2130837851;
      public static final int nm_promotion_checkbox_drawable = 2130837852;
      public static final int nm_promotion_close_button = 2130837853;
      public static final int nm_promotion_close_button_drawable = 2130837854;
      public static final int nm_promotion_close_button_pressed = 2130837855;
      public static final int nm_promotion_progressbar = 2130837856;
      public static final int nm_promotion_progressbar_1 = 2130837857;
      public static final int nm_promotion_progressbar_2 = 2130837858;
      public static final int nm_promotion_progressbar_3 = 2130837859;
      public static final int nm_promotion_progressbar_4 = 2130837860;
      public static final int nm_promotion_title_background = 2130837861;
   }

   public static final class id {
      public static final int adjust_height = 2131492904;
      public static final int adjust_width = 2131492905;
      public static final int auto = 2131492920;
      public static final int dark = 2131492921;
      public static final int dialog_left_button = 2131493034;
      public static final int dialog_message_text = 2131493033;
      public static final int dialog_right_button = 2131493035;
      public static final int icon_only = 2131492917;
      public static final int light = 2131492922;
      public static final int nm_forum_webview_backpressed = 2131493104;
      public static final int nm_forum_webview_browser = 2131493108;
      public static final int nm_forum_webview_checkbox = 2131493101;
      public static final int nm_forum_webview_close = 2131493111;
      public static final int nm_forum_webview_controller = 2131493103;
      public static final int nm_forum_webview_dimmed_stroke_view = 2131493113;
      public static final int nm_forum_webview_error_layout = 2131493110;
      public static final int nm_forum_webview_floating_back = 2131493099;
      public static final int nm_forum_webview_forward = 2131493105;
      public static final int nm_forum_webview_frame = 2131493094;
      public static final int nm_forum_webview_not_show_today = 2131493100;
      public static final int nm_forum_webview_progressbar = 2131493112;
      public static final int nm_forum_webview_refresh = 2131493106;
      public static final int nm_forum_webview_share = 2131493109;
      public static final int nm_forum_webview_stop = 2131493107;
      public static final int nm_forum_webview_textview = 2131493102;
      public static final int nm_forum_webview_title = 2131493096;
      public static final int nm_forum_webview_title_stroke_view = 2131493097;
      public static final int nm_forum_webview_titlebar = 2131493095;
      public static final int nm_forum_webview_webview = 2131493098;
      public static final int nm_push_content = 2131493192;
      public static final int nm_push_content_image = 2131493194;
      public static final int nm_push_content_layout = 2131493190;
      public static final int nm_push_custom_notification = 2131493188;
      public static final int nm_push_icon_image = 2131493189;
      public static final int nm_push_time = 2131493193;
      public static final int nm_push_title = 2131493191;
      public static final int none = 2131492884;
      public static final int standard = 2131492918;
      public static final int wide = 2131492919;
   }

   public static final class integer {
      public static final int google_play_services_version = 2131558404;
   }

   public static final class layout {
      public static final int nm_confirm_dialog_no_titlebar = 2130968617;
      public static final int nm_forum_webview = 2130968629;
      public static final int nm_forum_webview_dimmed = 2130968630;
      public static final int nm_network_error = 2130968634;
      public static final int nm_push_custom_notification_folded_view = 2130968640;
      public static final int nm_push_custom_notification_unfolded_image_view = 2130968641;
      public static final int nm_push_custom_notification_unfolded_text_view = 2130968642;
   }

   public static final class string {
      public static final int common_google_play_services_enable_button = 2131165224;
      public static final int common_google_play_services_enable_text = 2131165225;
      public static final int common_google_play_services_enable_title = 2131165226;
      public static final int common_google_play_services_install_button = 2131165227;
      public static final int common_google_play_services_install_title = 2131165229;
      public static final int common_google_play_services_notification_ticker = 2131165231;
      public static final int common_google_play_services_unknown_issue = 2131165232;
      public static final int common_google_play_services_unsupported_text = 2131165233;
      public static final int common_google_play_services_update_button = 2131165234;
      public static final int common_google_play_services_update_text = 2131165235;
      public static final int common_google_play_services_update_title = 2131165236;
      public static final int common_google_play_services_updating_text = 2131165237;
      public static final int common_google_play_services_wear_update_text = 2131165238;
      public static final int common_open_on_phone = 2131165239;
      public static final int common_signin_button_text = 2131165240;
      public static final int common_signin_button_text_long = 2131165241;
      public static final int nm_account_permission_denied = 2131165301;
      public static final int nm_account_permission_rationale = 2131165302;
      public static final int nm_failed_to_purchase = 2131165265;
      public static final int nm_forum_webview_confirm = 2131165266;
      public static final int nm_forum_webview_not_show_today = 2131165267;
      public static final int nm_forum_webview_unexpected_error = 2131165268;
      public static final int nm_promotion_not_show_today = 2131165272;
      public static final int nm_promotion_unexpected_error = 2131165273;
      public static final int nm_uiview_download_game_cancle = 2131165289;
      public static final int nm_uiview_download_game_confirm = 2131165290;
      public static final int nm_uiview_download_game_desc = 2131165291;
      public static final int nm_uiview_network_error = 2131165292;
      public static final int nm_uiview_ok = 2131165293;
      public static final int nm_uiview_start_game_cancle = 2131165294;
      public static final int nm_uiview_start_game_confirm = 2131165295;
      public static final int nm_uiview_start_game_desc = 2131165296;
      public static final int push_close = 2131165299;
      public static final int push_run = 2131165300;
   }

   public static final class style {
      public static final int Theme_IAPTheme = 2131296550;
   }

   public static final class styleable {
      public static final int[] AdsAttrs = new int[]{2130772001, 2130772002, 2130772003};
      public static final int AdsAttrs_adSize = 0;
      public static final int AdsAttrs_adSizes = 1;
      public static final int AdsAttrs_adUnitId = 2;
      public static final int[] LoadingImageView = new int[]{2130772175, 2130772176, 2130772177};
      public static final int LoadingImageView_circleCrop = 2;
      public static final int LoadingImageView_imageAspectRatio = 1;
      public static final int LoadingImageView_imageAspectRatioAdjust = 0;
      public static final int[] SignInButton = new int[]{2130772207, 2130772208, 2130772209};
      public static final int SignInButton_buttonSize = 0;
      public static final int SignInButton_colorScheme = 1;
      public static final int SignInButton_scopeUris = 2;
   }
}
