package com.ralnevan.android.sdk.sample;

public final class R {
    public static final class anim {
        public static final int ralnevan_partialview_slide_in_bottom = 0x7f040000;
        public static final int ralnevan_partialview_slide_in_right = 0x7f040001;
        public static final int ralnevan_partialview_slide_out_bottom = 0x7f040002;
        public static final int ralnevan_partialview_slide_out_right = 0x7f040003;
    }
    public static final class drawable {
        public static final int ralnevan_back = 0x7f020006;
        public static final int ralnevan_back_normal = 0x7f020007;
        public static final int ralnevan_back_pressed = 0x7f020008;
        public static final int ralnevan_back_to_game = 0x7f020009;
        public static final int ralnevan_back_to_game_normal = 0x7f02000a;
        public static final int ralnevan_back_to_game_pressed = 0x7f02000b;
        public static final int ralnevan_close = 0x7f02000c;
        public static final int ralnevan_close_circle = 0x7f02000d;
        public static final int ralnevan_coin_blue = 0x7f02000e;
        public static final int ralnevan_coin_white = 0x7f02000f;
        public static final int ralnevan_community_basic = 0x7f020010;
        public static final int ralnevan_community_basic_normal = 0x7f020011;
        public static final int ralnevan_community_blue = 0x7f020012;
        public static final int ralnevan_community_dark = 0x7f020013;
        public static final int ralnevan_community_gray = 0x7f020014;
        public static final int ralnevan_header_gradient = 0x7f020015;
        public static final int ralnevan_logo = 0x7f020016;
        public static final int ralnevan_logo_normal = 0x7f020017;
        public static final int ralnevan_logo_pressed = 0x7f020018;
        public static final int ralnevan_notification_badge_n_community = 0x7f020019;
        public static final int ralnevan_partialview_close = 0x7f02001a;
        public static final int ralnevan_reload = 0x7f02001b;
        public static final int ralnevan_reload_normal = 0x7f02001c;
        public static final int ralnevan_reload_pressed = 0x7f02001d;
        public static final int ralnevan_spinner_background = 0x7f02001e;
        public static final int ralnevan_splash = 0x7f02001f;
        public static final int ralnevan_splash_land = 0x7f020020;
    }
    public static final class id {
        public static final int frame_splash = 0x7f07000f;
        public static final int image_view = 0x7f070010;
        public static final int ralnevan_dashboard_header = 0x7f070009;
        public static final int ralnevan_dashboard_progress_view = 0x7f07000e;
        public static final int ralnevan_dashboard_webview_holder = 0x7f07000d;
        public static final int ralnevan_header_back = 0x7f07000c;
        public static final int ralnevan_header_back_to_game = 0x7f07000a;
        public static final int ralnevan_header_logo = 0x7f07000b;
    }
    public static final class layout {
        public static final int ralnevan_dashboard = 0x7f030001;
        public static final int ralnevan_splash = 0x7f030002;
    }
    public static final class string {
        public static final int RalnevanSDKType = 0x7f050001;
        public static final int RalnevanSDKVersion = 0x7f050002;
        public static final int facebookApplicationId = 0x7f050000;
    }
    public static final class style {
        public static final int WebView_Translucent = 0x7f060000;
        public static final int WebView_Translucent_Fullscreen = 0x7f060001;
        public static final int bottomDrawerDialogAnimationNoFade = 0x7f060002;
        public static final int switchBackDialogAnimationNoFade = 0x7f060003;
    }
}
