package com.welnotra.app;

public final class R {
  private R() {}

  public static final class color {
    public static final int black = 0x7f050021;
    public static final int colorAccent = 0x7f050033;
    public static final int grey = 0x7f050080;
    public static final int purple_200 = 0x7f0500e3;
    public static final int purple_500 = 0x7f0500e4;
    public static final int purple_700 = 0x7f0500e5;
    public static final int red = 0x7f0500e7;
    public static final int teal_200 = 0x7f050104;
    public static final int teal_700 = 0x7f050105;
    public static final int white = 0x7f05010a;

    private color() {}
  }

  public static final class drawable {
    public static final int arrow_left = 0x7f07005d;
    public static final int arrow_right = 0x7f07005e;
    public static final int blank_img = 0x7f070061;
    public static final int btn_video_full = 0x7f07006a;
    public static final int btn_video_jump = 0x7f07006b;
    public static final int btn_video_pause = 0x7f07006c;
    public static final int btn_video_play = 0x7f07006d;
    public static final int btn_video_rewind = 0x7f07006e;
    public static final int ic_launcher_background = 0x7f0700ca;
    public static final int ic_launcher_foreground = 0x7f0700cb;
    public static final int ic_room_close_white = 0x7f0700d0;
    public static final int ic_top_share_white = 0x7f0700d1;
    public static final int logo_intro_top_welnotra = 0x7f0700d2;
    public static final int logo_welnotra = 0x7f0700d3;
    public static final int progress_circle = 0x7f0700fd;
    public static final int progress_circle2 = 0x7f0700fe;
    public static final int pushicon_welnotra = 0x7f0700ff;
    public static final int radiusacceptbtn = 0x7f070100;
    public static final int radiusrejectbtn = 0x7f070101;
    public static final int vava_new_logo = 0x7f070105;
    public static final int vod_audio_wave = 0x7f070106;

    private drawable() {}
  }

  public static final class id {
    public static final int allowBtn = 0x7f08004c;
    public static final int btn_exit = 0x7f080064;
    public static final int btn_full = 0x7f080065;
    public static final int btn_share = 0x7f080066;
    public static final int container = 0x7f08008b;
    public static final int des = 0x7f08009d;
    public static final int display_none = 0x7f0800ab;
    public static final int duration_layout = 0x7f0800b3;
    public static final int icon = 0x7f0800f7;
    public static final int inapp_webview = 0x7f0800fe;
    public static final int intro = 0x7f080101;
    public static final int intro_logo = 0x7f080102;
    public static final int intro_text = 0x7f080103;
    public static final int layout = 0x7f08010e;
    public static final int layout_progress = 0x7f08010f;
    public static final int noti_progressBar = 0x7f080156;
    public static final int noti_progressBar2 = 0x7f080157;
    public static final int noti_textview = 0x7f080158;
    public static final int player_view = 0x7f08016f;
    public static final int rejectBtn = 0x7f080178;
    public static final int text = 0x7f0801c9;
    public static final int textView1 = 0x7f0801d0;
    public static final int time_bar = 0x7f0801dc;
    public static final int title = 0x7f0801dd;
    public static final int userImage = 0x7f0801f2;
    public static final int view_webview = 0x7f0801f9;
    public static final int vod_webview = 0x7f0801fc;
    public static final int webview_layout = 0x7f0801fd;

    private id() {}
  }

  public static final class layout {
    public static final int activity_custom_vod_control = 0x7f0b001c;
    public static final int activity_inapp = 0x7f0b001d;
    public static final int activity_intro_welnotra = 0x7f0b001e;
    public static final int activity_vod_main = 0x7f0b001f;
    public static final int activity_webview = 0x7f0b0020;
    public static final int custom_push = 0x7f0b0029;
    public static final int custom_small_push = 0x7f0b002a;
    public static final int login_loading = 0x7f0b0040;

    private layout() {}
  }

  public static final class mipmap {
    public static final int ic_launcher_background = 0x7f0c0000;
    public static final int ic_launcher_foreground = 0x7f0c0001;
    public static final int ic_launcher_round_welnotra = 0x7f0c0002;
    public static final int ic_launcher_welnotra = 0x7f0c0003;

    private mipmap() {}
  }

  public static final class raw {
    public static final int e10_50v = 0x7f0e0000;
    public static final int e11_50v = 0x7f0e0001;
    public static final int e12_50v = 0x7f0e0002;
    public static final int e13_70v = 0x7f0e0003;
    public static final int e14_70v = 0x7f0e0004;
    public static final int e15_70v = 0x7f0e0005;
    public static final int e16_70v = 0x7f0e0006;
    public static final int e17_100v = 0x7f0e0007;
    public static final int e18_100v = 0x7f0e0008;
    public static final int e19_100v = 0x7f0e0009;
    public static final int e1_10v = 0x7f0e000a;
    public static final int e20_100v = 0x7f0e000b;
    public static final int e21_150v = 0x7f0e000c;
    public static final int e22_150v = 0x7f0e000d;
    public static final int e23_150v = 0x7f0e000e;
    public static final int e24_150v = 0x7f0e000f;
    public static final int e25_200v = 0x7f0e0010;
    public static final int e26_200v = 0x7f0e0011;
    public static final int e27_200v = 0x7f0e0012;
    public static final int e28_200v = 0x7f0e0013;
    public static final int e29_300v = 0x7f0e0014;
    public static final int e2_10v = 0x7f0e0015;
    public static final int e30_300v = 0x7f0e0016;
    public static final int e31_300v = 0x7f0e0017;
    public static final int e32_300v = 0x7f0e0018;
    public static final int e33_500v = 0x7f0e0019;
    public static final int e34_500v = 0x7f0e001a;
    public static final int e35_500v = 0x7f0e001b;
    public static final int e36_500v = 0x7f0e001c;
    public static final int e37_800v = 0x7f0e001d;
    public static final int e38_800v = 0x7f0e001e;
    public static final int e39_1000v = 0x7f0e001f;
    public static final int e3_10v = 0x7f0e0020;
    public static final int e40 = 0x7f0e0021;
    public static final int e4_10v = 0x7f0e0022;
    public static final int e5_30v = 0x7f0e0023;
    public static final int e6_30v = 0x7f0e0024;
    public static final int e7_30v = 0x7f0e0025;
    public static final int e8_30v = 0x7f0e0026;
    public static final int e9_50v = 0x7f0e0027;
    public static final int ic_top_talk_follow_off = 0x7f0e0028;
    public static final int ic_top_talk_gift_off = 0x7f0e0029;
    public static final int invite_sound = 0x7f0e002a;
    public static final int inviteuserstatus = 0x7f0e002b;
    public static final int live_on = 0x7f0e002c;
    public static final int loading_black_infinity = 0x7f0e002d;
    public static final int loading_black_infinity_gray = 0x7f0e002e;
    public static final int loading_new_infinity = 0x7f0e002f;
    public static final int mosquitto_org = 0x7f0e0030;
    public static final int option_gift = 0x7f0e0031;
    public static final int option_hart = 0x7f0e0032;
    public static final int push_sound = 0x7f0e0033;

    private raw() {}
  }

  public static final class string {
    public static final int app_name = 0x7f0f001b;
    public static final int com_crashlytics_android_build_id = 0x7f0f0024;
    public static final int default_notification_channel_id = 0x7f0f004e;
    public static final int default_web_client_id = 0x7f0f004f;
    public static final int facebook_app_id = 0x7f0f007c;
    public static final int facebook_client_token = 0x7f0f007d;
    public static final int fb_login_protocol_scheme = 0x7f0f007e;
    public static final int firebase_database_url = 0x7f0f0080;
    public static final int gcm_defaultSenderId = 0x7f0f0081;
    public static final int google_api_key = 0x7f0f0082;
    public static final int google_app_id = 0x7f0f0083;
    public static final int google_crash_reporting_api_key = 0x7f0f0084;
    public static final int google_storage_bucket = 0x7f0f0085;
    public static final int project_id = 0x7f0f00c8;

    private string() {}
  }

  public static final class style {
    public static final int ActionBarTextColor = 0x7f100000;
    public static final int AppTheme = 0x7f100009;
    public static final int AppTheme_MainTheme = 0x7f10000a;
    public static final int AppTheme_WindowTransition = 0x7f10000b;
    public static final int CircularDeterminateProgressBar = 0x7f1000e9;
    public static final int CircularDeterminateProgressBar2 = 0x7f1000ea;
    public static final int MyActionBar = 0x7f10010c;

    private style() {}
  }

  public static final class xml {
    public static final int backup_rules = 0x7f120000;
    public static final int data_extraction_rules = 0x7f120001;
    public static final int provider_paths = 0x7f120002;

    private xml() {}
  }
}
