package com.cmcc.nqweather;

public final class R {
    public static final class styleable {
		public static final int[] AutoPolishingTextView = {
			0x7f01001b, 0x7f01001c
		};
		public static final int AutoPolishingTextView_textSize = 0;
		public static final int AutoPolishingTextView_textColor = 1;
		public static final int[] PagerSlidingTabStrip = {
			0x7f010026, 0x7f010027, 0x7f010028, 0x7f010029,
			0x7f01002a, 0x7f01002b, 0x7f01002c, 0x7f01002d,
			0x7f01002e, 0x7f01002f, 0x7f010030, 0x7f010031,
			0x7f010032, 0x7f010033
		};
		public static final int PagerSlidingTabStrip_pstsIndicatorColor = 0;
		public static final int PagerSlidingTabStrip_pstsUnderlineColor = 1;
		public static final int PagerSlidingTabStrip_pstsDividerColor = 2;
		public static final int PagerSlidingTabStrip_pstsIndicatorHeight = 3;
		public static final int PagerSlidingTabStrip_pstsUnderlineHeight = 4;
		public static final int PagerSlidingTabStrip_pstsDividerPadding = 5;
		public static final int PagerSlidingTabStrip_pstsTabPaddingLeftRight = 6;
		public static final int PagerSlidingTabStrip_pstsScrollOffset = 7;
		public static final int PagerSlidingTabStrip_pstsTabBackground = 8;
		public static final int PagerSlidingTabStrip_pstsShouldExpand = 9;
		public static final int PagerSlidingTabStrip_pstsTextAllCaps = 10;
		public static final int PagerSlidingTabStrip_tabTextSize = 11;
		public static final int PagerSlidingTabStrip_selectedTabTextSize = 12;
		public static final int PagerSlidingTabStrip_selectedTabTextColor = 13;
		public static final int[] PullToRefresh = {
			0x7f010000, 0x7f010001, 0x7f010002, 0x7f010003,
			0x7f010004, 0x7f010005, 0x7f010006, 0x7f010007,
			0x7f010008, 0x7f010009, 0x7f01000a, 0x7f01000b,
			0x7f01000c, 0x7f01000d, 0x7f01000e, 0x7f01000f,
			0x7f010010, 0x7f010011, 0x7f010012
		};
		public static final int PullToRefresh_ptrRefreshableViewBackground = 0;
		public static final int PullToRefresh_ptrHeaderBackground = 1;
		public static final int PullToRefresh_ptrHeaderTextColor = 2;
		public static final int PullToRefresh_ptrHeaderSubTextColor = 3;
		public static final int PullToRefresh_ptrMode = 4;
		public static final int PullToRefresh_ptrShowIndicator = 5;
		public static final int PullToRefresh_ptrDrawable = 6;
		public static final int PullToRefresh_ptrDrawableStart = 7;
		public static final int PullToRefresh_ptrDrawableEnd = 8;
		public static final int PullToRefresh_ptrOverScroll = 9;
		public static final int PullToRefresh_ptrHeaderTextAppearance = 10;
		public static final int PullToRefresh_ptrSubHeaderTextAppearance = 11;
		public static final int PullToRefresh_ptrAnimationStyle = 12;
		public static final int PullToRefresh_ptrScrollingWhileRefreshingEnabled = 13;
		public static final int PullToRefresh_ptrListViewExtrasEnabled = 14;
		public static final int PullToRefresh_ptrRotateDrawableWhilePulling = 15;
		public static final int PullToRefresh_ptrAdapterViewBackground = 16;
		public static final int PullToRefresh_ptrDrawableTop = 17;
		public static final int PullToRefresh_ptrDrawableBottom = 18;
		public static final int[] RoundImageView = {
			0x7f010049, 0x7f01004a
		};
		public static final int RoundImageView_borderRadius = 0;
		public static final int RoundImageView_type = 1;
		public static final int[] RoundImageViewByXfermode = {
			0x7f010049, 0x7f01004a
		};
		public static final int RoundImageViewByXfermode_borderRadius = 0;
		public static final int RoundImageViewByXfermode_type = 1;
		public static final int[] RoundedImageView = {
			0x0101011d, 0x7f010016, 0x7f010017, 0x7f010018,
			0x7f010019, 0x7f01001a
		};
		public static final int RoundedImageView_android_scaleType = 0;
		public static final int RoundedImageView_corner_radius = 1;
		public static final int RoundedImageView_border_width = 2;
		public static final int RoundedImageView_border_color = 3;
		public static final int RoundedImageView_mutate_background = 4;
		public static final int RoundedImageView_oval = 5;
		public static final int[] ShaderImageView = {
			0x7f01001d, 0x7f01001e, 0x7f01001f, 0x7f010020,
			0x7f010021, 0x7f010022, 0x7f010023, 0x7f010024,
			0x7f010025
		};
		public static final int ShaderImageView_siSquare = 0;
		public static final int ShaderImageView_siBorderColor = 1;
		public static final int ShaderImageView_siBorderWidth = 2;
		public static final int ShaderImageView_siBorderAlpha = 3;
		public static final int ShaderImageView_siForeground = 4;
		public static final int ShaderImageView_siRadius = 5;
		public static final int ShaderImageView_siTriangleHeight = 6;
		public static final int ShaderImageView_siShape = 7;
		public static final int ShaderImageView_siStrokeMiter = 8;
		public static final int[] SingleTouchView = {
			0x7f010040, 0x7f010041, 0x7f010042, 0x7f010043,
			0x7f010044, 0x7f010045, 0x7f010046, 0x7f010047,
			0x7f010048
		};
		public static final int SingleTouchView_src = 0;
		public static final int SingleTouchView_editable = 1;
		public static final int SingleTouchView_frameColor = 2;
		public static final int SingleTouchView_frameWidth = 3;
		public static final int SingleTouchView_framePadding = 4;
		public static final int SingleTouchView_degree = 5;
		public static final int SingleTouchView_scale = 6;
		public static final int SingleTouchView_controlDrawable = 7;
		public static final int SingleTouchView_controlLocation = 8;
		public static final int[] StaggeredGridView = {
			0x7f01004b, 0x7f01004c, 0x7f01004d, 0x7f01004e,
			0x7f01004f, 0x7f010050, 0x7f010051, 0x7f010052
		};
		public static final int StaggeredGridView_column_count = 0;
		public static final int StaggeredGridView_column_count_portrait = 1;
		public static final int StaggeredGridView_column_count_landscape = 2;
		public static final int StaggeredGridView_item_margin = 3;
		public static final int StaggeredGridView_grid_paddingLeft = 4;
		public static final int StaggeredGridView_grid_paddingRight = 5;
		public static final int StaggeredGridView_grid_paddingTop = 6;
		public static final int StaggeredGridView_grid_paddingBottom = 7;
		public static final int[] SwipeListView = {
			0x7f010053, 0x7f010054, 0x7f010055, 0x7f010056,
			0x7f010057, 0x7f010058, 0x7f010059, 0x7f01005a,
			0x7f01005b, 0x7f01005c, 0x7f01005d, 0x7f01005e
		};
		public static final int SwipeListView_swipeOpenOnLongPress = 0;
		public static final int SwipeListView_swipeAnimationTime = 1;
		public static final int SwipeListView_swipeOffsetLeft = 2;
		public static final int SwipeListView_swipeOffsetRight = 3;
		public static final int SwipeListView_swipeCloseAllItemsWhenMoveList = 4;
		public static final int SwipeListView_swipeFrontView = 5;
		public static final int SwipeListView_swipeBackView = 6;
		public static final int SwipeListView_swipeMode = 7;
		public static final int SwipeListView_swipeActionLeft = 8;
		public static final int SwipeListView_swipeActionRight = 9;
		public static final int SwipeListView_swipeDrawableChecked = 10;
		public static final int SwipeListView_swipeDrawableUnchecked = 11;
		public static final int[] TopBar = {
			0x7f010034, 0x7f010035, 0x7f010036, 0x7f010037,
			0x7f010038, 0x7f010039, 0x7f01003a, 0x7f01003b,
			0x7f01003c, 0x7f01003d, 0x7f01003e, 0x7f01003f
		};
		public static final int TopBar_left_background = 0;
		public static final int TopBar_left_paddingLeft = 1;
		public static final int TopBar_left_paddingRight = 2;
		public static final int TopBar_title_text = 3;
		public static final int TopBar_title_textSize = 4;
		public static final int TopBar_title_textColor = 5;
		public static final int TopBar_right_background = 6;
		public static final int TopBar_right_paddingLeft = 7;
		public static final int TopBar_right_paddingRight = 8;
		public static final int TopBar_right_text = 9;
		public static final int TopBar_right_textSize = 10;
		public static final int TopBar_right_textColor = 11;
		public static final int[] reFreshScroll = {
			0x7f010013, 0x7f010014, 0x7f010015
		};
		public static final int reFreshScroll_title_layout = 0;
		public static final int reFreshScroll_show_layout = 1;
		public static final int reFreshScroll_hide_layout = 2;
	}
	public static final class xml {
		public static final int appwidget_4x1 = 0x7f050000;
		public static final int appwidget_4x2 = 0x7f050001;
		public static final int appwidget_5x1 = 0x7f050002;
		public static final int appwidget_5x2 = 0x7f050003;
		public static final int asp_city_choose_press_selector = 0x7f050004;
		public static final int asp_iab_back_click_selector = 0x7f050005;
		public static final int asp_iab_more_click_selector = 0x7f050006;
		public static final int asp_list_provinces_click_selector = 0x7f050007;
		public static final int asp_no_net_refresh_click_selector = 0x7f050008;
		public static final int asp_progressbar_mini = 0x7f050009;
		public static final int asp_selector_btn_bg_plugins = 0x7f05000a;
		public static final int asp_svc_icon_press_selector = 0x7f05000b;
	}
}
