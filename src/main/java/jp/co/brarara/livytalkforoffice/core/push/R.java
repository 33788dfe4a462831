package jp.co.brarara.livytalkforoffice.core.push;

public final class R {
    public static final class attr {
        public static final int buttonSize = 2130772218;
        public static final int circleCrop = 2130772173;
        public static final int colorScheme = 2130772219;
        public static final int imageAspectRatio = 2130772172;
        public static final int imageAspectRatioAdjust = 2130772171;
        public static final int scopeUris = 2130772220;
    }

    public static final class color {
        public static final int common_google_signin_btn_text_dark = 2131492996;
        public static final int common_google_signin_btn_text_dark_default = 2131492893;
        public static final int common_google_signin_btn_text_dark_disabled = 2131492894;
        public static final int common_google_signin_btn_text_dark_focused = 2131492895;
        public static final int common_google_signin_btn_text_dark_pressed = 2131492896;
        public static final int common_google_signin_btn_text_light = 2131492997;
        public static final int common_google_signin_btn_text_light_default = 2131492897;
        public static final int common_google_signin_btn_text_light_disabled = 2131492898;
        public static final int common_google_signin_btn_text_light_focused = 2131492899;
        public static final int common_google_signin_btn_text_light_pressed = 2131492900;
        public static final int common_plus_signin_btn_text_dark = 2131492998;
        public static final int common_plus_signin_btn_text_dark_default = 2131492901;
        public static final int common_plus_signin_btn_text_dark_disabled = 2131492902;
        public static final int common_plus_signin_btn_text_dark_focused = 2131492903;
        public static final int common_plus_signin_btn_text_dark_pressed = 2131492904;
        public static final int common_plus_signin_btn_text_light = 2131492999;
        public static final int common_plus_signin_btn_text_light_default = 2131492905;
        public static final int common_plus_signin_btn_text_light_disabled = 2131492906;
        public static final int common_plus_signin_btn_text_light_focused = 2131492907;
        public static final int common_plus_signin_btn_text_light_pressed = 2131492908;
    }

    public static final class drawable {
        public static final int common_full_open_on_phone = 2130837608;
        public static final int common_google_signin_btn_icon_dark = 2130837609;
        public static final int common_google_signin_btn_icon_dark_disabled = 2130837610;
        public static final int common_google_signin_btn_icon_dark_focused = 2130837611;
        public static final int common_google_signin_btn_icon_dark_normal = 2130837612;
        public static final int common_google_signin_btn_icon_dark_pressed = 2130837613;
        public static final int common_google_signin_btn_icon_light = 2130837614;
        public static final int common_google_signin_btn_icon_light_disabled = 2130837615;
        public static final int common_google_signin_btn_icon_light_focused = 2130837616;
        public static final int common_google_signin_btn_icon_light_normal = 2130837617;
        public static final int common_google_signin_btn_icon_light_pressed = 2130837618;
        public static final int common_google_signin_btn_text_dark = 2130837619;
        public static final int common_google_signin_btn_text_dark_disabled = 2130837620;
        public static final int common_google_signin_btn_text_dark_focused = 2130837621;
        public static final int common_google_signin_btn_text_dark_normal = 2130837622;
        public static final int common_google_signin_btn_text_dark_pressed = 2130837623;
        public static final int common_google_signin_btn_text_light = 2130837624;
        public static final int common_google_signin_btn_text_light_disabled = 2130837625;
        public static final int common_google_signin_btn_text_light_focused = 2130837626;
        public static final int common_google_signin_btn_text_light_normal = 2130837627;
        public static final int common_google_signin_btn_text_light_pressed = 2130837628;
        public static final int common_ic_googleplayservices = 2130837629;
        public static final int common_plus_signin_btn_icon_dark = 2130837630;
        public static final int common_plus_signin_btn_icon_dark_disabled = 2130837631;
        public static final int common_plus_signin_btn_icon_dark_focused = 2130837632;
        public static final int common_plus_signin_btn_icon_dark_normal = 2130837633;
        public static final int common_plus_signin_btn_icon_dark_pressed = 2130837634;
        public static final int common_plus_signin_btn_icon_light = 2130837635;
        public static final int common_plus_signin_btn_icon_light_disabled = 2130837636;
        public static final int common_plus_signin_btn_icon_light_focused = 2130837637;
        public static final int common_plus_signin_btn_icon_light_normal = 2130837638;
        public static final int common_plus_signin_btn_icon_light_pressed = 2130837639;
        public static final int common_plus_signin_btn_text_dark = 2130837640;
        public static final int common_plus_signin_btn_text_dark_disabled = 2130837641;
        public static final int common_plus_signin_btn_text_dark_focused = 2130837642;
        public static final int common_plus_signin_btn_text_dark_normal = 2130837643;
        public static final int common_plus_signin_btn_text_dark_pressed = 2130837644;
        public static final int common_plus_signin_btn_text_light = 2130837645;
        public static final int common_plus_signin_btn_text_light_disabled = 2130837646;
        public static final int common_plus_signin_btn_text_light_focused = 2130837647;
        public static final int common_plus_signin_btn_text_light_normal = 2130837648;
        public static final int common_plus_signin_btn_text_light_pressed = 2130837649;
    }

    public static final class id {
        public static final int adjust_height = 2131558438;
        public static final int adjust_width = 2131558439;
        public static final int auto = 2131558451;
        public static final int dark = 2131558452;
        public static final int icon_only = 2131558448;
        public static final int light = 2131558453;
        public static final int none = 2131558414;
        public static final int standard = 2131558449;
        public static final int wide = 2131558450;
    }

    public static final class integer {
        public static final int google_play_services_version = 2131623939;
    }

    public static final class raw {
        public static final int message = 2131099649;
    }

    public static final class string {
        public static final int common_google_play_services_enable_button = 2131165203;
        public static final int common_google_play_services_enable_text = 2131165204;
        public static final int common_google_play_services_enable_title = 2131165205;
        public static final int common_google_play_services_install_button = 2131165206;
        public static final int common_google_play_services_install_text_phone = 2131165207;
        public static final int common_google_play_services_install_text_tablet = 2131165208;
        public static final int common_google_play_services_install_title = 2131165209;
        public static final int common_google_play_services_notification_ticker = 2131165210;
        public static final int common_google_play_services_unknown_issue = 2131165211;
        public static final int common_google_play_services_unsupported_text = 2131165212;
        public static final int common_google_play_services_unsupported_title = 2131165213;
        public static final int common_google_play_services_update_button = 2131165214;
        public static final int common_google_play_services_update_text = 2131165215;
        public static final int common_google_play_services_update_title = 2131165216;
        public static final int common_google_play_services_updating_text = 2131165217;
        public static final int common_google_play_services_updating_title = 2131165218;
        public static final int common_google_play_services_wear_update_text = 2131165219;
        public static final int common_open_on_phone = 2131165220;
        public static final int common_signin_button_text = 2131165221;
        public static final int common_signin_button_text_long = 2131165222;
    }

    public static final class styleable {
        public static final int[] LoadingImageView = new int[]{2130772171, 2130772172, 2130772173};
        public static final int LoadingImageView_circleCrop = 2;
        public static final int LoadingImageView_imageAspectRatio = 1;
        public static final int LoadingImageView_imageAspectRatioAdjust = 0;
        public static final int[] SignInButton = new int[]{2130772218, 2130772219, 2130772220};
        public static final int SignInButton_buttonSize = 0;
        public static final int SignInButton_colorScheme = 1;
        public static final int SignInButton_scopeUris = 2;
    }
}
