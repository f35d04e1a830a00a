package com.bradero.lib;

public final class R {
    private R() {}

    public static final class string {
        private string() {}

        public static final int app_name = 0x7f120020;

        public static final int error_message_bad_url = 0x7f12005b;
        public static final int error_message_file_not_found = 0x7f12005c;
        public static final int error_message_general = 0x7f12005d;
        public static final int progress_dialog_message_prefix_connecting = 0x7f1200f6;
        public static final int progress_dialog_message_prefix_downloading = 0x7f1200f7;
        public static final int progress_dialog_title_connecting = 0x7f1200f8;
        public static final int progress_dialog_title_downloading = 0x7f1200f9;
        public static final int store_id = 0x7f120109;
        public static final int text_are_you_sure = 0x7f12010a;
        public static final int text_cancel = 0x7f12010b;
        public static final int text_canceled = 0x7f12010c;
        public static final int text_error = 0x7f12010d;
        public static final int text_no = 0x7f12010e;
        public static final int text_quit = 0x7f120113;
        public static final int text_yes = 0x7f120115;
        public static final int user_message_download_canceled = 0x7f120116;

        public static final int text_no_connection = 0x7f12010f;
        public static final int text_no_wifi = 0x7f120110;
        public static final int text_not_enough_space = 0x7f120111;
        public static final int text_not_mounted = 0x7f120112;
        public static final int text_retry = 0x7f120114;

        public static final int user_message_download_complete = 0x7f120117;
    }

}
