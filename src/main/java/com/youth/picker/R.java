package com.youth.picker;

public final class R {
	public static final class anim {
		public static final int slide_in_from_bottom = 0x7f010010;
		public static final int slide_out_to_bottom = 0x7f010011;
	}
	public static final class color {
		public static final int picker_border_color = 0x7f0600b3;
		public static final int picker_select_text_color = 0x7f0600b4;
		public static final int picker_text_color = 0x7f0600b5;
		public static final int picker_title_text_color = 0x7f0600b6;
	}
	public static final class drawable {
		public static final int picker_close = 0x7f08011f;
		public static final int tab_indicator = 0x7f080147;
		public static final int tab_indicator_selector = 0x7f080148;
		public static final int text_selecter = 0x7f080149;
		public static final int white_background = 0x7f080161;
	}
	public static final class id {
		public static final int data_text = 0x7f0900cc;
		public static final int empty_data_hints = 0x7f0900e6;
		public static final int groupSelect = 0x7f090140;
		public static final int mTextFirst = 0x7f0901e3;
		public static final int mTextFourth = 0x7f0901e4;
		public static final int mTextSecond = 0x7f0901e5;
		public static final int mTextThird = 0x7f0901e6;
		public static final int pickerConfirm = 0x7f09025f;
		public static final int pickerList = 0x7f090260;
		public static final int pickerTitleName = 0x7f090261;
		public static final int picker_list_empty_data = 0x7f090262;
	}
	public static final class layout {
		public static final int data_textview = 0x7f0c0086;
		public static final int picker_view = 0x7f0c0103;
	}
	public static final class string {
		public static final int text_no_song = 0x7f0e00ad;
	}
	public static final class style {
		public static final int AnimBottom = 0x7f0f0003;
	}
}
