package com.drasafen.wzkn;

public final class R {
    public static final class styleable {
        public static final int[] AsyncImageView = {2130771972, 2130771973};
        public static final int AsyncImageView_defDrawable = 1;
        public static final int AsyncImageView_shape = 0;

        public static final int[] CirclePageIndicator = {
                16842948,
                16842964,
                2130771968,
                2130771970,
                2130771974,
                2130771975,
                2130771976,
                2130771977,
                2130771978
        };
        public static final int CirclePageIndicator_android_background = 1;
        public static final int CirclePageIndicator_android_orientation = 0;
        public static final int CirclePageIndicator_centered_ = 2;
        public static final int CirclePageIndicator_fillColor = 4;
        public static final int CirclePageIndicator_pageColor = 5;
        public static final int CirclePageIndicator_radius_ = 6;
        public static final int CirclePageIndicator_snap = 7;
        public static final int CirclePageIndicator_strokeColor = 8;
        public static final int CirclePageIndicator_strokeWidth_ = 3;

        public static final int[] CoverFrameLayout = {2130771979, 2130771980, 2130771981};
        public static final int CoverFrameLayout_coverView = 0;
        public static final int CoverFrameLayout_triggerView = 1;
        public static final int CoverFrameLayout_triggerLimit = 2;

        public static final int[] LinePageIndicator = {
                16842964,
                2130771968,
                2130771969,
                2130771970,
                2130771971,
                2130771982,
                2130771983
        };
        public static final int LinePageIndicator_android_background = 0;
        public static final int LinePageIndicator_centered_ = 1;
        public static final int LinePageIndicator_gapWidth = 6;
        public static final int LinePageIndicator_lineWidth = 5;
        public static final int LinePageIndicator_selectedColor_ = 2;
        public static final int LinePageIndicator_strokeWidth_ = 3;
        public static final int LinePageIndicator_unselectedColor_ = 4;
        public static final int[] PullLayout = {
                2130771984,
                2130771985,
                2130771986,
        };
        public static final int PullLayout_hold_adjust_type = 2;
        public static final int PullLayout_pull_limit = 0;
        public static final int PullLayout_support_over = 1;
        public static final int[] PullToRefresh = {
                2130771987,
                2130771988,
                2130771989,
                2130771990,
                2130771991,
                2130771992,
                2130771993,
                2130771994,
                2130771995,
                2130771996,
                2130771997,
                2130771998,
                2130771999,
                2130772000,
                2130772001,
                2130772002,
                2130772003,
                2130772004,
                2130772005
        };
        public static final int PullToRefresh_ptrAdapterViewBackground = 16;
        public static final int PullToRefresh_ptrAnimationStyle = 12;
        public static final int PullToRefresh_ptrDrawable = 6;
        public static final int PullToRefresh_ptrDrawableBottom = 18;
        public static final int PullToRefresh_ptrDrawableEnd = 8;
        public static final int PullToRefresh_ptrDrawableStart = 7;
        public static final int PullToRefresh_ptrDrawableTop = 17;
        public static final int PullToRefresh_ptrHeaderBackground = 1;
        public static final int PullToRefresh_ptrHeaderSubTextColor = 3;
        public static final int PullToRefresh_ptrHeaderTextAppearance = 10;
        public static final int PullToRefresh_ptrHeaderTextColor = 2;
        public static final int PullToRefresh_ptrListViewExtrasEnabled = 14;
        public static final int PullToRefresh_ptrMode = 4;
        public static final int PullToRefresh_ptrOverScroll = 9;
        public static final int PullToRefresh_ptrRefreshableViewBackground = 0;
        public static final int PullToRefresh_ptrRotateDrawableWhilePulling = 15;

        public static final int PullToRefresh_ptrScrollingWhileRefreshingEnabled = 13;

        public static final int PullToRefresh_ptrShowIndicator = 5;
        public static final int PullToRefresh_ptrSubHeaderTextAppearance = 11;
        public static final int[] SlipButton = {
                2130772006,
                2130772007,
                2130772008
        };

        public static final int SlipButton_slipButtonBG = 0;
        public static final int SlipButton_slipButtonOff = 1;
        public static final int SlipButton_slipButtonOn = 2;

        public static final int[] SwitchGroup = {
                2130772009,
                2130772010,
                2130772011,
                2130772012,
        };
        public static final int SwitchGroup_orientation = 0;
        public static final int SwitchGroup_pinned_item = 2;
        public static final int SwitchGroup_pinned_item_array = 3;
        public static final int SwitchGroup_pinned_view = 1;
        public static final int[] TitlePageIndicator = {
                android.R.attr.textSize,
                android.R.attr.textColor,
                android.R.attr.background,
                2130771969,
                2130772013,
                2130772014,
                2130772015,
                2130772016,
                2130772017,
                2130772018,
                2130772019,
                2130772020,
                2130772021,
                2130772022,
                2130772023
        };
        public static final int TitlePageIndicator_android_background = 2;
        public static final int TitlePageIndicator_android_textColor = 1;
        public static final int TitlePageIndicator_android_textSize = 0;
        public static final int TitlePageIndicator_clipPadding = 4;
        public static final int TitlePageIndicator_footerColor = 5;
        public static final int TitlePageIndicator_footerIndicatorHeight = 8;
        public static final int TitlePageIndicator_footerIndicatorStyle = 7;
        public static final int TitlePageIndicator_footerIndicatorUnderlinePadding = 9;
        public static final int TitlePageIndicator_footerLineHeight = 6;
        public static final int TitlePageIndicator_footerPadding = 10;
        public static final int TitlePageIndicator_linePosition = 11;
        public static final int TitlePageIndicator_selectedBold = 12;
        public static final int TitlePageIndicator_selectedColor_ = 3;
        public static final int TitlePageIndicator_titlePadding = 13;
        public static final int TitlePageIndicator_topPadding = 14;
        public static final int[] UnderlinePageIndicator = {
                android.R.attr.background,
                2130771969,
                2130772024,
                2130772025,
                2130772026 };
        public static final int UnderlinePageIndicator_android_background = 0;
        public static final int UnderlinePageIndicator_fadeDelay = 3;
        public static final int UnderlinePageIndicator_fadeLength = 4;
        public static final int UnderlinePageIndicator_fades = 2;
        public static final int UnderlinePageIndicator_selectedColor_ = 1;
        public static final int[] ViewPagerIndicator = {
                2130772027,
                2130772028,
                2130772029,
                2130772030,
                2130772031,
                2130772032
        };

        public static final int ViewPagerIndicator_vpiCirclePageIndicatorStyle = 0;
        public static final int ViewPagerIndicator_vpiIconPageIndicatorStyle = 1;
        public static final int ViewPagerIndicator_vpiLinePageIndicatorStyle = 2;
        public static final int ViewPagerIndicator_vpiTabPageIndicatorStyle = 4;
        public static final int ViewPagerIndicator_vpiTitlePageIndicatorStyle = 3;
        public static final int ViewPagerIndicator_vpiUnderlinePageIndicatorStyle = 5;
    }
    public static final class style {
        public static final int AppBaseTheme = 2131296256;
        public static final int AppTheme = 2131296257;
        public static final int AppTheme_Light = 2131296258;
        public static final int CustomAlterDialog = 2131296259;
        public static final int CustomCheckboxThemeShowPwd = 2131296260;
        public static final int CustomDialog = 2131296261;
        public static final int CustomProgress = 2131296262;
        public static final int CustomProgressDialog = 2131296263;
        public static final int IbBase = 2131296264;
        public static final int IvBase = 2131296265;
        public static final int LineHorizontal = 2131296266;
        public static final int LineHorizontal_Gray_d8 = 2131296267;
        public static final int LineHorizontal_Gray_e0 = 2131296268;
        public static final int LineHorizontal_Gray_e1 = 2131296269;
        public static final int LineHorizontal_Gray_e2 = 2131296270;
        public static final int LineHorizontal_Gray_e4 = 2131296271;
        public static final int LineHorizontal_Gray_e5 = 2131296272;
        public static final int LineHorizontal_Gray_f9 = 2131296273;
        public static final int LineVertical = 2131296274;
        public static final int LineVertical_Gray_d8 = 2131296275;
        public static final int LineVertical_White = 2131296276;
        public static final int MyStarRatingBar = 2131296277;
        public static final int MyStarRatingBarSmall = 2131296278;
        public static final int RcDialog = 2131296279;
        public static final int RcTheme = 2131296280;
        public static final int RcTheme_ActionBar = 2131296281;
        public static final int RcTheme_ActionBar_Back = 2131296282;
        public static final int RcTheme_ActionBar_Button = 2131296283;
        public static final int RcTheme_ActionBar_Logo = 2131296284;
        public static final int RcTheme_ActionBar_Title = 2131296285;
        public static final int RcTheme_Setting = 2131296286;
        public static final int RcTheme_Setting_HighLight = 2131296287;
        public static final int RcTheme_Setting_Submit = 2131296288;
        public static final int RcTheme_Toolbar = 2131296289;
        public static final int TvBase = 2131296290;
        public static final int TvBase_Black34_large = 2131296291;
        public static final int TvBase_Black34_middle = 2131296292;
        public static final int TvBase_Black34_small = 2131296293;
        public static final int TvBase_Black34_xlarge = 2131296294;
        public static final int TvBase_Black34_xsmall = 2131296295;
        public static final int TvBase_Black6060_middle = 2131296296;
        public static final int TvBase_Black6060_small = 2131296297;
        public static final int TvBase_Black6060_xsmall = 2131296298;
        public static final int TvBase_Black60_middle = 2131296299;
        public static final int TvBase_Black60_small = 2131296300;
        public static final int TvBase_Blk19_xsmall = 2131296301;
        public static final int TvBase_Blue00_small = 2131296302;
        public static final int TvBase_Blue00_xsmall = 2131296303;
        public static final int TvBase_Gray72_large = 2131296304;
        public static final int TvBase_Gray72_middle = 2131296305;
        public static final int TvBase_Gray8c_xsmall = 2131296306;
        public static final int TvBase_Grayab_small = 2131296307;
        public static final int TvBase_Grayab_xsmall = 2131296308;
        public static final int TvBase_Redf3_middle = 2131296309;
        public static final int TvBase_White_middle = 2131296310;
        public static final int TvBase_White_xsmall = 2131296311;
        public static final int actionbar_def_style = 2131296312;
        public static final int addpatient_ll = 2131296313;
        public static final int addpatient_tv = 2131296314;
        public static final int common_textview = 2131296315;
        public static final int dialogWindowAnim = 2131296316;
        public static final int dialogWindowAnimTop = 2131296317;
        public static final int doctor_photo = 2131296318;
        public static final int edittext_oneline = 2131296319;
        public static final int listview = 2131296320;
        public static final int more_item = 2131296321;
        public static final int record_item = 2131296322;
        public static final int record_item_content = 2131296323;
        public static final int report_ll_hor = 2131296324;
        public static final int report_tv_title = 2131296325;
        public static final int report_tv_value = 2131296326;
        public static final int sche_option_bar = 2131296327;
        public static final int st_report_line_gray = 2131296328;
        public static final int st_report_tv = 2131296329;
        public static final int st_report_tv_value = 2131296330;
        public static final int startTheme = 2131296331;
        public static final int tvBase = 2131296332;
        public static final int tvBase_blk_34_21 = 2131296333;
        public static final int tvBase_blk_60_16 = 2131296334;
        public static final int user_btn_submint = 2131296335;
        public static final int user_et_login = 2131296336;
        public static final int user_et_sign = 2131296337;
        public static final int user_main_line = 2131296338;
        public static final int user_main_tv = 2131296339;
        public static final int user_tip_info = 2131296340;
        public static final int user_tv_psw = 2131296341;
        public static final int user_tv_vc = 2131296342;
    }
    public static final class string {
        public static final int addPatient = 2131165190;
        public static final int add_patient = 2131165191;
        public static final int age = 2131165192;
        public static final int agree = 2131165193;
        public static final int alter_cancel = 2131165194;
        public static final int alter_cancel_reg = 2131165195;
        public static final int alter_complete_info = 2131165196;
        public static final int alter_dialog_cancel = 2131165197;
        public static final int alter_dialog_confirm = 2131165198;
        public static final int alter_logout = 2131165199;
        public static final int alter_logout_content = 2131165200;
        public static final int alter_logout_yes = 2131165201;
        public static final int alter_new_version = 2131165202;
        public static final int alter_no = 2131165203;
        public static final int alter_star = 2131165204;
        public static final int alter_tip = 2131165205;
        public static final int alter_update_content = 2131165206;
        public static final int alter_update_no = 2131165207;
        public static final int alter_update_title = 2131165208;
        public static final int alter_update_yes = 2131165209;
        public static final int alter_yes = 2131165210;
        public static final int app_available = 2131165211;
        public static final int app_can = 2131165212;
        public static final int app_cant = 2131165213;
        public static final int app_full = 2131165214;
        public static final int app_id = 2131165215;
        public static final int app_list_reg = 2131165216;
        public static final int app_name = 2131165217;
        public static final int app_reg_info = 2131165218;
        public static final int app_stop = 2131165219;
        public static final int app_tip = 2131165220;
        public static final int appointment = 2131165221;
        public static final int base_function = 2131165222;
        public static final int camerabroadcast = 2131165223;
        public static final int cancel_alter_cancel = 2131165224;
        public static final int cancel_alter_canceled = 2131165225;
        public static final int cancel_alter_title = 2131165226;
        public static final int cancel_app = 2131165227;
        public static final int cancel_apping = 2131165228;
        public static final int canceled_app = 2131165229;
        public static final int cant_delete_default = 2131165230;
        public static final int choice_patient = 2131165231;
        public static final int clear_hository = 2131165232;
        public static final int clear_success = 2131165233;
        public static final int click_again_to_exit = 2131165234;
        public static final int clinical_diagnosis = 2131165235;
        public static final int close = 2131165236;
        public static final int collect_cancel = 2131165237;
        public static final int collect_failed = 2131165238;
        public static final int collected = 2131165239;
        public static final int comfirm = 2131165240;
        public static final int comfirm1 = 2131165241;
        public static final int comment_dissatified = 2131165242;
        public static final int comment_good = 2131165243;
        public static final int comment_input_limit = 2131165244;
        public static final int comment_normal = 2131165245;
        public static final int complex_function = 2131165246;
        public static final int connect_auto_fail = 2131165247;
        public static final int connect_auto_reconnect = 2131165248;
        public static final int connect_auto_success = 2131165249;
        public static final int conntect_state_prompt_auth_unavailable = 2131165250;
        public static final int conntect_state_prompt_disconnect = 2131165251;
        public static final int conntect_state_prompt_network_unavailable = 2131165252;
        public static final int conntect_state_prompt_other_device_login = 2131165253;
        public static final int conntect_state_prompt_service_unavailable = 2131165254;
        public static final int conntect_state_prompt_unknow_error = 2131165255;
        public static final int consult_doctor_info = 2131165256;
        public static final int content_description = 2131165257;
        public static final int converastion_list_notify_load_data = 2131165258;
        public static final int conversation_list_action_bar_title = 2131165259;
        public static final int conversation_list_set_top = 2131165260;
        public static final int conversation_list_set_top_cancel = 2131165261;
        public static final int conversation_setting_clear_messages = 2131165262;
        public static final int conversation_setting_discussion_exit = 2131165263;
        public static final int conversation_setting_discussion_exit_failure = 2131165264;
        public static final int conversation_setting_exit_prompt = 2131165265;
        public static final int conversation_setting_get_info_failure = 2131165266;
        public static final int conversation_setting_history_message = 2131165267;
        public static final int conversation_setting_istop = 2131165268;
        public static final int conversation_setting_notify = 2131165269;
        public static final int conversation_setting_set_bg = 2131165270;
        public static final int conversation_setting_title = 2131165271;
        public static final int count_sec = 2131165272;
        public static final int current_lcation = 2131165273;
        public static final int day = 2131165274;
        public static final int daynightmode = 2131165275;
        public static final int default_discussion_name = 2131165276;
        public static final int default_name = 2131165277;
        public static final int delete = 2131165278;
        public static final int delete_success = 2131165279;
        public static final int deliver_drug_info = 2131165280;
        public static final int dept = 2131165281;
        public static final int dept_doctor = 2131165282;
        public static final int deviationrecalculation = 2131165283;
        public static final int dialog_content = 2131165284;
        public static final int dialog_converastion_cope_message = 2131165285;
        public static final int dialog_converastion_delete_message = 2131165286;
        public static final int dialog_converastion_istop = 2131165287;
        public static final int dialog_converastion_istop_cancel = 2131165288;
        public static final int dialog_converastion_remove = 2131165289;
        public static final int dialog_converastion_title = 2131165290;
        public static final int discussion_create_failure = 2131165291;
        public static final int discussion_create_loading_title = 2131165292;
        public static final int discussion_remove_member_failure = 2131165293;
        public static final int doctor = 2131165294;
        public static final int doctor1 = 2131165295;
        public static final int doctor_intr = 2131165296;
        public static final int download_error = 2131165297;
        public static final int download_fail = 2131165298;
        public static final int download_start = 2131165299;
        public static final int download_success = 2131165300;
        public static final int enter_origin_pwd = 2131165301;
        public static final int enter_pwd = 2131165302;
        public static final int enter_pwd1 = 2131165303;
        public static final int error_linkway = 2131165304;
        public static final int error_verifycode = 2131165305;
        public static final int evaluate_status_have_evaluated = 2131165306;
        public static final int evaluate_status_not_evaluated = 2131165307;
        public static final int evaluation = 2131165308;
        public static final int evaluation_count = 2131165309;
        public static final int evaluation_time = 2131165310;
        public static final int exam_report = 2131165311;
        public static final int expand_hository = 2131165312;
        public static final int extend_navi_navi = 2131165313;
        public static final int extend_title = 2131165314;
        public static final int famous_doctor_introduction = 2131165315;
        public static final int famous_doctor_introduction_info = 2131165316;
        public static final int feedback_email = 2131165317;
        public static final int feedback_hint = 2131165318;
        public static final int finish = 2131165319;
        public static final int followup_address = 2131165320;
        public static final int followup_doing = 2131165321;
        public static final int followup_door = 2131165322;
        public static final int followup_finish = 2131165323;
        public static final int followup_phone = 2131165324;
        public static final int friend_list_multi_choice_comfirt_btn = 2131165325;
        public static final int friend_list_multi_choice_title = 2131165326;
        public static final int friend_multi_choice_people_max_prompt = 2131165327;
        public static final int gender = 2131165328;
        public static final int get_vc = 2131165329;
        public static final int getting_prepayid = 2131165330;
        public static final int good_at = 2131165331;
        public static final int good_at2 = 2131165332;
        public static final int hint_input_rp_id_et = 2131165333;
        public static final int hint_input_rp_id_tv = 2131165334;
        public static final int hint_phone = 2131165335;
        public static final int hint_vc = 2131165336;
        public static final int home = 2131165337;
        public static final int hospital = 2131165338;
        public static final int hospital_address = 2131165339;
        public static final int hospital_environment = 2131165340;
        public static final int hospital_grade = 2131165341;
        public static final int hospital_history = 2131165342;
        public static final int hospital_intr = 2131165343;
        public static final int hospital_introduction_info = 2131165344;
        public static final int hospital_kilometer = 2131165345;
        public static final int hospital_meter = 2131165346;
        public static final int hospital_navigate = 2131165347;
        public static final int hospital_near = 2131165348;
        public static final int hospital_null = 2131165349;
        public static final int hospital_phone = 2131165350;
        public static final int hospital_province = 2131165351;
        public static final int hospital_search = 2131165352;
        public static final int hospital_too_far = 2131165353;
        public static final int hospital_travel_info = 2131165354;
        public static final int hospital_usual = 2131165355;
        public static final int hospitals = 2131165356;
        public static final int hsp_alter = 2131165357;
        public static final int hsp_default = 2131165358;
        public static final int hsp_default2 = 2131165359;
        public static final int hsp_default_near = 2131165360;
        public static final int hud_title = 2131165361;
        public static final int id = 2131165362;
        public static final int image_out_of_memeroy = 2131165363;
        public static final int input_id = 2131165364;
        public static final int input_name = 2131165365;
        public static final int jamrecalculation = 2131165366;
        public static final int label_pay_address = 2131165367;
        public static final int label_pay_total_fee = 2131165368;
        public static final int level = 2131165369;
        public static final int list_converastion_emtpy_prompt = 2131165370;
        public static final int loading = 2131165371;
        public static final int location_fail = 2131165372;
        public static final int location_failed = 2131165373;
        public static final int lost_pwd = 2131165374;
        public static final int mappoistion = 2131165375;
        public static final int medical_skill = 2131165376;
        public static final int message_image_send_fail = 2131165377;
        public static final int message_type_draft_content = 2131165378;
        public static final int message_type_image_content = 2131165379;
        public static final int message_type_image_text_content = 2131165380;
        public static final int message_type_location_content = 2131165381;
        public static final int message_type_video_content = 2131165382;
        public static final int message_type_voice_content = 2131165383;
        public static final int more = 2131165384;
        public static final int more_info = 2131165385;
    }

}
