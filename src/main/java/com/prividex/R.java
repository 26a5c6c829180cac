package com.prividex;

public final class R {
    public static final class anim {
        public static final int fadein = 2130968576;
        public static final int lefttoright = 2130968577;
        public static final int loading_animation = 2130968578;
        public static final int scale_in = 2130968579;
        public static final int slide_down = 2130968580;
        public static final int slide_in = 2130968581;
        public static final int slide_out = 2130968582;
        public static final int slide_up = 2130968583;
        public static final int slidein = 2130968584;
    }
    public static final class color {
        public static final int grey_font = 2131099659;
        public static final int light_font = 2131099658;
        public static final int text_shadow = 2131099660;
        public static final int text_shadow_white = 2131099661;
    }
    public static final class dimen {
        public static final int activity_horizontal_margin = 2131361792;
        public static final int activity_vertical_margin = 2131361793;
        public static final int large_icon_dim = 2131361795;
        public static final int normal_icon_dim = 2131361794;
        public static final int xlarge_icon_dim = 2131361796;
    }
    public static final class drawable {
        public static final int cms_app_exit_bg = 2130837514;
        public static final int cms_app_exit_bg_lanscape = 2130837515;
        public static final int cms_app_exit_exit_only_button = 2130837516;
        public static final int cms_app_exit_text_landscape = 2130837517;
        public static final int cms_app_exit_text_portrait = 2130837518;
        public static final int cms_app_exit_yes_button = 2130837519;
        public static final int cms_app_wall_grid_item_bg = 2130837520;
        public static final int cms_app_wall_grid_item_bg_selected = 2130837521;
        public static final int cms_app_wall_grid_item_selection = 2130837522;
        public static final int cms_app_wall_header = 2130837523;
        public static final int cms_bg = 2130837524;
        public static final int cms_boxglowkovceg = 2130837525;
        public static final int cms_boxkovceg = 2130837526;
        public static final int cms_boxnaslov = 2130837527;
        public static final int cms_boxnaslovget = 2130837528;
        public static final int cms_boxnobtn = 2130837529;
        public static final int cms_boxotvoreno = 2130837530;
        public static final int cms_boxyesbtn = 2130837531;
        public static final int cms_button_free = 2130837532;
        public static final int cms_grid_item_bg = 2130837533;
        public static final int cms_grid_item_bg_selected = 2130837534;
        public static final int cms_grid_item_selection = 2130837535;
        public static final int cms_header = 2130837536;
        public static final int cms_krugmask = 2130837537;
        public static final int cms_loading = 2130837538;
        public static final int cms_more_app_loading = 2130837539;
        public static final int cms_more_app_prevous_price = 2130837540;
        public static final int cms_more_app_starempty = 2130837541;
        public static final int cms_more_app_starfull = 2130837542;
        public static final int cms_more_app_starhalf = 2130837543;
        public static final int cms_splitblackglow = 2130837544;
        public static final int cms_splitfreebtn = 2130837545;
        public static final int cms_spliticonmask1 = 2130837546;
        public static final int cms_spliticonmask2 = 2130837547;
        public static final int cms_splitnobtn = 2130837548;
        public static final int cms_x = 2130837549;
    }
    public static final class id {
        public static final int adHolder = 2131165250;
        public static final int boxCenter = 2131165239;
        public static final int boxLeft = 2131165245;
        public static final int boxRight = 2131165242;
        public static final int btnFreeApp = 2131165267;
        public static final int btnNo = 2131165233;
        public static final int btnYes = 2131165234;
        public static final int close = 2131165252;
        public static final int containerL = 2131165196;
        public static final int getYourShadow = 2131165264;
        public static final int imBoxCenterGlow = 2131165238;
        public static final int imBoxLeftGlow = 2131165244;
        public static final int imBoxRightGlow = 2131165241;
        public static final int imageI = 2131165197;
        public static final int imageView1 = 2131165251;
        public static final int imageView2 = 2131165259;
        public static final int imageView3 = 2131165260;
        public static final int imageView4 = 2131165261;
        public static final int image_grid_view = 2131165195;
        public static final int imgAppIcon = 2131165206;
        public static final int imgBg = 2131165226;
        public static final int imgPreviousPrice = 2131165223;
        public static final int imgReward = 2131165231;
        public static final int imgStarFive = 2131165217;
        public static final int imgStarFour = 2131165216;
        public static final int imgStarOne = 2131165213;
        public static final int imgStarThree = 2131165215;
        public static final int imgStarTwo = 2131165214;
        public static final int imgTitleBackground = 2131165192;
        public static final int llCenter = 2131165247;
        public static final int llGridItem = 2131165204;
        public static final int llMain = 2131165190;
        public static final int llPrices = 2131165219;
        public static final int llRight = 2131165208;
        public static final int llStars = 2131165212;
        public static final int loadingI = 2131165201;
        public static final int main = 2131165249;
        public static final int main1 = 2131165235;
        public static final int main2 = 2131165227;
        public static final int messageI = 2131165198;
        public static final int noI = 2131165199;
        public static final int openedBox = 2131165229;
        public static final int partBelow = 2131165258;
        public static final int partTop = 2131165257;
        public static final int rewardGlow = 2131165230;
        public static final int rlBottomLeftEmpty = 2131165220;
        public static final int rlBottomRightCurrentPrice = 2131165224;
        public static final int rlBottomRightPreviousPrice = 2131165221;
        public static final int rlBoxCenter = 2131165237;
        public static final int rlBoxLeft = 2131165243;
        public static final int rlBoxRight = 2131165240;
        public static final int rlCenter = 2131165246;
        public static final int rlContent = 2131165194;
        public static final int rlFreeApp = 2131165266;
        public static final int rlGetFreeAppButtons = 2131165262;
        public static final int rlGotFreeApp = 2131165253;
        public static final int rlHolder = 2131165203;
        public static final int rlLeft = 2131165205;
        public static final int rlOpenedBox = 2131165228;
        public static final int rlPrices = 2131165218;
        public static final int rlRight = 2131165207;
        public static final int rlStars = 2131165211;
        public static final int rlTextHolder = 2131165263;
        public static final int rlTitle = 2131165191;
        public static final int title = 2131165236;
        public static final int titleGetReward = 2131165232;
        public static final int txtAppDesc = 2131165248;
        public static final int txtAppDeveloper = 2131165210;
        public static final int txtAppTitle = 2131165209;
        public static final int txtCurrentPrice = 2131165225;
        public static final int txtFreeeApp = 2131165256;
        public static final int txtGetYour = 2131165265;
        public static final int txtGot = 2131165255;
        public static final int txtPreviousPrice = 2131165222;
        public static final int txtTitleText = 2131165193;
        public static final int txtYou = 2131165254;
        public static final int view1 = 2131165202;
        public static final int yesI = 2131165200;
    }
    public static final class layout {
        public static final int cms_activity_app_wall = 2130903041;
        public static final int cms_activity_get_reward = 2130903042;
        public static final int cms_activity_on_app_exit_type = 2130903043;
        public static final int cms_appwall_grid_item = 2130903044;
        public static final int cms_boxes_type = 2130903045;
        public static final int cms_grid_item = 2130903046;
        public static final int cms_splash_type = 2130903047;
        public static final int cms_split_type = 2130903048;
    }
    public static final class string {
        public static final int action_settings = 2131230747;
        public static final int app_name = 2131230746;
        public static final int hello_world = 2131230748;
        public static final int title_activity_on_app_exit_type = 2131230749;
    }
    public static final class style {
        public static final int AppBaseTheme = 2131427328;
        public static final int AppTheme = 2131427329;
        public static final int CustomTheme = 2131427331;
        public static final int Theme_CustomTranslucent = 2131427332;
        public static final int Theme_Transparent = 2131427330;
        public static final int mytransparent_windowNoTitle = 2131427333;
    }
}
