package com.sollario.liveplayersdk;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class R {
    public static final class color {
        public static final int black=2131427330;
        public static final int grey_border=2131427386;
        public static final int lightBlue=2131427394;
        public static final int play_button_bottom=2131427403;
        public static final int play_button_pressed=2131427404;
        public static final int play_button_top=2131427405;
        public static final int transparent=2131427414;
        public static final int white=2131427419;
    }
    public static final class dimen {
        public static final int padding_large=2131296339;
        public static final int padding_medium=2131296340;
        public static final int padding_small=2131296341;
    }
    public static final class drawable {
        public static final int cc_turnoff=2130837633;
        public static final int cc_turnon=2130837634;
        public static final int ic_action_search=2130837767;
        public static final int ic_livelauncher=2130837771;
        public static final int iosbutton=2130837943;
        public static final int iosgrad2=2130837944;
        public static final int iosgradfirst2=2130837945;
        public static final int iosgradlast2=2130837946;
        public static final int logo_bar_bg=2130837967;
        public static final int more_list_bg=2130838012;
        public static final int play_button=2130838031;
        public static final int radioselector=2130838038;
        public static final int videoplayer_controls=2130838141;
    }
    public static final class id {
        public static final int LinearLayout1=2131690259;
        public static final int channels_all=2131690263;
        public static final int channels_list=2131690264;
        public static final int channels_rgroup=2131690262;
        public static final int feedLink=2131689475;
        public static final int listarrow=2131689981;
        public static final int livevideoplayeractivity_container=2131689574;
        public static final int list_item_arrow_tv=2131689980;
        public static final int menu_settings=2131690313;
        public static final int more_generic_header_title=2131690261;
        public static final int omniture=2131689484;
        public static final int progress_bar=2131690303;
        public static final int surface_view=2131689598;
        public static final int tv_channels_back=2131690260;
        public static final int videoView_ccbutton=2131690298;
        public static final int videoView_container=2131689597;
        public static final int videoView_controls=2131690295;
        public static final int videoView_doneButton=2131690301;
        public static final int videoView_header=2131690300;
        public static final int videoView_play=2131690299;
        public static final int videoView_volume=2131690296;
        public static final int videoView_volumeBar=2131690297;
    }
    public static final class layout {
        public static final int activity_livevideoplayer=2130903051;
        public static final int listitemarrow=2130903171;
        public static final int radio_button_middle=2130903191;
        public static final int radio_button_right=2130903192;
        public static final int tv_channels=2130903235;
        public static final int videocontrols=2130903247;
        public static final int videoheader=2130903248;
        public static final int videoview=2130903250;
    }
    public static final class menu {
        public static final int activity_main=2131755008;
    }
    public static final class string {
        public static final int app_name=2131231153;
        public static final int app_namelive=2131231154;
        public static final int connectivity_message=2131231183;
        public static final int enable_subtitles_by_default=2131231222;
        public static final int hello_world=2131231267;
        public static final int menu_settings=2131231336;
        public static final int subtitles_off=2131231485;
        public static final int subtitles_on=2131231486;
        public static final int title_activity_main=2131231496;
        public static final int use_user_agent=2131231622;
    }
    public static final class style {
        public static final int AppTheme=2131361813;
        public static final int ButtonText=2131361816;
    }
}
