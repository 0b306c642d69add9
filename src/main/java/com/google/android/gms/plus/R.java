package com.google.android.gms.plus;

public final class R {

    public static final class attr {
        public static final int cameraBearing = 0x7f01003f;

        public static final int cameraTargetLat = 0x7f010040;

        public static final int cameraTargetLng = 0x7f010041;

        public static final int cameraTilt = 0x7f010042;

        public static final int cameraZoom = 0x7f010043;

        public static final int circleCrop = 0x7f01003d;

        public static final int imageAspectRatio = 0x7f01003c;

        public static final int imageAspectRatioAdjust = 0x7f01003b;

        public static final int liteMode = 0x7f010044;

        public static final int mapType = 0x7f01003e;

        public static final int uiCompass = 0x7f010045;

        public static final int uiMapToolbar = 0x7f01004d;

        public static final int uiRotateGestures = 0x7f010046;

        public static final int uiScrollGestures = 0x7f010047;

        public static final int uiTiltGestures = 0x7f010048;

        public static final int uiZoomControls = 0x7f010049;

        public static final int uiZoomGestures = 0x7f01004a;

        public static final int useViewLifecycle = 0x7f01004b;

        public static final int zOrderOnTop = 0x7f01004c;
    }

    public static final class color {
        public static final int common_action_bar_splitter = 0x7f09003f;

        public static final int common_signin_btn_dark_text_default = 0x7f090040;

        public static final int common_signin_btn_dark_text_disabled = 0x7f090041;

        public static final int common_signin_btn_dark_text_focused = 0x7f090042;

        public static final int common_signin_btn_dark_text_pressed = 0x7f090043;

        public static final int common_signin_btn_default_background = 0x7f090044;

        public static final int common_signin_btn_light_text_default = 0x7f090045;

        public static final int common_signin_btn_light_text_disabled = 0x7f090046;

        public static final int common_signin_btn_light_text_focused = 0x7f090047;

        public static final int common_signin_btn_light_text_pressed = 0x7f090048;

        public static final int common_signin_btn_text_dark = 0x7f09007e;

        public static final int common_signin_btn_text_light = 0x7f09007f;
    }

    public static final class drawable {
        public static final int common_full_open_on_phone = 0x7f0200ef;

        public static final int common_ic_googleplayservices = 0x7f0200f0;

        public static final int common_signin_btn_icon_dark = 0x7f0200f1;

        public static final int common_signin_btn_icon_disabled_dark = 0x7f0200f2;

        public static final int common_signin_btn_icon_disabled_focus_dark = 0x7f0200f3;

        public static final int common_signin_btn_icon_disabled_focus_light = 0x7f0200f4;

        public static final int common_signin_btn_icon_disabled_light = 0x7f0200f5;

        public static final int common_signin_btn_icon_focus_dark = 0x7f0200f6;

        public static final int common_signin_btn_icon_focus_light = 0x7f0200f7;

        public static final int common_signin_btn_icon_light = 0x7f0200f8;

        public static final int common_signin_btn_icon_normal_dark = 0x7f0200f9;

        public static final int common_signin_btn_icon_normal_light = 0x7f0200fa;

        public static final int common_signin_btn_icon_pressed_dark = 0x7f0200fb;

        public static final int common_signin_btn_icon_pressed_light = 0x7f0200fc;

        public static final int common_signin_btn_text_dark = 0x7f0200fd;

        public static final int common_signin_btn_text_disabled_dark = 0x7f0200fe;

        public static final int common_signin_btn_text_disabled_focus_dark = 0x7f0200ff;

        public static final int common_signin_btn_text_disabled_focus_light = 0x7f020100;

        public static final int common_signin_btn_text_disabled_light = 0x7f020101;

        public static final int common_signin_btn_text_focus_dark = 0x7f020102;

        public static final int common_signin_btn_text_focus_light = 0x7f020103;

        public static final int common_signin_btn_text_light = 0x7f020104;

        public static final int common_signin_btn_text_normal_dark = 0x7f020105;

        public static final int common_signin_btn_text_normal_light = 0x7f020106;

        public static final int common_signin_btn_text_pressed_dark = 0x7f020107;

        public static final int common_signin_btn_text_pressed_light = 0x7f020108;

        public static final int ic_plusone_medium_off_client = 0x7f020123;

        public static final int ic_plusone_small_off_client = 0x7f020124;

        public static final int ic_plusone_standard_off_client = 0x7f020125;

        public static final int ic_plusone_tall_off_client = 0x7f020126;

        public static final int powered_by_google_dark = 0x7f020195;

        public static final int powered_by_google_light = 0x7f020196;
    }

    public static final class id {
        public static final int adjust_height = 0x7f0b0016;

        public static final int adjust_width = 0x7f0b0017;

        public static final int hybrid = 0x7f0b0018;

        public static final int none = 0x7f0b000e;

        public static final int normal = 0x7f0b000a;

        public static final int satellite = 0x7f0b0019;

        public static final int terrain = 0x7f0b001a;

        public static final int wrap_content = 0x7f0b0026;
    }

    public static final class integer {
        public static final int google_play_services_version = 0x7f0c0001;
    }

    public static final class raw {
        public static final int gtm_analytics = 0x7f060000;
    }

    public static final class string {
        public static final int common_android_wear_notification_needs_update_text = 0x7f070048;

        public static final int common_android_wear_update_text = 0x7f070049;

        public static final int common_android_wear_update_title = 0x7f07004a;

        public static final int common_google_play_services_enable_button = 0x7f07004b;

        public static final int common_google_play_services_enable_text = 0x7f07004c;

        public static final int common_google_play_services_enable_title = 0x7f07004d;

        public static final int common_google_play_services_error_notification_requested_by_msg = 0x7f07004e;

        public static final int common_google_play_services_install_button = 0x7f07004f;

        public static final int common_google_play_services_install_text_phone = 0x7f070050;

        public static final int common_google_play_services_install_text_tablet = 0x7f070051;

        public static final int common_google_play_services_install_title = 0x7f070052;

        public static final int common_google_play_services_invalid_account_text = 0x7f070053;

        public static final int common_google_play_services_invalid_account_title = 0x7f070054;

        public static final int common_google_play_services_needs_enabling_title = 0x7f070055;

        public static final int common_google_play_services_network_error_text = 0x7f070056;

        public static final int common_google_play_services_network_error_title = 0x7f070057;

        public static final int common_google_play_services_notification_needs_installation_title = 0x7f070058;

        public static final int common_google_play_services_notification_needs_update_title = 0x7f070059;

        public static final int common_google_play_services_notification_ticker = 0x7f07005a;

        public static final int common_google_play_services_unknown_issue = 0x7f07005b;

        public static final int common_google_play_services_unsupported_text = 0x7f07005c;

        public static final int common_google_play_services_unsupported_title = 0x7f07005d;

        public static final int common_google_play_services_update_button = 0x7f07005e;

        public static final int common_google_play_services_update_text = 0x7f07005f;

        public static final int common_google_play_services_update_title = 0x7f070060;

        public static final int common_open_on_phone = 0x7f070061;

        public static final int common_signin_button_text = 0x7f070062;

        public static final int common_signin_button_text_long = 0x7f070063;
    }

    public static final class style {
    }

    public static final class styleable {
        public static final int[] LoadingImageView = {
        	0x7f01003b, 0x7f01003c, 0x7f01003d
        };

        public static final int LoadingImageView_circleCrop = 2;

        public static final int LoadingImageView_imageAspectRatio = 1;

        public static final int LoadingImageView_imageAspectRatioAdjust = 0;

        public static final int[] MapAttrs = {
        	0x7f01003e, 0x7f01003f, 0x7f010040, 0x7f010041, 0x7f010042, 0x7f010043, 
        	0x7f010044, 0x7f010045, 0x7f010046, 0x7f010047, 0x7f010048, 0x7f010049, 
        	0x7f01004a, 0x7f01004b, 0x7f01004c, 0x7f01004d
        };

        public static final int MapAttrs_cameraBearing = 1;

        public static final int MapAttrs_cameraTargetLat = 2;

        public static final int MapAttrs_cameraTargetLng = 3;

        public static final int MapAttrs_cameraTilt = 4;

        public static final int MapAttrs_cameraZoom = 5;

        public static final int MapAttrs_liteMode = 6;

        public static final int MapAttrs_mapType = 0;

        public static final int MapAttrs_uiCompass = 7;

        public static final int MapAttrs_uiMapToolbar = 15;

        public static final int MapAttrs_uiRotateGestures = 8;

        public static final int MapAttrs_uiScrollGestures = 9;

        public static final int MapAttrs_uiTiltGestures = 10;

        public static final int MapAttrs_uiZoomControls = 11;

        public static final int MapAttrs_uiZoomGestures = 12;

        public static final int MapAttrs_useViewLifecycle = 13;

        public static final int MapAttrs_zOrderOnTop = 14;
    };

}
