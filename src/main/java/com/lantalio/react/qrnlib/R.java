package com.lantalio.react.qrnlib;

public final class R {
    public static final class anim {
        public static final int qrn_fade_in_center = 2131034141;
        public static final int qrn_fade_out_center = 2131034142;
        public static final int qrn_rotate_progress = 2131034143;
        public static final int qrn_slide_in_bottom = 2131034144;
        public static final int qrn_slide_in_right = 2131034145;
        public static final int qrn_slide_out_bottom = 2131034146;
        public static final int qrn_slide_out_left = 2131034147;
        public static final int qrn_slide_out_right = 2131034148;
    }

    public static final class attr {
        public static final int animationDuration = 2130772236;
        public static final int backColor = 2130772233;
        public static final int backDrawable = 2130772232;
        public static final int backMeasureRatio = 2130772235;
        public static final int backRadius = 2130772231;
        public static final int fadeBack = 2130772234;
        public static final int public_react_maxHeight = 2130772375;
        public static final int public_react_maxWidth = 2130772376;
        public static final int qrn_dividerColor = 2130772381;
        public static final int qrn_gravity = 2130772377;
        public static final int qrn_textColorCenter = 2130772380;
        public static final int qrn_textColorOut = 2130772379;
        public static final int qrn_textSize = 2130772378;
        public static final int thumbColor = 2130772222;
        public static final int thumbDrawable = 2130772221;
        public static final int thumbHeight = 2130772229;
        public static final int thumbMargin = 2130772223;
        public static final int thumbMarginBottom = 2130772225;
        public static final int thumbMarginLeft = 2130772226;
        public static final int thumbMarginRight = 2130772227;
        public static final int thumbMarginTop = 2130772224;
        public static final int thumbRadius = 2130772230;
        public static final int thumbWidth = 2130772228;
        public static final int tintColor = 2130772237;
    }

    public static final class color {
        public static final int bgColor_actionsheet_cancel_nor = 2131558433;
        public static final int bgColor_alert_button_press = 2131558434;
        public static final int bgColor_alertview_alert = 2131558435;
        public static final int bgColor_alertview_alert_start = 2131558436;
        public static final int bgColor_divier = 2131558437;
        public static final int color_transparent = 2131558454;
        public static final int common_white = 2131558455;
        public static final int de_color_transparent = 2131558456;
        public static final int hintColor_ios_gray_white = 2131558475;
        public static final int ios7_cyan_1 = 2131558478;
        public static final int ios7_cyan_2 = 2131558479;
        public static final int ios7_drak_gray = 2131558480;
        public static final int ios7_light_blue = 2131558481;
        public static final int js_bundle_selected_item = 2131558482;
        public static final int loading_color = 2131558483;
        public static final int pickerview_wheelview_textcolor_center = 2131558496;
        public static final int pickerview_wheelview_textcolor_divider = 2131558497;
        public static final int pickerview_wheelview_textcolor_out = 2131558498;
        public static final int q_catalyst_redbox_background = 2131558529;
        public static final int share_line = 2131558536;
        public static final int textColor_actionsheet_msg = 2131558541;
        public static final int textColor_actionsheet_title = 2131558542;
        public static final int textColor_alert_button_cancel = 2131558543;
        public static final int textColor_alert_button_destructive = 2131558544;
        public static final int textColor_alert_button_others = 2131558545;
        public static final int textColor_alert_msg = 2131558546;
        public static final int textColor_alert_title = 2131558547;
    }

    public static final class dimen {
        public static final int height_alert_button = 2131296374;
        public static final int marginBottom_actionsheet_msg = 2131296381;
        public static final int marginBottom_alert_msg = 2131296382;
        public static final int margin_actionsheet_left_right = 2131296383;
        public static final int margin_alert_left_right = 2131296384;
        public static final int padding_alert_msg_left_right = 2131296388;
        public static final int padding_alert_msg_top_bottom = 2131296389;
        public static final int padding_ext_left_right = 2131296390;
        public static final int padding_ext_top_bottom = 2131296391;
        public static final int pickerview_textsize = 2131296392;
        public static final int radius_alertview = 2131296398;
        public static final int size_divier = 2131296399;
        public static final int textSize_actionsheet_msg = 2131296400;
        public static final int textSize_actionsheet_title = 2131296401;
        public static final int textSize_alert_button = 2131296402;
        public static final int textSize_alert_msg = 2131296403;
        public static final int textSize_alert_title = 2131296404;
    }

    public static final class drawable {
        public static final int alert_rootview_bg = 2130837584;
        public static final int bg_actionsheet_cancel = 2130837631;
        public static final int bg_actionsheet_header = 2130837632;
        public static final int bg_alertbutton_bottom = 2130837633;
        public static final int bg_alertbutton_left = 2130837634;
        public static final int bg_alertbutton_none = 2130837635;
        public static final int bg_alertbutton_right = 2130837636;
        public static final int bg_alertbutton_single = 2130837637;
        public static final int bg_alertbutton_top = 2130837638;
        public static final int bg_alertview_alert = 2130837639;
        public static final int circular_blue_normal_shape_small = 2130837641;
        public static final int function_txcolor_selector = 2130837645;
        public static final int ic_launcher = 2130837646;
        public static final int icon_share_dialog_default = 2130837649;
        public static final int network_failed = 2130837655;
        public static final int progress_loading = 2130837656;
        public static final int round_blue_normal_shape_small = 2130837748;
        public static final int round_edittext_bg = 2130837749;
        public static final int share_dialog_round_bg = 2130837750;
        public static final int text_field_clear_btn = 2130837751;
        public static final int wechat_timeline = 2130837752;
    }

    public static final class id {
        public static final int alertButtonListView = 2131624314;
        public static final int broadcast_btn_register = 2131624277;
        public static final int broadcast_btn_send = 2131624279;
        public static final int broadcast_btn_unregister = 2131624278;
        public static final int broadcast_ed_data = 2131624276;
        public static final int broadcast_ed_name = 2131624275;
        public static final int broadcast_lv_receiver = 2131624280;
        public static final int btn_quick_select = 2131624288;
        public static final int btn_show_qp_info = 2131624289;
        public static final int catalyst_redbox_title = 2131624368;
        public static final int center = 2131624041;
        public static final int content_container = 2131624313;
        public static final int dev_jsbundle_add_container = 2131624342;
        public static final int dev_jsbundle_btn_add = 2131624341;
        public static final int dev_jsbundle_cb_debug = 2131624329;
        public static final int dev_jsbundle_cb_debug_mode = 2131624330;
        public static final int dev_jsbundle_cb_minify_frame = 2131624331;
        public static final int dev_jsbundle_container = 2131624339;
        public static final int dev_jsbundle_detail_container = 2131624343;
        public static final int dev_jsbundle_detail_save = 2131624337;
        public static final int dev_jsbundle_detail_save_reload = 2131624338;
        public static final int dev_jsbundle_et_add = 2131624322;
        public static final int dev_jsbundle_et_beta_branch = 2131624334;
        public static final int dev_jsbundle_et_host = 2131624327;
        public static final int dev_jsbundle_et_hybridId = 2131624324;
        public static final int dev_jsbundle_et_port = 2131624328;
        public static final int dev_jsbundle_hybridId_container = 2131624340;
        public static final int dev_jsbundle_ll_beta = 2131624332;
        public static final int dev_jsbundle_ll_dev = 2131624325;
        public static final int dev_jsbundle_ll_release = 2131624335;
        public static final int dev_jsbundle_rb_beta = 2131624333;
        public static final int dev_jsbundle_rb_local_server = 2131624326;
        public static final int dev_jsbundle_rb_release = 2131624336;
        public static final int dev_jsbundle_way_add_confirm = 2131624323;
        public static final int dev_log_et_url = 2131624344;
        public static final int dev_log_ll_filter = 2131624349;
        public static final int dev_log_save = 2131624350;
        public static final int dev_reactlog_cb_print_as = 2131624348;
        public static final int dev_reactlog_cb_send_log = 2131624346;
        public static final int dev_reactlog_ll_print_as = 2131624347;
        public static final int dev_reactlog_ll_send_log = 2131624345;
        public static final int dragImg = 2131624365;
        public static final int edit_text = 2131624319;
        public static final int horizontal_divide = 2131624295;
        public static final int left = 2131624046;
        public static final int loAlertButtons = 2131624318;
        public static final int loAlertHeader = 2131624292;
        public static final int login = 2131624320;
        public static final int main_bt_broadcast = 2131624290;
        public static final int main_bt_hybridid_debug = 2131624286;
        public static final int main_bt_log = 2131624287;
        public static final int main_bt_react_start = 2131624285;
        public static final int main_ed_hybridid = 2131624281;
        public static final int main_ed_initprops = 2131624284;
        public static final int main_ed_modulename = 2131624282;
        public static final int main_ed_viewname = 2131624283;
        public static final int main_fm_container = 2131624263;
        public static final int outmost_container = 2131624312;
        public static final int password = 2131624321;
        public static final int right = 2131624047;
        public static final int rn_frame_file = 2131624367;
        public static final int rn_frame_method = 2131624366;
        public static final int rn_redbox_copy_button = 2131624375;
        public static final int rn_redbox_dismiss_button = 2131624373;
        public static final int rn_redbox_line_separator = 2131624370;
        public static final int rn_redbox_loading_indicator = 2131624371;
        public static final int rn_redbox_reload_button = 2131624374;
        public static final int rn_redbox_report_button = 2131624376;
        public static final int rn_redbox_report_label = 2131624372;
        public static final int rn_redbox_stack = 2131624369;
        public static final int time_day = 2131624379;
        public static final int time_hour = 2131624380;
        public static final int time_min = 2131624381;
        public static final int time_month = 2131624378;
        public static final int time_year = 2131624377;
        public static final int tvAlert = 2131624296;
        public static final int tvAlertCancel = 2131624315;
        public static final int tvAlertMsg = 2131624294;
        public static final int tvAlertTitle = 2131624293;
        public static final int tv_item_qp_info_file_name = 2131624300;
        public static final int tv_item_qp_info_name = 2131624298;
        public static final int tv_item_qp_info_seq = 2131624297;
        public static final int tv_item_qp_info_update = 2131624302;
        public static final int tv_item_qp_info_ver = 2131624299;
        public static final int tv_item_qp_info_where = 2131624301;
        public static final int tv_yrn_version = 2131624291;
        public static final int viewStubHorizontal = 2131624316;
        public static final int viewStubVertical = 2131624317;
    }

    public static final class integer {
        public static final int animation_default_duration = 2131492867;
    }

    public static final class layout {
        public static final int debug_rn_main = 2130968615;
        public static final int fragment_broadcast_test = 2130968630;
        public static final int fragment_debug_rn = 2130968631;
        public static final int include_alertheader = 2130968632;
        public static final int item_alertbutton = 2130968633;
        public static final int item_qp_info = 2130968634;
        public static final int layout_alertview = 2130968637;
        public static final int layout_alertview_actionsheet = 2130968638;
        public static final int layout_alertview_alert = 2130968639;
        public static final int layout_alertview_alert_horizontal = 2130968640;
        public static final int layout_alertview_alert_vertical = 2130968641;
        public static final int layout_alterview_ext_edittext = 2130968642;
        public static final int layout_alterview_ext_login_pwd = 2130968643;
        public static final int layout_dev_jsbunlde_add = 2130968644;
        public static final int layout_dev_jsbunlde_load_setting = 2130968645;
        public static final int layout_dev_jsbunlde_load_way = 2130968646;
        public static final int layout_dev_log_setting = 2130968647;
        public static final int q_float_ball_view = 2130968682;
        public static final int q_redbox_item_frame = 2130968683;
        public static final int q_redbox_item_title = 2130968684;
        public static final int q_redbox_view = 2130968685;
        public static final int rct_time_picker_view = 2130968686;
    }

    public static final class raw {
        public static final int click = 2131165184;
    }

    public static final class string {
        public static final int jsload_way_modify_check = 2131230811;
        public static final int pickerview_day = 2131230813;
        public static final int pickerview_hours = 2131230814;
        public static final int pickerview_minutes = 2131230815;
        public static final int pickerview_month = 2131230816;
        public static final int pickerview_year = 2131230817;
        public static final int q_catalyst_copy_button = 2131230831;
        public static final int q_catalyst_dismiss_button = 2131230832;
        public static final int q_catalyst_element_inspector = 2131230833;
        public static final int q_catalyst_float_ball = 2131230834;
        public static final int q_catalyst_float_ball_off = 2131230835;
        public static final int q_catalyst_jsload_error = 2131230836;
        public static final int q_catalyst_jsload_message = 2131230837;
        public static final int q_catalyst_jsload_title = 2131230838;
        public static final int q_catalyst_jsload_way = 2131230839;
        public static final int q_catalyst_jslog = 2131230840;
        public static final int q_catalyst_live_reload = 2131230841;
        public static final int q_catalyst_live_reload_off = 2131230842;
        public static final int q_catalyst_perf_monitor = 2131230843;
        public static final int q_catalyst_perf_monitor_off = 2131230844;
        public static final int q_catalyst_reload_button = 2131230845;
        public static final int q_catalyst_reloadjs = 2131230846;
        public static final int q_catalyst_remotedbg_message = 2131230847;
        public static final int q_catalyst_report_button = 2131230848;
        public static final int qunar_text = 2131230849;
    }

    public static final class style {
        public static final int Animation = 2131361939;
        public static final int AlertViewStyle = 2131361936;
        public static final int AlertView_Buttom_Animationtern = 2131361937;
        public static final int AlertView_Center_Animationtern = 2131361938;
        public static final int Animation_Catalyst = 2131361942;
        public static final int DevButton = 2131362002;
        public static final int DevEditText = 2131362003;
        public static final int DevTextView = 2131362004;
        public static final int IOSStyleEditText = 2131362007;
        public static final int Theme_Catalyst_QRedBox = 2131362082;
        public static final int ios7_BlackBigText = 2131362182;
        public static final int ios7_GrayNormalText = 2131362183;
    }

    public static final class styleable {
        public static final int QSwitchAndroid_animationDuration = 15;
        public static final int QSwitchAndroid_backColor = 12;
        public static final int QSwitchAndroid_backDrawable = 11;
        public static final int QSwitchAndroid_backMeasureRatio = 14;
        public static final int QSwitchAndroid_backRadius = 10;
        public static final int[] QSwitchAndroid = {2130772221, 2130772222, 2130772223, 2130772224, 2130772225, 2130772226, 2130772227, 2130772228, 2130772229, 2130772230, 2130772231, 2130772232, 2130772233, 2130772234, 2130772235, 2130772236, 2130772237};
        public static final int QSwitchAndroid_fadeBack = 13;
        public static final int QSwitchAndroid_thumbColor = 1;
        public static final int QSwitchAndroid_thumbDrawable = 0;
        public static final int QSwitchAndroid_thumbHeight = 8;
        public static final int QSwitchAndroid_thumbMargin = 2;
        public static final int QSwitchAndroid_thumbMarginBottom = 4;
        public static final int QSwitchAndroid_thumbMarginLeft = 5;
        public static final int QSwitchAndroid_thumbMarginRight = 6;
        public static final int QSwitchAndroid_thumbMarginTop = 3;
        public static final int QSwitchAndroid_thumbRadius = 9;
        public static final int QSwitchAndroid_thumbWidth = 7;
        public static final int QSwitchAndroid_tintColor = 16;
        public static final int[] public_react_limitedSizeLinearLayout = {2130772375, 2130772376};
        public static final int public_react_limitedSizeLinearLayout_public_react_maxHeight = 0;
        public static final int public_react_limitedSizeLinearLayout_public_react_maxWidth = 1;
        public static final int[] qrn_wheelview = {2130772377, 2130772378, 2130772379, 2130772380, 2130772381};
        public static final int qrn_wheelview_qrn_dividerColor = 4;
        public static final int qrn_wheelview_qrn_gravity = 0;
        public static final int qrn_wheelview_qrn_textColorCenter = 3;
        public static final int qrn_wheelview_qrn_textColorOut = 2;
        public static final int qrn_wheelview_qrn_textSize = 1;
    }
}
