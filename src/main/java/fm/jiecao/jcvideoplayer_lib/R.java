package fm.jiecao.jcvideoplayer_lib;

public final class R {
    public static final class color {
    	public static final int biz_audio_progress_bg = 0x7f060025;
    	public static final int biz_audio_progress_first = 0x7f060026;
    	public static final int biz_audio_progress_second = 0x7f060027;
    	public static final int black_a10_color = 0x7f060028;
    	public static final int default_bg = 0x7f060061;
    	public static final int white_fafaf8 = 0x7f0600da;
    }
    public static final class dimen {
    	public static final int activity_vertical_margin = 0x7f07004c;
        public static final int media_controller_view_height=0x7f0700fa ;
    }
    public static final class drawable {
        public static final int biz_video_expand = 0x7f08005e;
        public static final int click_video_pause_selector = 0x7f080087;
        public static final int click_video_play_selector = 0x7f080088;
        public static final int enlarge_video = 0x7f0800d0;
        public static final int ic_back_white = 0x7f0800e9;
        public static final int new_pause_video = 0x7f080103;
        public static final int new_pause_video_press = 0x7f080104;
        public static final int new_play_video = 0x7f080105;
        public static final int new_play_video_press = 0x7f080106;
        public static final int seek_progress = 0x7f080129;
        public static final int seek_thumb = 0x7f08012a;
        public static final int seek_thumb_normal = 0x7f08012b;
        public static final int seek_thumb_press = 0x7f08012c;
        public static final int shrink_video = 0x7f080146;
        public static final int title_gradient_bg = 0x7f08014c;
        public static final int video_loading = 0x7f080157;
        public static final int video_loading_icon = 0x7f080158;
        public static final int video_progress = 0x7f080159;
    }
    public static final class id {
        public static final int back=0x7f090047;
        public static final int bottom_control=0x7f09005f;
        public static final int bottom_progressbar=0x7f090061;
        public static final int cover=0x7f0900c1;
        public static final int current=0x7f0900c2;
        public static final int fullscreen=0x7f090128;
        public static final int jcvideoplayer=0x7f0901c1;
        public static final int loading=0x7f0901dd;
        public static final int parentview=0x7f09024c;
        public static final int progress=0x7f090282;
        public static final int re_content=0x7f09028c;
        public static final int start=0x7f090302;
        public static final int surfaceView=0x7f09030e;
        public static final int thumb=0x7f090327;
        public static final int title=0x7f090330;
        public static final int title_container=0x7f090334;
        public static final int total=0x7f090343;
    }
    public static final class layout {
        public static final int activity_fullscreen=0x7f0c0035;
        public static final int video_control_view=0x7f0c0125;
    }
    public static final class string {
        public static final int app_name=0x7f0e002f;
    }
}
