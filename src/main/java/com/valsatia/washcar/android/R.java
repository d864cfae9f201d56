package com.valsatia.washcar.android;

public final class R {
    private R() {
    }

    public static final class anim {
        public static int hold = 2130772008;

        private anim() {
        }
    }

    public static final class color {
        public static int c33 = 2131099690;
        public static int c99 = 2131099691;
        public static int privacy_blue = 2131100406;
        public static int status_bar_color = 2131100415;

        private color() {
        }
    }

    public static final class drawable {
        public static int bg_dialog = 2131230848;
        public static int bg_translucence = 2131230849;
        public static int big_m1 = 2131230850;
        public static int big_m1_epidemic = 2131230851;
        public static int big_m1_epidemic_netcar = 2131230852;
        public static int big_m1_national = 2131230853;
        public static int big_m1_netcar = 2131230854;
        public static int big_m1_ny = 2131230855;
        public static int big_m2 = 2131230856;
        public static int big_m2_national = 2131230857;
        public static int big_m2_netcar = 2131230858;
        public static int big_m2_ny = 2131230859;
        public static int big_m3_ny_tmaill = 2131230860;
        public static int big_m3_tmaill = 2131230861;
        public static int big_m4_sign_maskfund = 2131230862;
        public static int big_m5 = 2131230863;
        public static int big_no_coupon = 2131230864;
        public static int big_no_coupon_tip = 2131230865;
        public static int big_no_equity = 2131230866;
        public static int big_no_equity_tip = 2131230867;
        public static int big_yes_coupon = 2131230869;
        public static int big_yes_coupon_tip = 2131230870;
        public static int big_yes_equity = 2131230871;
        public static int big_yes_equity_tip = 2131230872;
        public static int btn_agree = 2131230873;
        public static int m1 = 2131231048;
        public static int m1_epidemic = 2131231049;
        public static int m1_epidemic_netcar = 2131231050;
        public static int m1_national = 2131231051;
        public static int m1_netcar = 2131231052;
        public static int m1_ny = 2131231053;
        public static int m2 = 2131231054;
        public static int m2_national = 2131231055;
        public static int m2_netcar = 2131231056;
        public static int m2_ny = 2131231057;
        public static int m3_ny_tmaill = 2131231061;
        public static int m3_tmaill = 2131231070;
        public static int m4_sign_maskfund = 2131231071;
        public static int m5 = 2131231072;
        public static int no_coupon = 2131231200;
        public static int no_equity = 2131231201;
        public static int node_modules_reactnative_libraries_newappscreen_components_logo = 2131231202;
        public static int node_modules_reactnavigation_elements_src_assets_backicon = 2131231203;
        public static int node_modules_reactnavigation_elements_src_assets_backiconmask = 2131231204;
        public static int node_modules_reactnavigation_stack_lib_commonjs_views_assets_backicon = 2131231205;
        public static int node_modules_reactnavigation_stack_lib_commonjs_views_assets_backiconmask = 2131231206;
        public static int node_modules_tarojs_componentsrn_dist_assets_icons_back = 2131231207;
        public static int node_modules_tarojs_componentsrn_dist_assets_icons_cancel = 2131231208;
        public static int node_modules_tarojs_componentsrn_dist_assets_icons_circle = 2131231209;
        public static int node_modules_tarojs_componentsrn_dist_assets_icons_clear = 2131231210;
        public static int node_modules_tarojs_componentsrn_dist_assets_icons_delete = 2131231211;
        public static int node_modules_tarojs_componentsrn_dist_assets_icons_download = 2131231212;
        public static int node_modules_tarojs_componentsrn_dist_assets_icons_info = 2131231213;
        public static int node_modules_tarojs_componentsrn_dist_assets_icons_info_circle = 2131231214;
        public static int node_modules_tarojs_componentsrn_dist_assets_icons_safe_success = 2131231215;
        public static int node_modules_tarojs_componentsrn_dist_assets_icons_safe_warn = 2131231216;
        public static int node_modules_tarojs_componentsrn_dist_assets_icons_search = 2131231217;
        public static int node_modules_tarojs_componentsrn_dist_assets_icons_success = 2131231218;
        public static int node_modules_tarojs_componentsrn_dist_assets_icons_success_circle = 2131231219;
        public static int node_modules_tarojs_componentsrn_dist_assets_icons_success_no_circle = 2131231220;
        public static int node_modules_tarojs_componentsrn_dist_assets_icons_waiting = 2131231221;
        public static int node_modules_tarojs_componentsrn_dist_assets_icons_waiting_circle = 2131231222;
        public static int node_modules_tarojs_componentsrn_dist_assets_icons_warn = 2131231223;
        public static int node_modules_tarojs_componentsrn_dist_assets_loading = 2131231224;
        public static int node_modules_tarojs_componentsrn_dist_assets_loadingwarn = 2131231225;
        public static int node_modules_tarojs_tarorn_dist_lib_scancode_icon_close = 2131231226;
        public static int node_modules_tarojs_tarorn_dist_lib_scancode_icon_pic = 2131231227;
        public static int node_modules_tarojs_tarorn_dist_lib_showmodal_error = 2131231228;
        public static int node_modules_tarojs_tarorn_dist_lib_showmodal_success = 2131231229;
        public static int poi = 2131231245;
        public static int screen = 2131231248;
        public static int src_components_homepage_mapexpand_icon_m1 = 2131231251;
        public static int src_pages_scan_images_scan = 2131231252;
        public static int src_pages_scan_images_scanflashlight = 2131231253;
        public static int src_pages_scan_images_scanline = 2131231254;
        public static int src_subpackagemall_images_coverbg1 = 2131231255;
        public static int src_subpackagemall_images_coverimg1 = 2131231256;
        public static int src_subpackagemall_images_giftbook = 2131231257;
        public static int yes_coupon = 2131231262;
        public static int yes_equity = 2131231263;
        public static int zr_icon_status_stop = 2131231264;
        public static int zr_icon_status_success = 2131231265;
        public static int zr_icon_status_tip = 2131231266;
        public static int zr_icon_stop_tip = 2131231267;

        private drawable() {
        }
    }

    public static final class id {
        public static int agreeAndContinue = 2131361877;
        public static int checkTerm = 2131361917;
        public static int dialogContent = 2131361958;
        public static int disagree = 2131361966;
        public static int quit = 2131362244;
        public static int scrollView = 2131362283;
        public static int title = 2131362383;

        private id() {
        }
    }

    public static final class integer {
        public static int react_native_dev_server_port = 2131427396;
        public static int react_native_inspector_proxy_port = 2131427397;

        private integer() {
        }
    }

    public static final class layout {
        public static int fragment_privacy = 2131558465;
        public static int fragment_redeem = 2131558466;
        public static int launch_screen = 2131558471;

        private layout() {
        }
    }

    public static final class mipmap {
        public static int icon = 2131755008;

        private mipmap() {
        }
    }

    public static final class string {
        public static int CODE_PUSH_APK_BUILD_TIME = 2131886080;
        public static int CodePushDeploymentKey = 2131886081;
        public static int appCenterAnalytics_whenToEnableAnalytics = 2131886112;
        public static int appCenterCrashes_whenToSendCrashes = 2131886113;
        public static int app_name = 2131886114;
        public static int app_name_debug = 2131886115;
        public static int app_name_dev = 2131886116;
        public static int app_name_dev_staging = 2131886117;
        public static int app_name_staging = 2131886118;
        public static int dialog_content = 2131886192;
        public static int redeem_title = 2131886431;
        public static int term_privacy_title = 2131886454;

        private string() {
        }
    }

    public static final class style {
        public static int AppTheme = 2131951628;
        public static int BaseDialog = 2131951902;
        public static int SplashScreenTheme = 2131952059;

        private style() {
        }
    }

    public static final class xml {
        public static int file_paths = 2132082688;

        private xml() {
        }
    }
}
