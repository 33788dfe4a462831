package jp.co.brarara.callcontroller.push;

public final class R {
    public static final class attr {
        public static final int buttonSize = 0x7f0100fa;
        public static final int circleCrop = 0x7f0100cd;
        public static final int colorScheme = 0x7f0100fb;
        public static final int imageAspectRatio = 0x7f0100cc;
        public static final int imageAspectRatioAdjust = 0x7f0100cb;
        public static final int scopeUris = 0x7f0100fc;
    }
    public static final class string {
        public static final int common_google_play_services_enable_button = 0x7f070013;
        public static final int common_google_play_services_enable_text = 0x7f070014;
        public static final int common_google_play_services_enable_title = 0x7f070015;
        public static final int common_google_play_services_install_button = 0x7f070016;
        public static final int common_google_play_services_install_text_phone = 0x7f070017;
        public static final int common_google_play_services_install_text_tablet = 0x7f070018;
        public static final int common_google_play_services_install_title = 0x7f070019;
        public static final int common_google_play_services_notification_ticker = 0x7f07001a;
        public static final int common_google_play_services_unknown_issue = 0x7f07001b;
        public static final int common_google_play_services_unsupported_text = 0x7f07001c;
        public static final int common_google_play_services_unsupported_title = 0x7f07001d;
        public static final int common_google_play_services_update_button = 0x7f07001e;
        public static final int common_google_play_services_update_text = 0x7f07001f;
        public static final int common_google_play_services_update_title = 0x7f070020;
        public static final int common_google_play_services_updating_text = 0x7f070021;
        public static final int common_google_play_services_updating_title = 0x7f070022;
        public static final int common_google_play_services_wear_update_text = 0x7f070023;
        public static final int common_open_on_phone = 0x7f070024;
        public static final int common_signin_button_text = 0x7f070025;
        public static final int common_signin_button_text_long = 0x7f070026;
        public static final int app_name = 0x7f07002c;
    }
    public static final class integer {
        public static final int google_play_services_version = 0x7f0e0003;
    }
    public static final class color {
        public static final int common_google_signin_btn_text_dark = 0x7f0c0084;
        public static final int common_google_signin_btn_text_dark_default = 0x7f0c001d;
        public static final int common_google_signin_btn_text_dark_disabled = 0x7f0c001e;
        public static final int common_google_signin_btn_text_dark_focused = 0x7f0c001f;
        public static final int common_google_signin_btn_text_dark_pressed = 0x7f0c0020;
        public static final int common_google_signin_btn_text_light = 0x7f0c0085;
        public static final int common_google_signin_btn_text_light_default = 0x7f0c0021;
        public static final int common_google_signin_btn_text_light_disabled = 0x7f0c0022;
        public static final int common_google_signin_btn_text_light_focused = 0x7f0c0023;
        public static final int common_google_signin_btn_text_light_pressed = 0x7f0c0024;
        public static final int common_plus_signin_btn_text_dark = 0x7f0c0086;
        public static final int common_plus_signin_btn_text_dark_default = 0x7f0c0025;
        public static final int common_plus_signin_btn_text_dark_disabled = 0x7f0c0026;
        public static final int common_plus_signin_btn_text_dark_focused = 0x7f0c0027;
        public static final int common_plus_signin_btn_text_dark_pressed = 0x7f0c0028;
        public static final int common_plus_signin_btn_text_light = 0x7f0c0087;
        public static final int common_plus_signin_btn_text_light_default = 0x7f0c0029;
        public static final int common_plus_signin_btn_text_light_disabled = 0x7f0c002a;
        public static final int common_plus_signin_btn_text_light_focused = 0x7f0c002b;
        public static final int common_plus_signin_btn_text_light_pressed = 0x7f0c002c;
    }
    public static final class drawable {
        public static final int common_full_open_on_phone = 0x7f020068;
        public static final int common_google_signin_btn_icon_dark = 0x7f020069;
        public static final int common_google_signin_btn_icon_dark_disabled = 0x7f02006a;
        public static final int common_google_signin_btn_icon_dark_focused = 0x7f02006b;
        public static final int common_google_signin_btn_icon_dark_normal = 0x7f02006c;
        public static final int common_google_signin_btn_icon_dark_pressed = 0x7f02006d;
        public static final int common_google_signin_btn_icon_light = 0x7f02006e;
        public static final int common_google_signin_btn_icon_light_disabled = 0x7f02006f;
        public static final int common_google_signin_btn_icon_light_focused = 0x7f020070;
        public static final int common_google_signin_btn_icon_light_normal = 0x7f020071;
        public static final int common_google_signin_btn_icon_light_pressed = 0x7f020072;
        public static final int common_google_signin_btn_text_dark = 0x7f020073;
        public static final int common_google_signin_btn_text_dark_disabled = 0x7f020074;
        public static final int common_google_signin_btn_text_dark_focused = 0x7f020075;
        public static final int common_google_signin_btn_text_dark_normal = 0x7f020076;
        public static final int common_google_signin_btn_text_dark_pressed = 0x7f020077;
        public static final int common_google_signin_btn_text_light = 0x7f020078;
        public static final int common_google_signin_btn_text_light_disabled = 0x7f020079;
        public static final int common_google_signin_btn_text_light_focused = 0x7f02007a;
        public static final int common_google_signin_btn_text_light_normal = 0x7f02007b;
        public static final int common_google_signin_btn_text_light_pressed = 0x7f02007c;
        public static final int common_ic_googleplayservices = 0x7f02007d;
        public static final int common_plus_signin_btn_icon_dark = 0x7f02007e;
        public static final int common_plus_signin_btn_icon_dark_disabled = 0x7f02007f;
        public static final int common_plus_signin_btn_icon_dark_focused = 0x7f020080;
        public static final int common_plus_signin_btn_icon_dark_normal = 0x7f020081;
        public static final int common_plus_signin_btn_icon_dark_pressed = 0x7f020082;
        public static final int common_plus_signin_btn_icon_light = 0x7f020083;
        public static final int common_plus_signin_btn_icon_light_disabled = 0x7f020084;
        public static final int common_plus_signin_btn_icon_light_focused = 0x7f020085;
        public static final int common_plus_signin_btn_icon_light_normal = 0x7f020086;
        public static final int common_plus_signin_btn_icon_light_pressed = 0x7f020087;
        public static final int common_plus_signin_btn_text_dark = 0x7f020088;
        public static final int common_plus_signin_btn_text_dark_disabled = 0x7f020089;
        public static final int common_plus_signin_btn_text_dark_focused = 0x7f02008a;
        public static final int common_plus_signin_btn_text_dark_normal = 0x7f02008b;
        public static final int common_plus_signin_btn_text_dark_pressed = 0x7f02008c;
        public static final int common_plus_signin_btn_text_light = 0x7f02008d;
        public static final int common_plus_signin_btn_text_light_disabled = 0x7f02008e;
        public static final int common_plus_signin_btn_text_light_focused = 0x7f02008f;
        public static final int common_plus_signin_btn_text_light_normal = 0x7f020090;
        public static final int common_plus_signin_btn_text_light_pressed = 0x7f020091;
        public static final int icon_new = 0x7f0200ae;
    }
    public static final class id {
        public static final int adjust_height = 0x7f0d0026;
        public static final int adjust_width = 0x7f0d0027;
        public static final int auto = 0x7f0d0033;
        public static final int dark = 0x7f0d0034;
        public static final int icon_only = 0x7f0d0030;
        public static final int light = 0x7f0d0035;
        public static final int none = 0x7f0d000e;
        public static final int standard = 0x7f0d0031;
        public static final int wide = 0x7f0d0032;
    }
    public static final class styleable {
        public static final int[] LoadingImageView = {
                0x7f0100cb, 0x7f0100cc, 0x7f0100cd
        };
        public static final int LoadingImageView_circleCrop = 2;
        public static final int LoadingImageView_imageAspectRatio = 1;
        public static final int LoadingImageView_imageAspectRatioAdjust = 0;
        public static final int[] SignInButton = {
                0x7f0100fa, 0x7f0100fb, 0x7f0100fc
        };
        public static final int SignInButton_buttonSize = 0;
        public static final int SignInButton_colorScheme = 1;
        public static final int SignInButton_scopeUris = 2;
    }
}
