package com.zenretix.likeStudy;

/**
 * Nested resource classes for colors, attributes, arrays and animations.
 */
public final class R {

    public static final class color {
        public static final int background_gray=0x7f090000;
        public static final int black=0x7f090001;
        public static final int blue=0x7f090002;
        public static final int blue_btn_bg_color=0x7f090003;
        public static final int blue_btn_bg_pressed_color=0x7f090004;
        public static final int btn_pressed=0x7f090005;
        public static final int button_text_color=0x7f090006;
        public static final int divider=0x7f090007;
        public static final int edit_text=0x7f090008;
        public static final int error_stroke_color=0x7f090009;
        public static final int float_transparent=0x7f09000a;
        public static final int gray_btn_bg_color=0x7f09000b;
        public static final int gray_btn_bg_pressed_color=0x7f09000c;
        public static final int grow_bg=0x7f09000d;
        public static final int login_bg=0x7f09000e;
        public static final int main_color=0x7f09000f;
        public static final int material_blue_grey_80=0x7f090010;
        public static final int material_blue_grey_90=0x7f090011;
        public static final int material_blue_grey_95=0x7f090012;
        public static final int material_deep_teal_20=0x7f090013;
        public static final int material_deep_teal_50=0x7f090014;
        public static final int photo_des_bg=0x7f090015;
        public static final int red=0x7f090016;
        public static final int red_btn_bg_color=0x7f090017;
        public static final int red_btn_bg_pressed_color=0x7f090018;
        public static final int success_stroke_color=0x7f090019;
        public static final int sweet_dialog_bg_color=0x7f09001a;
        public static final int text_color=0x7f09001b;
        public static final int title_bg=0x7f09001c;
        public static final int trans_success_stroke_color=0x7f09001d;
        public static final int umeng_socialize_color_group=0x7f09001e;
        public static final int umeng_socialize_comments_bg=0x7f09001f;
        public static final int umeng_socialize_divider=0x7f090020;
        public static final int umeng_socialize_edit_bg=0x7f090021;
        public static final int umeng_socialize_grid_divider_line=0x7f090022;
        public static final int umeng_socialize_list_item_bgcolor=0x7f090023;
        public static final int umeng_socialize_list_item_textcolor=0x7f090024;
        public static final int umeng_socialize_text_friends_list=0x7f090025;
        public static final int umeng_socialize_text_share_content=0x7f090026;
        public static final int umeng_socialize_text_time=0x7f090027;
        public static final int umeng_socialize_text_title=0x7f090028;
        public static final int umeng_socialize_text_ucenter=0x7f090029;
        public static final int umeng_socialize_ucenter_bg=0x7f09002a;
        public static final int warning_stroke_color=0x7f09002b;
        public static final int white=0x7f09002c;
        public static final int zxing_contents_text=0x7f09002d;
        public static final int zxing_encode_view=0x7f09002e;
        public static final int zxing_help_button_view=0x7f09002f;
        public static final int zxing_help_view=0x7f090030;
        public static final int zxing_possible_result_points=0x7f090031;
        public static final int zxing_result_image_border=0x7f090032;
        public static final int zxing_result_minor_text=0x7f090033;
        public static final int zxing_result_points=0x7f090034;
        public static final int zxing_result_text=0x7f090035;
        public static final int zxing_result_view=0x7f090036;
        public static final int zxing_sbc_header_text=0x7f090037;
        public static final int zxing_sbc_header_view=0x7f090038;
        public static final int zxing_sbc_layout_view=0x7f090039;
        public static final int zxing_sbc_list_item=0x7f09003a;
        public static final int zxing_sbc_page_number_text=0x7f09003b;
        public static final int zxing_sbc_snippet_text=0x7f09003c;
        public static final int zxing_share_text=0x7f09003d;
        public static final int zxing_share_view=0x7f09003e;
        public static final int zxing_status_text=0x7f09003f;
        public static final int zxing_status_view=0x7f090040;
        public static final int zxing_transparent=0x7f090041;
        public static final int zxing_viewfinder_frame=0x7f090042;
        public static final int zxing_viewfinder_laser=0x7f090043;
        public static final int zxing_viewfinder_mask=0x7f090044;
    }

    public static final class attr {
        public static final int border_inside_color=0x7f010023;
        public static final int border_outside_color=0x7f010024;
        public static final int border_thickness=0x7f010022;
        public static final int fromDeg=0x7f01001e;
        public static final int matProg_barColor=0x7f010001;
        public static final int matProg_barSpinCycleTime=0x7f010005;
        public static final int matProg_barWidth=0x7f010008;
        public static final int matProg_circleRadius=0x7f010006;
        public static final int matProg_fillRadius=0x7f010007;
        public static final int matProg_linearProgress=0x7f010009;
        public static final int matProg_progressIndeterminate=0x7f010000;
        public static final int matProg_rimColor=0x7f010002;
        public static final int matProg_rimWidth=0x7f010003;
        public static final int matProg_spinSpeed=0x7f010004;
        public static final int pivotX=0x7f010020;
        public static final int pivotY=0x7f010021;
        public static final int ptrAdapterViewBackground=0x7f01001a;
        public static final int ptrAnimationStyle=0x7f010016;
        public static final int ptrDrawable=0x7f010010;
        public static final int ptrDrawableBottom=0x7f01001c;
        public static final int ptrDrawableEnd=0x7f010012;
        public static final int ptrDrawableStart=0x7f010011;
        public static final int ptrDrawableTop=0x7f01001b;
        public static final int ptrHeaderBackground=0x7f01000b;
        public static final int ptrHeaderSubTextColor=0x7f01000d;
        public static final int ptrHeaderTextAppearance=0x7f010014;
        public static final int ptrHeaderTextColor=0x7f01000c;
        public static final int ptrListViewExtrasEnabled=0x7f010018;
        public static final int ptrMode=0x7f01000e;
        public static final int ptrOverScroll=0x7f010013;
        public static final int ptrRefreshableViewBackground=0x7f01000a;
        public static final int ptrRotateDrawableWhilePulling=0x7f010019;
        public static final int ptrScrollingWhileRefreshingEnabled=0x7f010017;
        public static final int ptrShowIndicator=0x7f01000f;
        public static final int ptrSubHeaderTextAppearance=0x7f010015;
        public static final int rollType=0x7f01001d;
        public static final int toDeg=0x7f01001f;
    }

    public static final class array {
        public static final int date=0x7f080000;
        public static final int grade=0x7f080001;
    }

    public static final class anim {
        public static final int anim_alpha_max_to_zero=0x7f040000;
        public static final int anim_alpha_zero_to_max=0x7f040001;
        public static final int anim_bottom2top_in=0x7f040002;
        public static final int anim_left2right_in=0x7f040003;
        public static final int anim_left2right_out=0x7f040004;
        public static final int anim_right2left_in=0x7f040005;
        public static final int anim_right2left_out=0x7f040006;
        public static final int anim_top2bottom_out=0x7f040007;
        public static final int anim_welcome=0x7f040008;
        public static final int error_frame_in=0x7f040009;
        public static final int error_x_in=0x7f04000a;
        public static final int leave_to_right_top=0x7f04000b;
        public static final int listview_down2up=0x7f04000c;
        public static final int listview_up2down=0x7f04000d;
        public static final int modal_in=0x7f04000e;
        public static final int modal_out=0x7f04000f;
        public static final int ptz_otherset_anim=0x7f040010;
        public static final int ptz_otherset_anim_dismiss=0x7f040011;
        public static final int ptz_otherset_anim_show=0x7f040012;
        public static final int ptz_top_anim_dismiss=0x7f040013;
        public static final int ptz_top_anim_show=0x7f040014;
        public static final int push_bottom_in=0x7f040015;
        public static final int push_bottom_out=0x7f040016;
        public static final int scale_enter_from_right_top=0x7f040017;
        public static final int slide_in_from_bottom=0x7f040018;
        public static final int slide_in_from_top=0x7f040019;
        public static final int slide_out_to_bottom=0x7f04001a;
        public static final int slide_out_to_top=0x7f04001b;
        public static final int success_bow_roate=0x7f04001c;
        public static final int success_mask_layout=0x7f04001d;
        public static final int umeng_socialize_fade_in=0x7f04001e;
        public static final int umeng_socialize_fade_out=0x7f04001f;
        public static final int umeng_socialize_shareboard_animation_in=0x7f040020;
        public static final int umeng_socialize_shareboard_animation_out=0x7f040021;
        public static final int umeng_socialize_slide_in_from_bottom=0x7f040022;
        public static final int umeng_socialize_slide_out_from_bottom=0x7f040023;
    }
}
