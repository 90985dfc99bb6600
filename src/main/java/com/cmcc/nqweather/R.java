package com.cmcc.nqweather;

/**
 *
 * 这个类是自动生成的，不要修改
 */
public final class R {

    public static final class anim {
        /**
         * anim id,
         */
        public static final int activity_enter_alpha_anim = 0x7f040000;
        public static final int activity_enter_trans_anim = 0x7f040001;
        public static final int activity_exit_alpha_anim = 0x7f040002;
        public static final int activity_exit_trans_anim = 0x7f040003;
        public static final int asp_rotate_left = 0x7f040004;
        public static final int asp_yp_activity_finish_in = 0x7f040005;
        public static final int asp_yp_activity_finish_out = 0x7f040006;
        public static final int asp_yp_activity_start_in = 0x7f040007;
        public static final int asp_yp_activity_start_out = 0x7f040008;
        public static final int cloud_anim_01 = 0x7f040009;
        public static final int cloud_anim_02 = 0x7f04000a;
        public static final int cloud_anim_03 = 0x7f04000b;
        public static final int cloudy_night_anim1 = 0x7f04000c;
        public static final int cloudy_night_anim2 = 0x7f04000d;
        public static final int fade_in = 0x7f04000e;
        public static final int new_rain_anim_five = 0x7f04000f;
        public static final int new_rain_anim_four = 0x7f040010;
        public static final int new_rain_anim_one = 0x7f040011;
        public static final int new_rain_anim_three = 0x7f040012;
        public static final int new_rain_anim_two = 0x7f040013;
        public static final int push_up_in = 0x7f040014;
        public static final int rain_anim_four = 0x7f040015;
        public static final int rain_anim_one = 0x7f040016;
        public static final int rain_anim_three = 0x7f040017;
        public static final int rain_anim_two = 0x7f040018;
        public static final int sand_translate_anim1 = 0x7f040019;
        public static final int sand_translate_anim2 = 0x7f04001a;
        public static final int shake_anim = 0x7f04001b;
        public static final int slide_in_from_bottom = 0x7f04001c;
        public static final int slide_in_from_top = 0x7f04001d;
        public static final int slide_out_to_bottom = 0x7f04001e;
        public static final int slide_out_to_top = 0x7f04001f;
        public static final int sliding_down = 0x7f040020;
        public static final int sliding_up = 0x7f040021;
        public static final int sunny_night_star_anim = 0x7f040022;
        public static final int trans_in = 0x7f040023;
        public static final int trans_out = 0x7f040024;
        public static final int update_loading_progressbar_anim = 0x7f040025;
        public static final int update_rotate = 0x7f040026;
        public static final int water_anim_one = 0x7f040027;
    }

    public static final class array {
        /**
         * array id,
         */
        public static final int asp_pinyin=0x7f0b0000;
        public static final int left_menu=0x7f0b0001;
        
        public static final int hot_city=0x7f0b0002;
        public static final int hot_city_id=0x7f0b0003;
      
        public static final int hot_scene=0x7f0b0004;
        public static final int hot_scene_id=0x7f0b0005;
        public static final int hot_scene_full_name=0x7f0b0006;
      
        public static final int hot_world=0x7f0b0007;
        public static final int hot_world_id=0x7f0b0008;
        public static final int hot_world_full_name=0x7f0b0009;
      
        public static final int photo_dialog_item=0x7f0b000a;
        public static final int weather_choose=0x7f0b000b;
        public static final int keys_yiji_des=0x7f0b000c;
        public static final int values_yiji_des=0x7f0b000d;
        public static final int recommend_name=0x7f0b000e;
        public static final int recommend_title=0x7f0b000f;
        public static final int recommend_price=0x7f0b0010;
        public static final int recommend_url=0x7f0b0011;
    }
    public static final class attr {
        /**
         * attr id,
         */
        public static final int corner_radius=0x7f010016;
        public static final int border_width=0x7f010017;
        public static final int border_color=0x7f010018;
        public static final int hide_layout=0x7f010015;
        public static final int show_layout=0x7f010014;
        public static final int title_layout=0x7f010013;
        public static final int textSize=0x7f01001b;
        public static final int textColor=0x7f01001c;
        public static final int mutate_background=0x7f010019;
        public static final int oval=0x7f01001a;
        public static final int siSquare=0x7f01001d;
        public static final int siBorderColor=0x7f01001e;
        public static final int siBorderWidth=0x7f01001f;
        public static final int siBorderAlpha=0x7f010020;
        public static final int siForeground=0x7f010021;
        public static final int siRadius=0x7f010022;
        public static final int siTriangleHeight=0x7f010023;
        public static final int siShape=0x7f010024;
        public static final int siStrokeMiter=0x7f010025;
        public static final int editable=0x7f010041;
        public static final int frameColor=0x7f010042;
        public static final int frameWidth=0x7f010043;
        public static final int framePadding=0x7f010044;
        public static final int degree=0x7f010045;
        public static final int scale=0x7f010046;
        public static final int controlDrawable=0x7f010047;
        public static final int controlLocation=0x7f010048;
        public static final int borderRadius=0x7f010049;
        public static final int type=0x7f01004a;
        public static final int column_count=0x7f01004b;
        public static final int column_count_portrait=0x7f01004c;
        public static final int column_count_landscape=0x7f01004d;
        public static final int item_margin=0x7f01004e;
        public static final int left_background=0x7f010034;
        public static final int left_paddingLeft=0x7f010035;
        public static final int left_paddingRight=0x7f010036;
        public static final int title_text=0x7f010037;
        public static final int title_textSize=0x7f010038;
        public static final int title_textColor=0x7f010039;
        public static final int right_background=0x7f01003a;
        public static final int right_paddingLeft=0x7f01003b;
        public static final int right_paddingRight=0x7f01003c;
        public static final int right_text=0x7f01003d;
        public static final int right_textSize=0x7f01003e;
        public static final int right_textColor=0x7f01003f;
        public static final int src=0x7f010040;
        public static final int pstsIndicatorColor=0x7f010026;
        public static final int pstsUnderlineColor=0x7f010027;
        public static final int pstsDividerColor=0x7f010028;
        public static final int pstsIndicatorHeight=0x7f010029;
        public static final int pstsUnderlineHeight=0x7f01002a;
        public static final int pstsDividerPadding=0x7f01002b;
        public static final int pstsTabPaddingLeftRight=0x7f01002c;
        public static final int pstsScrollOffset=0x7f01002d;
        public static final int pstsTabBackground=0x7f01002e;
        public static final int pstsShouldExpand=0x7f01002f;
        public static final int pstsTextAllCaps=0x7f010030;
        public static final int tabTextSize=0x7f010031;
        public static final int selectedTabTextSize=0x7f010032;
        public static final int selectedTabTextColor=0x7f010033;
        public static final int grid_paddingLeft=0x7f01004f;
        public static final int grid_paddingRight=0x7f010050;
        public static final int grid_paddingTop=0x7f010051;
        public static final int grid_paddingBottom=0x7f010052;
        public static final int swipeOpenOnLongPress=0x7f010053;
        public static final int swipeAnimationTime=0x7f010054;
        public static final int swipeOffsetLeft=0x7f010055;
        public static final int swipeOffsetRight=0x7f010056;
        public static final int swipeCloseAllItemsWhenMoveList=0x7f010057;
        public static final int swipeFrontView=0x7f010058;
        public static final int swipeBackView=0x7f010059;
        public static final int swipeMode=0x7f01005a;
        public static final int swipeActionLeft=0x7f01005b;
        public static final int swipeActionRight=0x7f01005c;
        public static final int swipeDrawableChecked=0x7f01005d;
        public static final int swipeDrawableUnchecked=0x7f01005e;

        public static final int ptrRefreshableViewBackground=0x7f010000;
        public static final int ptrHeaderBackground=0x7f010001;
        public static final int ptrHeaderTextColor=0x7f010002;
        public static final int ptrHeaderSubTextColor=0x7f010003;
        public static final int ptrMode=0x7f010004;
        public static final int ptrShowIndicator=0x7f010005;
        public static final int ptrDrawable=0x7f010006;
        public static final int ptrDrawableStart=0x7f010007;
        public static final int ptrDrawableEnd=0x7f010008;
        public static final int ptrOverScroll=0x7f010009;
        public static final int ptrHeaderTextAppearance=0x7f01000a;
        public static final int ptrSubHeaderTextAppearance=0x7f01000b;
        public static final int ptrAnimationStyle=0x7f01000c;
        public static final int ptrScrollingWhileRefreshingEnabled=0x7f01000d;
        public static final int ptrListViewExtrasEnabled=0x7f01000e;
        public static final int ptrRotateDrawableWhilePulling=0x7f01000f;
        public static final int ptrAdapterViewBackground=0x7f010010;
        public static final int ptrDrawableTop=0x7f010011;
        public static final int ptrDrawableBottom=0x7f010012;
    }
 public static final class color {
        /**
         * color id
         */
        public static final int com_sina_weibo_sdk_blue = 0x7f0a0000;
        public static final int com_sina_weibo_sdk_loginview_text_color = 0x7f0a0001;

        public static final int asp_main_color=0x7f0a0002;
        public static final int asp_hot_item_text_color=0x7f0a0003;
        public static final int asp_hot_item_line_color=0x7f0a0004;
        public static final int asp_all_item_text_color=0x7f0a0005;
        public static final int asp_all_item_line_color=0x7f0a0006;
        public static final int asp_new_item_text_color=0x7f0a0007;
        public static final int asp_item_click_bg=0x7f0a0008;
        public static final int asp_city_item_text_color=0x7f0a0009;
        public static final int asp_city_item_line_color=0x7f0a000a;
        public static final int asp_province_item_color=0x7f0a000b;
        public static final int asp_province_item_click_color=0x7f0a000c;
        public static final int asp_group_bg1=0x7f0a000d;
        public static final int asp_group_bg2=0x7f0a000e;
        public static final int asp_click_bg=0x7f0a000f;
        public static final int asp_click_bg2=0x7f0a0010;
        public static final int asp_click_bg3=0x7f0a0011;
        public static final int asp_yp_color_percent_30=0x7f0a0012;

        public static final int white = 0x7f0a0013;
        public static final int black = 0x7f0a0014;
        public static final int black_with_30per_transparent = 0x7f0a0015;
        public static final int red = 0x7f0a0016;
        public static final int transparent = 0x7f0a0017;
        public static final int translucent = 0x7f0a0018;
        public static final int temperature_trend_item_pressed = 0x7f0a0019;
        public static final int forecast_item_pressed = 0x7f0a001a;
        public static final int grey = 0x7f0a001b;
        public static final int light_grey = 0x7f0a001c;
        public static final int blue = 0x7f0a001d;
        public static final int orange = 0x7f0a0021;
        public static final int blue_line = 0x7f0a0020;
        public static final int grey_line = 0x7f0a001e;
        public static final int orange_line = 0x7f0a001f;
        public static final int descText = 0x7f0a0022;
        public static final int darkgrey = 0x7f0a0023;
        public static final int city_list_item = 0x7f0a0025;
        public static final int city_list_item_on = 0x7f0a0026;
        public static final int textcolor = 0x7f0a0027;
        public static final int title_bar_bg = 0x7f0a0028;
        public static final int index_detail_color = 0x7f0a0029;
        public static final int lunar_color = 0x7f0a002a;
        public static final int calendarbg = 0x7f0a002b;
        public static final int blue2 = 0x7f0a002c;
        public static final int translucentblack = 0x7f0a002d;
        public static final int bg_feedback = 0x7f0a002e;
        public static final int btn_press_border = 0x7f0a002f;
        public static final int text = 0x7f0a0030;
        public static final int color1 = 0x7f0a0031;
        public static final int color2 = 0x7f0a0032;
        public static final int color3 = 0x7f0a0033;
        public static final int color4 = 0x7f0a0034;
        public static final int color5 = 0x7f0a0035;
        public static final int color6 = 0x7f0a0036;
        public static final int bg = 0x7f0a0024;
        public static final int bgcolor_yi = 0x7f0a003f;
        public static final int bgcolor_ji = 0x7f0a0040;
        
        public static final int trendbg = 0x7f0a0041;
        public static final int trend_click_bg = 0x7f0a0042;
        public static final int avater_border_line = 0x7f0a0043;
        public static final int weather_detail_date_bg = 0x7f0a0044;
        public static final int bg_white_with_96per_alaph = 0x7f0a0045;
        public static final int bg_white_with_90per_alaph = 0x7f0a0054;
        public static final int bg_white_with_80per_alaph = 0x7f0a004c;
        public static final int bg_white_with_66per_alaph = 0x7f0a0047;
        public static final int bg_white_with_30per_alaph = 0x7f0a0046;
        public static final int common_black_txt_color = 0x7f0a0048;
        public static final int common_light_blue_txt_color = 0x7f0a0049;
        public static final int hint_txt_color = 0x7f0a004a;
        public static final int common_gray_txt_color = 0x7f0a004b;
        public static final int phone_email_bind_txt_color = 0x7f0a004d;
        public static final int index_traffic_txt_color = 0x7f0a004e;
        public static final int index_wash_txt_color = 0x7f0a004f;
        public static final int index_excise_txt_color = 0x7f0a0050;
        public static final int index_dress_txt_color = 0x7f0a0051;
        public static final int index_ultraviolet_txt_color = 0x7f0a0052;
        public static final int index_time_txt_color = 0x7f0a0053;
        public static final int manage_cities_divider_line_color = 0x7f0a0055;
        public static final int weather_trend_top_temp_nextdays_color = 0x7f0a0056;
        public static final int weather_trend_forward_day_color = 0x7f0a0057;
        public static final int tv_color_yi = 0x7f0a0058;
        public static final int tv_color_ji = 0x7f0a0059;
        public static final int gray_divider = 0x7f0a005a;

        public static final int bg_nqqx_dialog = 0x7f0a0038;
        public static final int bg_nqqx_dialog_pressed = 0x7f0a0039;
        public static final int bg_nqqx_dialog_stroke = 0x7f0a003a;
        public static final int bg_nqqx_dialog_txt = 0x7f0a003b;
        public static final int txt_font_care_region = 0x7f0a003c;
        public static final int contacts_seperate_line_color = 0x7f0a003d;
        public static final int weather_txt_color = 0x7f0a0037;
        
        public static final int blue_to_white_selector = 0x7f0a0062;
        public static final int blue_to_org_selector = 0x7f0a0060;
        public static final int red_to_white_selector = 0x7f0a0067;
        public static final int blue_to_white_rg_selector = 0x7f0a0061;
        public static final int white_to_blue_selector = 0x7f0a0068;
        public static final int blue_to_gree_selector = 0x7f0a005f;
        public static final int grey_to_white_selector = 0x7f0a0066;
        public static final int gray_to_white_selector = 0x7f0a0065;
        public static final int darkgray_to_white_selector = 0x7f0a0064;
        public static final int blue_to_gray_selector = 0x7f0a005e;
        public static final int white_to_light_blue_selector = 0x7f0a0069;
        public static final int black_to_blue_selector = 0x7f0a005b;
        public static final int black_to_grey_selector = 0x7f0a005c;
        public static final int black_to_white_selector = 0x7f0a005d;
        public static final int city_list_item_selector = 0x7f0a0063;
        public static final int light_blue_color = 0x7f0a003e;        
    }

}
