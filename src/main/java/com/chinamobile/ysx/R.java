package com.chinamobile.ysx;

public final class R {

    private R() {
    }

    public static final class styleable {
        public static final int AvatarViews_avatarBorderColor = 0;
        public static final int AvatarViews_cornerRadiusRatio = 1;
        public static final int FontFamilyFont_android_font = 0;
        public static final int FontFamilyFont_android_fontStyle = 2;
        public static final int FontFamilyFont_android_fontWeight = 1;
        public static final int FontFamilyFont_font = 3;
        public static final int FontFamilyFont_fontStyle = 4;
        public static final int FontFamilyFont_fontWeight = 5;
        public static final int FontFamily_fontProviderAuthority = 0;
        public static final int FontFamily_fontProviderCerts = 1;
        public static final int FontFamily_fontProviderFetchStrategy = 2;
        public static final int FontFamily_fontProviderFetchTimeout = 3;
        public static final int FontFamily_fontProviderPackage = 4;
        public static final int FontFamily_fontProviderQuery = 5;
        public static final int RecyclerView_android_descendantFocusability = 1;
        public static final int RecyclerView_android_orientation = 0;
        public static final int RecyclerView_fastScrollEnabled = 2;
        public static final int RecyclerView_fastScrollHorizontalThumbDrawable = 3;
        public static final int RecyclerView_fastScrollHorizontalTrackDrawable = 4;
        public static final int RecyclerView_fastScrollVerticalThumbDrawable = 5;
        public static final int RecyclerView_fastScrollVerticalTrackDrawable = 6;
        public static final int RecyclerView_layoutManager = 7;
        public static final int RecyclerView_reverseLayout = 8;
        public static final int RecyclerView_spanCount = 9;
        public static final int RecyclerView_stackFromEnd = 10;
        public static final int SettingsCategory_bottomDivider = 0;
        public static final int SettingsCategory_centerDivider = 1;
        public static final int SettingsCategory_dividerHeight = 2;
        public static final int SettingsCategory_seetingsItemMinHeight = 3;
        public static final int SettingsCategory_settingsCategoryBackground = 4;
        public static final int SettingsCategory_settingsItemSelector = 5;
        public static final int SettingsCategory_showBottomDivider = 6;
        public static final int SettingsCategory_showCenterDivider = 7;
        public static final int SettingsCategory_showTopDivider = 8;
        public static final int SettingsCategory_topDivider = 9;
        public static final int ZMTheme_settingsCategoryAppearance = 0;
        public static final int ZMTheme_settingsLayoutAppearance = 1;
        public static final int ZMTheme_tipAppearance = 2;
        public static final int[] AvatarViews = {2130968647, 2130968722};
        public static final int[] FontFamily = {2130968774, 2130968775, 2130968776, 2130968777, 2130968778, 2130968779};
        public static final int[] FontFamilyFont = {16844082, 16844083, 16844095, 2130968772, 2130968780, 2130968781};
        public static final int[] RecyclerView = {16842948, 16842993, 2130968766, 2130968767, 2130968768, 2130968769, 2130968770, 2130968812, 2130968953, 2130969012, 2130969018};
        public static final int[] SettingsCategory = {2130968672, 2130968687, 2130968733, 2130968987, 2130968994, 2130968995, 2130969003, 2130969004, 2130969008, 2130969111};
        public static final int[] ZMTheme = {2130968993, 2130968996, 2130969093};

        private styleable() {
        }
    }

    public static final class string {
        public static final int cannotgettimes;
        public static final int m_config_activity_package = 2131755232;
        public static final int needmeetingid;
        public static final int needmeetingnum;
        public static final int notimeleft;
        public static final int ok;
        public static final int pleaseinputtopic;
        public static final int status_bar_notification_info_overflow = 2131755365;
        public static final int user_not_login;

        static {
            cannotgettimes = 2131755093;
            needmeetingid = 2131755256;
            needmeetingnum = 2131755257;
            notimeleft = 2131755266;
            ok = 2131755270;
            pleaseinputtopic = 2131755298;
            user_not_login = 2131755428;
        }

        private string() {
        }
    }

    public static final class style {
        public static final int BButton = 2131820575;
        public static final int BButton_Dialog = 2131820576;
        public static final int BButton_Dialog_HappyPath = 2131820577;
        public static final int BButton_HappyPath = 2131820578;
        public static final int BDialog = 2131820579;
        public static final int BDialog_Slide = 2131820580;
        public static final int BListSeparator = 2131820581;
        public static final int BProgressBar = 2131820582;
        public static final int BProgressBar_Horizontal = 2131820583;
        public static final int BProgressBar_Large = 2131820584;
        public static final int BProgressBar_Small = 2131820585;
        public static final int BSpinner = 2131820586;
        public static final int BTextView = 2131820587;
        public static final int BTextView_Large = 2131820588;
        public static final int BTextView_Large_OnDark = 2131820589;
        public static final int BTextView_Large_OnLight = 2131820590;
        public static final int BTextView_Medium = 2131820591;
        public static final int BTextView_Medium_OnDark = 2131820592;
        public static final int BTheme = 2131820593;
        public static final int BTheme_MainWindow = 2131820594;
        public static final int BTheme_NoTitle = 2131820595;
        public static final int BTheme_SubWindow = 2131820596;
        public static final int BTheme_Transparent = 2131820597;
        public static final int BWindowTitleBackground = 2131820598;
        public static final int SettingsCategory = 2131820818;
        public static final int TextAppearance_Compat_Notification = 2131820869;
        public static final int TextAppearance_Compat_Notification_Info = 2131820870;
        public static final int TextAppearance_Compat_Notification_Line2 = 2131820872;
        public static final int TextAppearance_Compat_Notification_Time = 2131820875;
        public static final int TextAppearance_Compat_Notification_Title = 2131820877;
        public static final int Widget_Compat_NotificationActionContainer = 2131821091;
        public static final int Widget_Compat_NotificationActionText = 2131821092;

        private style() {
        }
    }

    public static final class layout {
        public static final int avatar;
        public static final int m_warning_layout;
        public static final int notification_action = 2131427872;
        public static final int notification_action_tombstone = 2131427873;
        public static final int notification_template_custom_big = 2131427880;
        public static final int notification_template_icon_group = 2131427881;
        public static final int notification_template_part_chronometer = 2131427885;
        public static final int notification_template_part_time = 2131427886;

        static {
            avatar = 2131427529;
            m_warning_layout = 2131427810;
        }

        private layout() {
        }
    }

    public static final class integer {
        public static final int status_bar_notification_info_maxnum = 2131361805;

        private integer() {
        }
    }

    public static final class id {
        public static final int action_container = 2131296327;
        public static final int action_divider = 2131296330;
        public static final int action_image = 2131296331;
        public static final int action_text = 2131296344;
        public static final int actions = 2131296345;
        public static final int alertIcon = 2131296377;
        public static final int alertTitle;
        public static final int alertdialogmsg = 2131296381;
        public static final int async = 2131296421;
        public static final int blocking = 2131296461;
        public static final int button1;
        public static final int button2;
        public static final int button3;
        public static final int buttonPanel;
        public static final int chronometer = 2131296973;
        public static final int contentPanel = 2131297079;
        public static final int customPanel = 2131297110;
        public static final int customPanelBottomGap = 2131297111;
        public static final int customView = 2131297114;
        public static final int forever = 2131297422;
        public static final int icon = 2131297586;
        public static final int icon_group = 2131297590;
        public static final int imgAvator;
        public static final int info = 2131297753;
        public static final int italic = 2131297774;
        public static final int item_touch_helper_previous_elevation = 2131297781;
        public static final int leftSpacer = 2131297956;
        public static final int line1 = 2131297968;
        public static final int line3 = 2131297970;
        public static final int normal = 2131298498;
        public static final int notification_background = 2131298504;
        public static final int notification_main_column = 2131298506;
        public static final int notification_main_column_container = 2131298507;
        public static final int rightSpacer = 2131299126;
        public static final int right_icon = 2131299127;
        public static final int right_side = 2131299128;
        public static final int scrollView = 2131299238;
        public static final int text = 2131299611;
        public static final int text2 = 2131299612;
        public static final int time = 2131299671;
        public static final int title = 2131299687;
        public static final int titleDivider;
        public static final int topPanel = 2131299730;

        static {
            alertTitle = 2131296380;
            button1 = 2131296810;
            button2 = 2131296811;
            button3 = 2131296812;
            buttonPanel = 2131296813;
            imgAvator = 2131297649;
            titleDivider = 2131299693;
        }

        private id() {
        }
    }

    public static final class drawable {
        public static final int m_answer_btn_selector = 2131232745;
        public static final int m_answer_highlighted = 2131232746;
        public static final int m_answer_normal = 2131232747;
        public static final int m_btn_default_disabled = 2131232748;
        public static final int m_btn_default_normal = 2131232749;
        public static final int m_btn_default_pressed = 2131232750;
        public static final int m_btn_default_selected = 2131232751;
        public static final int m_button_default = 2131232752;
        public static final int m_button_text_color = 2131232753;
        public static final int m_button_text_color_on_dark = 2131232754;
        public static final int m_dialog_bg = 2131232755;
        public static final int m_list_divider = 2131232756;
        public static final int m_login_bt_disabled = 2131232757;
        public static final int m_login_bt_highlighted = 2131232758;
        public static final int m_login_bt_normal = 2131232759;
        public static final int m_login_btn_selector = 2131232760;
        public static final int m_no_avatar;
        public static final int m_reject_btn_selector = 2131232762;
        public static final int m_reject_highlighted = 2131232763;
        public static final int m_reject_normal = 2131232764;
        public static final int m_setting_option_item_no_line_normal = 2131232765;
        public static final int m_setting_option_item_no_line_pressed = 2131232766;
        public static final int m_settings_bottom_divider;
        public static final int m_settings_center_divider;
        public static final int m_settings_item_selector = 2131232769;
        public static final int m_settings_top_divider;
        public static final int notification_action_background = 2131232904;
        public static final int notification_bg = 2131232905;
        public static final int notification_bg_low = 2131232906;
        public static final int notification_bg_low_normal = 2131232907;
        public static final int notification_bg_low_pressed = 2131232908;
        public static final int notification_bg_normal = 2131232909;
        public static final int notification_bg_normal_pressed = 2131232910;
        public static final int notification_icon_background = 2131232911;
        public static final int notification_template_icon_bg = 2131232912;
        public static final int notification_template_icon_low_bg = 2131232913;
        public static final int notification_tile_bg = 2131232914;
        public static final int notify_panel_notification_icon_bg = 2131232915;
        public static final int setting_option_item_no_line;

        static {
            m_no_avatar = 2131232761;
            m_settings_bottom_divider = 2131232767;
            m_settings_center_divider = 2131232768;
            m_settings_top_divider = 2131232770;
            setting_option_item_no_line = 2131233190;
        }

        private drawable() {
        }
    }

    public static final class dimen {
        public static final int compat_button_inset_horizontal_material = 2131165281;
        public static final int compat_button_inset_vertical_material = 2131165282;
        public static final int compat_button_padding_horizontal_material = 2131165283;
        public static final int compat_button_padding_vertical_material = 2131165284;
        public static final int compat_control_corner_material = 2131165285;
        public static final int fastscroll_default_thickness = 2131165409;
        public static final int fastscroll_margin = 2131165410;
        public static final int fastscroll_minimum_range = 2131165411;
        public static final int item_touch_helper_max_drag_scroll_per_frame = 2131165425;
        public static final int item_touch_helper_swipe_escape_max_velocity = 2131165426;
        public static final int item_touch_helper_swipe_escape_velocity = 2131165427;
        public static final int m_pt_titlebar_height = 2131165436;
        public static final int notification_action_icon_size = 2131165440;
        public static final int notification_action_text_size = 2131165441;
        public static final int notification_big_circle_margin = 2131165442;
        public static final int notification_content_margin_start = 2131165443;
        public static final int notification_large_icon_height = 2131165444;
        public static final int notification_large_icon_width = 2131165445;
        public static final int notification_main_column_padding_top = 2131165446;
        public static final int notification_media_narrow_margin = 2131165447;
        public static final int notification_right_icon_size = 2131165448;
        public static final int notification_right_side_padding_top = 2131165449;
        public static final int notification_small_icon_background_padding = 2131165450;
        public static final int notification_small_icon_size_as_large = 2131165451;
        public static final int notification_subtext_size = 2131165452;
        public static final int notification_top_pad = 2131165453;
        public static final int notification_top_pad_large_text = 2131165454;
        public static final int setting_item_divider_height = 2131165489;
        public static final int setting_item_group_spacing = 2131165490;
        public static final int setting_item_min_height = 2131165491;
        public static final int setting_item_padding_bottom = 2131165492;
        public static final int setting_item_padding_left = 2131165493;
        public static final int setting_item_padding_right = 2131165494;
        public static final int setting_item_padding_top = 2131165495;

        private dimen() {
        }
    }

    public static final class color {
        public static final int m_abbr_avatar_bg_1;
        public static final int m_abbr_avatar_bg_2;
        public static final int m_abbr_avatar_bg_3;
        public static final int m_abbr_avatar_bg_4;
        public static final int m_abbr_avatar_bg_5;
        public static final int m_abbr_avatar_bg_6;
        public static final int m_abbr_avatar_bg_7;
        public static final int m_abbr_avatar_bg_8;
        public static final int m_abbr_avatar_fg;
        public static final int m_dark = 2131099923;
        public static final int m_highlight = 2131099924;
        public static final int m_highlight_disabled = 2131099925;
        public static final int m_highlight_pressed = 2131099926;
        public static final int m_settings_category_background = 2131099927;
        public static final int m_text_dark = 2131099928;
        public static final int m_text_disable = 2131099929;
        public static final int m_text_light = 2131099930;
        public static final int m_text_on_dark = 2131099931;
        public static final int m_transparent = 2131099932;
        public static final int m_white = 2131099933;
        public static final int notification_action_color_filter = 2131099963;
        public static final int notification_icon_bg_color = 2131099964;
        public static final int ripple_material_light = 2131099997;
        public static final int secondary_text_default_material_light = 2131100002;
        public static final int white = 2131100078;

        static {
            m_abbr_avatar_bg_1 = 2131099914;
            m_abbr_avatar_bg_2 = 2131099915;
            m_abbr_avatar_bg_3 = 2131099916;
            m_abbr_avatar_bg_4 = 2131099917;
            m_abbr_avatar_bg_5 = 2131099918;
            m_abbr_avatar_bg_6 = 2131099919;
            m_abbr_avatar_bg_7 = 2131099920;
            m_abbr_avatar_bg_8 = 2131099921;
            m_abbr_avatar_fg = 2131099922;
        }

        private color() {
        }
    }

    public static final class bool {
        public static final int abc_action_bar_embed_tabs = 2131034112;

        private bool() {
        }
    }

    public static final class attr {
        public static final int avatarBorderColor = 2130968647;
        public static final int bottomDivider = 2130968672;
        public static final int centerDivider = 2130968687;
        public static final int cornerRadiusRatio = 2130968722;
        public static final int dividerHeight = 2130968733;
        public static final int fastScrollEnabled = 2130968766;
        public static final int fastScrollHorizontalThumbDrawable = 2130968767;
        public static final int fastScrollHorizontalTrackDrawable = 2130968768;
        public static final int fastScrollVerticalThumbDrawable = 2130968769;
        public static final int fastScrollVerticalTrackDrawable = 2130968770;
        public static final int font = 2130968772;
        public static final int fontProviderAuthority = 2130968774;
        public static final int fontProviderCerts = 2130968775;
        public static final int fontProviderFetchStrategy = 2130968776;
        public static final int fontProviderFetchTimeout = 2130968777;
        public static final int fontProviderPackage = 2130968778;
        public static final int fontProviderQuery = 2130968779;
        public static final int fontStyle = 2130968780;
        public static final int fontWeight = 2130968781;
        public static final int layoutManager = 2130968812;
        public static final int reverseLayout = 2130968953;
        public static final int seetingsItemMinHeight = 2130968987;
        public static final int settingsCategoryAppearance;
        public static final int settingsCategoryBackground = 2130968994;
        public static final int settingsItemSelector = 2130968995;
        public static final int settingsLayoutAppearance = 2130968996;
        public static final int showBottomDivider = 2130969003;
        public static final int showCenterDivider = 2130969004;
        public static final int showTopDivider = 2130969008;
        public static final int spanCount = 2130969012;
        public static final int stackFromEnd = 2130969018;
        public static final int tipAppearance = 2130969093;
        public static final int topDivider = 2130969111;

        static {
            settingsCategoryAppearance = 2130968993;
        }

        private attr() {
        }
    }
}
