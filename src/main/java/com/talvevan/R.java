package com.talvevan;

public final class R {
    public static final class color {
        public static final int base_start_color_default=0x7f050001;
        public static final int base_end_color_default=0x7f050002;
        public static final int base_start_color_pressed=0x7f050003;
        public static final int base_end_color_pressed=0x7f050004;
        public static final int text_color_default=0x7f050005;
        public static final int text_color_pressed=0x7f050006;
        public static final int rounded_container_border=0x7f050000;
        public static final int category_title_normal_background=0x7f050009;
        public static final int red=0x7f050008;
        public static final int white=0x7f050007;
        public static final int TextColor=0x7f05000a;
        public static final int bgColor=0x7f05000b;
        public static final int contents_text=0x7f05000c;
        public static final int encode_view=0x7f05000d;
        public static final int help_button_view=0x7f05000e;
        public static final int help_view=0x7f05000f;
        public static final int possible_result_points=0x7f050010;
        public static final int result_image_border=0x7f050011;
        public static final int result_minor_text=0x7f050012;
        public static final int result_points=0x7f050013;
        public static final int result_text=0x7f050014;
        public static final int result_view=0x7f050015;
        public static final int sbc_header_text=0x7f050016;
        public static final int sbc_header_view=0x7f050017;
        public static final int sbc_list_item=0x7f050018;
        public static final int sbc_layout_view=0x7f050019;
        public static final int sbc_page_number_text=0x7f05001a;
        public static final int sbc_snippet_text=0x7f05001b;
        public static final int share_text=0x7f05001c;
        public static final int share_view=0x7f05001d;
        public static final int status_view=0x7f05001e;
        public static final int status_text=0x7f05001f;
        public static final int transparent=0x7f050020;
        public static final int viewfinder_frame=0x7f050021;
        public static final int viewfinder_laser=0x7f050022;
        public static final int viewfinder_mask=0x7f050023;
        public static final int main_bg=0x7f050024;
        public static final int grey=0x7f050025;
        public static final int lightgrey=0x7f050026;
        public static final int blue1=0x7f050027;
        public static final int green1=0x7f050028;
        public static final int wcity_normal_bg=0x7f050029;
        public static final int yellow=0x7f05002a;
    }
    public static final class drawable {
        public static final int icon = 0x7f02007a;
        public static final int icon_ok = 0x7f0200b4;
        public static final int layout_bg = 0x7f0200e1;
        public static final int main_background = 0x7f0201b6;
        public static final int newslist_item_background = 0x7f0201b7;
        public static final int wheel_bg = 0x7f0201ad;
        public static final int wheel_val = 0x7f0201ae;
    }
    public static final class id {
        public static final int yearwheel = 0x7f0901bd;
        public static final int monthwheel = 0x7f0901be;
        public static final int daywheel = 0x7f0901bf;
        public static final int hourwheel = 0x7f0901c0;
        public static final int minutewheel = 0x7f0901c1;
        public static final int secondwheel = 0x7f0901c2;
        public static final int pick_bt = 0x7f090112;
        public static final int time_tv = 0x7f090111;
    }
    public static final class layout {
        public static final int main = 0x7f03002a;
        public static final int on_touch_time = 0x7f030033;
        public static final int time_picker = 0x7f030055;
    }
    public static final class string {
        public static final int hello = 0x7f060000;
        public static final int app_name = 0x7f060001;
    }
    public static final class style {
        public static final int translucent = 0x7f070000;
    }
}
