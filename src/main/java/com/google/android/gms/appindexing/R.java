package com.google.android.gms.appindexing;

public final class R {
    private R() {}

    public static final class attr {
        private attr() {}

        public static final int buttonSize = 2130968651;

        public static final int circleCrop = 2130968666;

        public static final int colorScheme = 2130968687;

        public static final int imageAspectRatio = 2130968779;

        public static final int imageAspectRatioAdjust = 2130968780;

        public static final int scopeUris = 2130968924;
    }

    public static final class color {
        private color() {}

        public static final int common_action_bar_splitter = 2131099720;

        public static final int common_google_signin_btn_text_dark = 2131099721;

        public static final int common_google_signin_btn_text_dark_default = 2131099722;

        public static final int common_google_signin_btn_text_dark_disabled = 2131099723;

        public static final int common_google_signin_btn_text_dark_focused = 2131099724;

        public static final int common_google_signin_btn_text_dark_pressed = 2131099725;

        public static final int common_google_signin_btn_text_light = 2131099726;

        public static final int common_google_signin_btn_text_light_default = 2131099727;

        public static final int common_google_signin_btn_text_light_disabled = 2131099728;

        public static final int common_google_signin_btn_text_light_focused = 2131099729;

        public static final int common_google_signin_btn_text_light_pressed = 2131099730;

        public static final int common_plus_signin_btn_text_dark = 2131099731;

        public static final int common_plus_signin_btn_text_dark_default = 2131099732;

        public static final int common_plus_signin_btn_text_dark_disabled = 2131099733;

        public static final int common_plus_signin_btn_text_dark_focused = 2131099734;

        public static final int common_plus_signin_btn_text_dark_pressed = 2131099735;

        public static final int common_plus_signin_btn_text_light = 2131099736;

        public static final int common_plus_signin_btn_text_light_default = 2131099737;

        public static final int common_plus_signin_btn_text_light_disabled = 2131099738;

        public static final int common_plus_signin_btn_text_light_focused = 2131099739;

        public static final int common_plus_signin_btn_text_light_pressed = 2131099740;
    }

    public static final class drawable {
        private drawable() {}

        public static final int common_full_open_on_phone = 2131230830;

        public static final int common_google_signin_btn_icon_dark = 2131230831;

        public static final int common_google_signin_btn_icon_dark_disabled = 2131230832;

        public static final int common_google_signin_btn_icon_dark_focused = 2131230833;

        public static final int common_google_signin_btn_icon_dark_normal = 2131230834;

        public static final int common_google_signin_btn_icon_dark_pressed = 2131230835;

        public static final int common_google_signin_btn_icon_light = 2131230836;

        public static final int common_google_signin_btn_icon_light_disabled = 2131230837;

        public static final int common_google_signin_btn_icon_light_focused = 2131230838;

        public static final int common_google_signin_btn_icon_light_normal = 2131230839;

        public static final int common_google_signin_btn_icon_light_pressed = 2131230840;

        public static final int common_google_signin_btn_text_dark = 2131230841;

        public static final int common_google_signin_btn_text_dark_disabled = 2131230842;

        public static final int common_google_signin_btn_text_dark_focused = 2131230843;

        public static final int common_google_signin_btn_text_dark_normal = 2131230844;

        public static final int common_google_signin_btn_text_dark_pressed = 2131230845;

        public static final int common_google_signin_btn_text_light = 2131230846;

        public static final int common_google_signin_btn_text_light_disabled = 2131230847;

        public static final int common_google_signin_btn_text_light_focused = 2131230848;

        public static final int common_google_signin_btn_text_light_normal = 2131230849;

        public static final int common_google_signin_btn_text_light_pressed = 2131230850;

        public static final int common_ic_googleplayservices = 2131230851;

        public static final int common_plus_signin_btn_icon_dark = 2131230852;

        public static final int common_plus_signin_btn_icon_dark_disabled = 2131230853;

        public static final int common_plus_signin_btn_icon_dark_focused = 2131230854;

        public static final int common_plus_signin_btn_icon_dark_normal = 2131230855;

        public static final int common_plus_signin_btn_icon_dark_pressed = 2131230856;

        public static final int common_plus_signin_btn_icon_light = 2131230857;

        public static final int common_plus_signin_btn_icon_light_disabled = 2131230858;

        public static final int common_plus_signin_btn_icon_light_focused = 2131230859;

        public static final int common_plus_signin_btn_icon_light_normal = 2131230860;

        public static final int common_plus_signin_btn_icon_light_pressed = 2131230861;

        public static final int common_plus_signin_btn_text_dark = 2131230862;

        public static final int common_plus_signin_btn_text_dark_disabled = 2131230863;

        public static final int common_plus_signin_btn_text_dark_focused = 2131230864;

        public static final int common_plus_signin_btn_text_dark_normal = 2131230865;

        public static final int common_plus_signin_btn_text_dark_pressed = 2131230866;

        public static final int common_plus_signin_btn_text_light = 2131230867;

        public static final int common_plus_signin_btn_text_light_disabled = 2131230868;

        public static final int common_plus_signin_btn_text_light_focused = 2131230869;

        public static final int common_plus_signin_btn_text_light_normal = 2131230870;

        public static final int common_plus_signin_btn_text_light_pressed = 2131230871;
    }

    public static final class id {
        private id() {}

        public static final int adjust_height = 2131296313;

        public static final int adjust_width = 2131296314;

        public static final int auto = 2131296318;

        public static final int dark = 2131296370;

        public static final int icon_only = 2131296429;

        public static final int light = 2131296471;

        public static final int none = 2131296512;

        public static final int normal = 2131296513;

        public static final int standard = 2131296599;

        public static final int wide = 2131296726;

        public static final int wrap_content = 2131296729;
    }

    public static final class integer {
        private integer() {}

        public static final int google_play_services_version = 2131361800;
    }

    public static final class string {
        private string() {}

        public static final int auth_google_play_services_client_facebook_display_name = 2131558437;

        public static final int auth_google_play_services_client_google_display_name = 2131558438;

        public static final int common_google_play_services_api_unavailable_text = 2131558442;

        public static final int common_google_play_services_enable_button = 2131558443;

        public static final int common_google_play_services_enable_text = 2131558444;

        public static final int common_google_play_services_enable_title = 2131558445;

        public static final int common_google_play_services_install_button = 2131558446;

        public static final int common_google_play_services_install_text_phone = 2131558447;

        public static final int common_google_play_services_install_text_tablet = 2131558448;

        public static final int common_google_play_services_install_title = 2131558449;

        public static final int common_google_play_services_invalid_account_text = 2131558450;

        public static final int common_google_play_services_invalid_account_title = 2131558451;

        public static final int common_google_play_services_network_error_text = 2131558452;

        public static final int common_google_play_services_network_error_title = 2131558453;

        public static final int common_google_play_services_notification_ticker = 2131558454;

        public static final int common_google_play_services_restricted_profile_text = 2131558455;

        public static final int common_google_play_services_restricted_profile_title = 2131558456;

        public static final int common_google_play_services_sign_in_failed_text = 2131558457;

        public static final int common_google_play_services_sign_in_failed_title = 2131558458;

        public static final int common_google_play_services_unknown_issue = 2131558459;

        public static final int common_google_play_services_unsupported_text = 2131558460;

        public static final int common_google_play_services_unsupported_title = 2131558461;

        public static final int common_google_play_services_update_button = 2131558462;

        public static final int common_google_play_services_update_text = 2131558463;

        public static final int common_google_play_services_update_title = 2131558464;

        public static final int common_google_play_services_updating_text = 2131558465;

        public static final int common_google_play_services_updating_title = 2131558466;

        public static final int common_google_play_services_wear_update_text = 2131558467;

        public static final int common_open_on_phone = 2131558468;

        public static final int common_signin_button_text = 2131558469;

        public static final int common_signin_button_text_long = 2131558470;
    }

    public static final class styleable {
        private styleable() {}

        public static final int[] LoadingImageView = {
            2130968666, 2130968779, 2130968780
        };

        public static final int LoadingImageView_circleCrop = 0;

        public static final int LoadingImageView_imageAspectRatio = 1;

        public static final int LoadingImageView_imageAspectRatioAdjust = 2;

        public static final int[] SignInButton = {
            2130968651, 2130968687, 2130968924
        };

        public static final int SignInButton_buttonSize = 0;

        public static final int SignInButton_colorScheme = 1;

        public static final int SignInButton_scopeUris = 2;
    }
}
