package io.github.ixveren.jiarenxia.guardian;

public final class R {

    private R() {}

    public static final class drawable {

        private drawable() {}

        public static int ic_stat_guardian = 0x7f040008;
    }

    public static final class color {

        private color() {}

        public static int guardian_window_bg = 0x7f020004;
    }

    public static final class style {

        private style() {}

        public static int Theme_JiaRenXia_Guardian = 0x7f0a000a;
    }

    public static final class string {

        private string() {}

        public static int app_name = 0x7f090004;
        public static int nav_setup = 0x7f090077;
        public static int nav_settings = 0x7f090076;
        public static int nav_log = 0x7f090075;
        public static int optional_label = 0x7f090080;
        public static int btn_save = 0x7f090009;
        public static int saved_ok = 0x7f09009b;
        public static int go_open = 0x7f090022;
        public static int btn_alert_now = 0x7f090005;
        public static int btn_im_ok = 0x7f090007;
        public static int btn_refresh = 0x7f090008;
        public static int btn_back = 0x7f090006;
        public static int btn_start_guard = 0x7f09000a;
        public static int btn_stop_guard = 0x7f09000b;
        public static int countdown_confirm = 0x7f09001a;
        public static int countdown_deadline = 0x7f09001b;
        public static int alerted_msg = 0x7f090000;
        public static int last_activity = 0x7f090025;
        public static int last_activity_none = 0x7f090026;
        public static int next_sms_at = 0x7f090079;
        public static int setup_title = 0x7f0900a6;
        public static int settings_title = 0x7f0900a5;
        public static int log_title = 0x7f090028;
        public static int settings_number = 0x7f0900a1;
        public static int settings_daily_time = 0x7f09009f;
        public static int settings_threshold = 0x7f0900a4;
        public static int settings_daily_sms = 0x7f09009e;
        public static int settings_confirm = 0x7f09009d;
        public static int settings_invalid = 0x7f0900a0;
        public static int perm_usage_stats = 0x7f090095;
        public static int perm_usage_stats_desc = 0x7f090096;
        public static int perm_phone_state = 0x7f09008f;
        public static int perm_phone_state_desc = 0x7f090090;
        public static int perm_call_phone = 0x7f090085;
        public static int perm_call_phone_desc = 0x7f090086;
        public static int perm_send_sms = 0x7f090091;
        public static int perm_send_sms_desc = 0x7f090092;
        public static int perm_call_log = 0x7f090083;
        public static int perm_call_log_desc = 0x7f090084;
        public static int perm_notifications = 0x7f09008d;
        public static int perm_notifications_desc = 0x7f09008e;
        public static int manual_dial_always = 0x7f09006f;
        public static int manual_dial_always_desc = 0x7f090070;
        public static int manual_autostart = 0x7f09006b;
        public static int manual_autostart_desc = 0x7f09006c;
        public static int manual_battery = 0x7f09006d;
        public static int manual_battery_desc = 0x7f09006e;
        public static int perm_fullscreen = 0x7f090089;
        public static int perm_fullscreen_desc = 0x7f09008a;
        public static int perm_battery = 0x7f090081;
        public static int perm_battery_desc = 0x7f090082;
        public static int manual_lockscreen_notify = 0x7f090071;
        public static int manual_lockscreen_notify_desc = 0x7f090072;
        public static int perm_unused_restrictions = 0x7f090093;
        public static int perm_unused_restrictions_desc = 0x7f090094;
        public static int manual_recents_lock = 0x7f090073;
        public static int manual_recents_lock_desc = 0x7f090074;
        public static int oem_title = 0x7f09007f;
        public static int oem_autostart = 0x7f09007c;
        public static int oem_battery = 0x7f09007d;
        public static int oem_hint = 0x7f09007e;
        public static int oem_app_details = 0x7f09007b;
        public static int perm_miui_bg_popup = 0x7f09008b;
        public static int perm_miui_bg_popup_desc = 0x7f09008c;
        public static int perm_exact_alarm = 0x7f090087;
        public static int perm_exact_alarm_desc = 0x7f090088;
        public static int log_empty = 0x7f090027;
        public static int status_monitoring = 0x7f0900af;
        public static int status_confirming = 0x7f0900ad;
        public static int status_alerted = 0x7f0900ab;
        public static int status_disabled = 0x7f0900ae;
        public static int confirm_notif_title = 0x7f090019;
        public static int confirm_notif_text = 0x7f090018;
        public static int channel_confirm = 0x7f090013;
        public static int channel_status = 0x7f090015;
        public static int channel_result = 0x7f090014;
        public static int drill_notif_title = 0x7f090020;
        public static int drill_notif_text = 0x7f09001f;
        public static int drill_btn_stop = 0x7f09001e;
        public static int prealarm_title = 0x7f090097;
        public static int prealarm_will_call = 0x7f090098;
        public static int settings_test_mode = 0x7f0900a2;
        public static int settings_test_mode_desc = 0x7f0900a3;
        public static int test_mode_banner = 0x7f0900b5;
        public static int test_tools = 0x7f0900b7;
        public static int test_force_deadline = 0x7f0900b4;
        public static int test_send_sms = 0x7f0900b6;
        public static int test_call = 0x7f0900b3;
    }
}
