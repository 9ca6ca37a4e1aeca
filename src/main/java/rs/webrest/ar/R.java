package rs.webrest.ar;

public final class R {
    private R() {}

    public static final class drawable {
        public static int bg_dialog = 2131230844;
        public static int icon = 2131230933;
        public static int launch_background = 2131230959;

        private drawable() {}
    }

    public static final class id {
        public static int closeButton = 2131296406;
        public static int tvMessage = 2131296898;
        public static int tvTitle = 2131296899;

        private id() {}
    }

    public static final class layout {
        public static int dialog_custom = 2131492918;

        private layout() {}
    }

    public static final class mipmap {
        public static int ic_launcher = 2131689472;
        public static int launcher_icon = 2131689473;

        private mipmap() {}
    }

    public static final class raw {
        public static int keep = 2131820550;

        private raw() {}
    }

    public static final class string {
        public static int com_crashlytics_android_build_id = 2131886156;
        public static int default_web_client_id = 2131886182;
        public static int firebase_database_url = 2131886238;
        public static int gcm_defaultSenderId = 2131886240;
        public static int google_api_key = 2131886249;
        public static int google_app_id = 2131886250;
        public static int google_crash_reporting_api_key = 2131886251;
        public static int google_storage_bucket = 2131886252;
        public static int ok = 2131886429;
        public static int project_id = 2131886442;

        private string() {}
    }

    public static final class style {
        public static int LaunchTheme = 2131951912;
        public static int NormalTheme = 2131951966;

        private style() {}
    }

    public static final class xml {
        public static int file_paths = 2132082694;
        public static int network_security_config = 2132082697;

        private xml() {}
    }
}
