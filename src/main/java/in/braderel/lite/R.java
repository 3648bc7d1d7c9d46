package in.braderel.lite;

public final class R {
    private R() {}

    public static final class color {
        public static final int colorAccent = 2131099698;
        public static final int colorPrimary = 2131099699;
        public static final int colorPrimaryDark = 2131099700;
        public static final int ic_launcher_background = 2131099765;

        private color() {}
    }

    public static final class drawable {
        public static final int ic_launcher_background = 2131230892;
        public static final int ic_launcher_foreground = 2131230893;
        public static final int ic_notification = 2131230901;

        private drawable() {}
    }

    public static final class id {
        public static final int chaloTest = 2131296379;
        public static final int edtUrl = 2131296458;
        public static final int main_screen_boot_btn = 2131296603;
        public static final int main_screen_open_btn = 2131296604;
        public static final int main_screen_shut_down_btn = 2131296605;
        public static final int nearbyApi = 2131296676;
        public static final int vogoStationList = 2131296891;

        private id() {}
    }

    public static final class layout {
        public static final int activity_base = 2131492892;
        public static final int activity_main = 2131492895;

        private layout() {}
    }

    public static final class mipmap {
        public static final int ic_launcher = 2131623936;
        public static final int ic_launcher_foreground = 2131623937;
        public static final int ic_launcher_round = 2131623938;

        private mipmap() {}
    }

    public static final class string {
        public static final int app_name = 2131820572;
        public static final int com_google_firebase_crashlytics_mapping_file_id = 2131820594;
        public static final int default_web_client_id = 2131820619;
        public static final int firebase_database_url = 2131820635;
        public static final int gcm_defaultSenderId = 2131820636;
        public static final int google_api_key = 2131820641;
        public static final int google_app_id = 2131820642;
        public static final int google_crash_reporting_api_key = 2131820643;
        public static final int google_storage_bucket = 2131820644;
        public static final int project_id = 2131820773;

        private string() {}
    }

    public static final class style {
        public static final int AppTheme = 2131886087;

        private style() {}
    }
}
