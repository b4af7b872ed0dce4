package com.lantalio.qavpm;

public final class R {
    public static final class attr {
    }
    public static final class styleable {
    }
    public static final class color {
        public static final int atom_qavpm_action_id = 2131558406;
        public static final int atom_qavpm_colorBlue = 2131558407;
        public static final int atom_qavpm_colorBlueDark = 2131558408;
        public static final int atom_qavpm_colorDarkGray = 2131558409;
        public static final int atom_qavpm_colorGrass = 2131558410;
        public static final int atom_qavpm_colorGreen = 2131558411;
        public static final int atom_qavpm_colorHintTextGray = 2131558412;
        public static final int atom_qavpm_colorLightGray = 2131558413;
        public static final int atom_qavpm_colorMidGray = 2131558414;
        public static final int atom_qavpm_colorOrange = 2131558415;
        public static final int atom_qavpm_colorPink = 2131558416;
        public static final int atom_qavpm_colorPress = 2131558417;
        public static final int atom_qavpm_colorPurple = 2131558418;
        public static final int atom_qavpm_colorRed = 2131558419;
        public static final int atom_qavpm_colorTextBlack = 2131558420;
        public static final int atom_qavpm_indicator_view_bg_1 = 2131558421;
        public static final int atom_qavpm_indicator_view_bg_2 = 2131558422;
        public static final int atom_qavpm_qavdialog_background = 2131558423;
        public static final int atom_qavpm_sign_layer = 2131558424;
        public static final int atom_qavpm_transparent_full_white = 2131558425;
        public static final int atom_qavpm_transparent_white = 2131558426;
        public static final int atom_qavpm_white_50 = 2131558427;
        public static final int atom_qavpm_white_80 = 2131558428;
    }
    public static final class dimen {
        public static final int atom_qavpm_action_button_content_margin = 2131296338;
        public static final int atom_qavpm_action_button_margin = 2131296339;
        public static final int atom_qavpm_action_button_size = 2131296340;
        public static final int atom_qavpm_action_menu_radius = 2131296341;
        public static final int atom_qavpm_sub_action_button_content_margin = 2131296342;
        public static final int atom_qavpm_sub_action_button_size = 2131296343;
    }
    public static final class drawable {
        public static final int atom_qavpm_cfa_button_action = 2130837585;
        public static final int atom_qavpm_cfa_button_action_dark = 2130837586;
        public static final int atom_qavpm_cfa_button_action_dark_selector = 2130837587;
        public static final int atom_qavpm_cfa_button_action_dark_touch = 2130837588;
        public static final int atom_qavpm_cfa_button_action_selector = 2130837589;
        public static final int atom_qavpm_cfa_button_action_touch = 2130837590;
        public static final int atom_qavpm_cfa_button_sub_action = 2130837591;
        public static final int atom_qavpm_cfa_button_sub_action_dark = 2130837592;
        public static final int atom_qavpm_cfa_button_sub_action_dark_selector = 2130837593;
        public static final int atom_qavpm_cfa_button_sub_action_dark_touch = 2130837594;
        public static final int atom_qavpm_cfa_button_sub_action_selector = 2130837595;
        public static final int atom_qavpm_cfa_button_sub_action_touch = 2130837596;
        public static final int atom_qavpm_floatview_backgound = 2130837597;
        public static final int atom_qavpm_gradient = 2130837598;
        public static final int atom_qavpm_h5tips_animation = 2130837599;
        public static final int atom_qavpm_h5tips_text = 2130837600;
        public static final int atom_qavpm_ic_btn_close = 2130837601;
        public static final int atom_qavpm_ic_btn_open = 2130837602;
        public static final int atom_qavpm_ic_btn_open_disabled = 2130837603;
        public static final int atom_qavpm_ic_empty_star = 2130837604;
        public static final int atom_qavpm_ic_selected = 2130837605;
        public static final int atom_qavpm_ic_solid_star = 2130837606;
        public static final int atom_qavpm_line = 2130837607;
        public static final int atom_qavpm_selector_button_bg_type_1 = 2130837608;
        public static final int atom_qavpm_selector_button_bg_type_2 = 2130837609;
        public static final int atom_qavpm_selector_button_bg_type_3 = 2130837610;
        public static final int atom_qavpm_selector_button_bg_type_4 = 2130837611;
        public static final int atom_qavpm_selector_button_bg_type_5 = 2130837612;
        public static final int atom_qavpm_selector_checkbox_type1 = 2130837613;
        public static final int atom_qavpm_selector_qavdetailview_bg = 2130837614;
        public static final int atom_qavpm_shape_btn_type1 = 2130837615;
        public static final int atom_qavpm_shape_button_bg_cyan = 2130837616;
        public static final int atom_qavpm_shape_button_bg_cyan_pressed = 2130837617;
        public static final int atom_qavpm_shape_button_bg_normal = 2130837618;
        public static final int atom_qavpm_shape_input_bg = 2130837619;
        public static final int atom_qavpm_shape_round_white = 2130837620;
        public static final int atom_qavpm_shape_round_white_50 = 2130837621;
        public static final int atom_qavpm_shape_title_bg_blue = 2130837622;
        public static final int atom_qavpm_shape_view_bg_blue_with_blue_round = 2130837623;
        public static final int atom_qavpm_shape_view_bg_gray_with_gray_round = 2130837624;
        public static final int atom_qavpm_shape_view_bg_white = 2130837625;
        public static final int atom_qavpm_shape_view_bg_white_with_blue_round = 2130837626;
        public static final int atom_qavpm_shape_view_bg_white_with_gray_round = 2130837627;
        public static final int atom_qavpm_shape_view_selected = 2130837628;
        public static final int atom_qavpm_star_checked = 2130837629;
        public static final int atom_qavpm_star_unchecked = 2130837630;
    }
    public static final class id {
        public static final int atom_qavpm_advanced = 2131624239;
        public static final int atom_qavpm_advanced_match_custom_key = 2131624241;
        public static final int atom_qavpm_advanced_match_custom_key_checkbox = 2131624243;
        public static final int atom_qavpm_advanced_match_custom_key_divider = 2131624244;
        public static final int atom_qavpm_advanced_match_custom_key_text = 2131624242;
        public static final int atom_qavpm_advanced_match_index = 2131624245;
        public static final int atom_qavpm_advanced_match_index_checkbox = 2131624247;
        public static final int atom_qavpm_advanced_match_index_divider = 2131624248;
        public static final int atom_qavpm_advanced_match_index_text = 2131624246;
        public static final int atom_qavpm_advanced_match_text = 2131624249;
        public static final int atom_qavpm_advanced_match_text_text = 2131624250;
        public static final int atom_qavpm_advanced_text = 2131624240;
        public static final int atom_qavpm_btn1 = 2131624156;
        public static final int atom_qavpm_btn11 = 2131624160;
        public static final int atom_qavpm_btn2 = 2131624157;
        public static final int atom_qavpm_btn22 = 2131624161;
        public static final int atom_qavpm_btn3 = 2131624158;
        public static final int atom_qavpm_btn33 = 2131624162;
        public static final int atom_qavpm_btn4 = 2131624159;
        public static final int atom_qavpm_btn44 = 2131624163;
        public static final int atom_qavpm_close = 2131624187;
        public static final int atom_qavpm_editview_divider = 2131624236;
        public static final int atom_qavpm_editview_name = 2131624234;
        public static final int atom_qavpm_editview_name_id = 2131624235;
        public static final int atom_qavpm_editview_page = 2131624237;
        public static final int atom_qavpm_editview_page_id = 2131624238;
        public static final int atom_qavpm_editview_title = 2131624233;
        public static final int atom_qavpm_error = 2131624253;
        public static final int atom_qavpm_error_text = 2131624254;
        public static final int atom_qavpm_fab_label = 2131623940;
        public static final int atom_qavpm_image_screenshot = 2131624251;
        public static final int atom_qavpm_indicator_1 = 2131624230;
        public static final int atom_qavpm_indicator_2 = 2131624231;
        public static final int atom_qavpm_list = 2131624168;
        public static final int atom_qavpm_negative = 2131624165;
        public static final int atom_qavpm_pagedata = 2131624232;
        public static final int atom_qavpm_positive = 2131624166;
        public static final int atom_qavpm_progress = 2131624252;
        public static final int atom_qavpm_scroll = 2131624228;
        public static final int atom_qavpm_sdv = 2131624170;
        public static final int atom_qavpm_subtitle = 2131624167;
        public static final int atom_qavpm_tag_qavpm = 2131623941;
        public static final int atom_qavpm_tips_close = 2131624169;
        public static final int atom_qavpm_title = 2131624164;
        public static final int atom_qavpm_titlebar_back = 2131624226;
        public static final int atom_qavpm_titlebar_save = 2131624227;
        public static final int atom_qavpm_viewpager = 2131624229;
        public static final int atom_qavpm_view_login = 2131624258;
        public static final int atom_qavpm_view_login_code = 2131624260;
        public static final int atom_qavpm_view_login_confirm = 2131624262;
        public static final int atom_qavpm_view_login_sendcode = 2131624261;
        public static final int atom_qavpm_view_login_user = 2131624259;
        public static final int atom_qavpm_view_logout = 2131624255;
        public static final int atom_qavpm_view_logout_logout = 2131624257;
        public static final int atom_qavpm_view_logout_user = 2131624256;
        public static final int btn_loginview_confirm = 2131624219;
        public static final int btn_loginview_logout = 2131624214;
        public static final int btn_loginview_sendcode = 2131624218;
        public static final int cbox_editview_mindex = 2131624203;
        public static final int cbox_editview_pagedata = 2131624194;
        public static final int divider_qavdialog_singlechoice_item = 2131624173;
        public static final int edt_editview_page = 2131624198;
        public static final int edt_editview_view = 2131624196;
        public static final int edt_loginview_code = 2131624217;
        public static final int edt_loginview_qtalk = 2131624216;
        public static final int iv_editview_back = 2131624188;
        public static final int iv_editview_shot = 2131624207;
        public static final int iv_loginview_close = 2131624211;
        public static final int iv_qavdialog_singlechoice_item = 2131624171;
        public static final int iv_updateview_close = 2131624221;
        public static final int lc_item_qaveditview_chart = 2131624186;
        public static final int ll_editview_advancedsettings = 2131624199;
        public static final int ll_editview_error_info = 2131624209;
        public static final int ll_editview_match_index = 2131624201;
        public static final int ll_editview_match_text = 2131624205;
        public static final int ll_editview_view_title = 2131624195;
        public static final int ll_item_qaveditview_indicator_left = 2131624174;
        public static final int ll_item_qaveditview_indicator_right = 2131624180;
        public static final int ll_loginview_logininfo = 2131624212;
        public static final int ll_loginview_unlogin = 2131624215;
        public static final int ll_updateview_alert = 2131624222;
        public static final int pv_editview = 2131624208;
        public static final int sv_editview_content = 2131624190;
        public static final int tv_editview_advancedsettings = 2131624200;
        public static final int tv_editview_error_info = 2131624210;
        public static final int tv_editview_mindex = 2131624202;
        public static final int tv_editview_mtext = 2131624206;
        public static final int tv_editview_save = 2131624189;
        public static final int tv_item_qaveditview_indicator_left_1 = 2131624177;
        public static final int tv_item_qaveditview_indicator_left_2 = 2131624179;
        public static final int tv_item_qaveditview_indicator_left_label = 2131624175;
        public static final int tv_item_qaveditview_indicator_right_1 = 2131624183;
        public static final int tv_item_qaveditview_indicator_right_2 = 2131624185;
        public static final int tv_item_qaveditview_indicator_right_label = 2131624181;
        public static final int tv_loginview_user = 2131624213;
        public static final int tv_qavdialog_singlechoice_item = 2131624172;
        public static final int tv_updateview_alert = 2131624223;
        public static final int tv_updateview_btn1 = 2131624225;
        public static final int tv_updateview_title = 2131624220;
        public static final int tv_updateview_update_text = 2131624224;
        public static final int v_editview_indicator_1 = 2131624192;
        public static final int v_editview_indicator_2 = 2131624193;
        public static final int v_editview_match_divider = 2131624204;
        public static final int v_editview_title_divider = 2131624197;
        public static final int v_item_qaveditview_indicator_left_1 = 2131624176;
        public static final int v_item_qaveditview_indicator_left_2 = 2131624178;
        public static final int v_item_qaveditview_indicator_right_1 = 2131624182;
        public static final int v_item_qaveditview_indicator_right_2 = 2131624184;
        public static final int vp_editview_chart = 2131624191;
    }
    public static final class layout {
        public static final int atom_qavpm_debug = 2130968604;
        public static final int atom_qavpm_dialog = 2130968605;
        public static final int atom_qavpm_h5tips = 2130968606;
        public static final int atom_qavpm_item_qavdialog_singlechoice = 2130968607;
        public static final int atom_qavpm_item_qaveditview = 2130968608;
        public static final int atom_qavpm_kanban_tips = 2130968609;
        public static final int atom_qavpm_layout_editview = 2130968610;
        public static final int atom_qavpm_layout_loginview = 2130968611;
        public static final int atom_qavpm_layout_updateview = 2130968612;
        public static final int atom_qavpm_window_kanban = 2130968613;
        public static final int atom_qavpm_window_login = 2130968614;
    }
    public static final class mipmap {
        public static final int atom_qavpm_ic_alert = 2130903040;
        public static final int atom_qavpm_ic_arrow_down = 2130903041;
        public static final int atom_qavpm_ic_arrow_left = 2130903042;
        public static final int atom_qavpm_ic_cross = 2130903043;
        public static final int atom_qavpm_ic_cross_white = 2130903044;
        public static final int atom_qavpm_ic_help = 2130903045;
        public static final int atom_qavpm_qav_debug = 2130903046;
        public static final int atom_qavpm_qav_hot = 2130903047;
        public static final int atom_qavpm_qav_hot_pressed = 2130903048;
        public static final int atom_qavpm_qav_icon = 2130903049;
        public static final int atom_qavpm_qav_icon_user_login = 2130903050;
        public static final int atom_qavpm_qav_icon_user_normal = 2130903051;
    }
    public static final class string {
        public static final int accessibility_description = 2131230777;
        public static final int pub_qav_test = 2131230830;
    }
    public static final class style {
        public static final int AppTheme = 2131361946;
    }
}
