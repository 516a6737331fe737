package com.sylerix.native_app;

public final class R {

    private R() {}

    public static final class drawable {
        private drawable() {}

        public static int ic_launcher_background = 2131165300;
        public static int ic_launcher_foreground = 2131165301;
        /** Monochrome adaptive icon layer. */
        public static int ic_launcher_monochrome = 2131165302;

        public static int ic_splash_icon = 2131165303;
        public static int launch_screen_background = 2131165305;
        public static int logo = 2131165306;

        public static int rounds_logo = 2131165320;

        public static int rounds_splash_mark = 2131165321;

        public static int splash_rounds_wordmark = 2131165322;

        public static int add_new = 2131165323;

        public static int ic_arrow_back = 2131165324;
    }

    public static final class mipmap {
        private mipmap() {}

        public static int ic_launcher = 2131492864;
        public static int ic_launcher_round = 2131492865;
    }

    public static final class style {
        private style() {}

        public static int Theme_Rounds = 2131689751;
        public static int Theme_Rounds_Splash = 2131689752;
    }

    public static final class string {
        private string() {}

        public static int app_name = 2131623964;
        public static int firebase_database_url = 2131624000;
        public static int gcm_defaultSenderId = 2131624001;
        public static int google_api_key = 2131624002;
        public static int google_app_id = 2131624003;
        public static int google_crash_reporting_api_key = 2131624004;
        public static int google_storage_bucket = 2131624005;
        public static int project_id = 2131624067;
    }

    public static final class color {
        private color() {}

        public static int background = 2131034141;

        public static int black = 2131034146;
        public static int primary = 2131034196;
        public static int primary_variant = 2131034205;

        /** Splash window background. */
        public static int splash_bg = 2131034212;

        /** Splash window background for night mode. */
        public static int splash_bg_dark = 2131034213;

        public static int white = 2131034224;
    }

    public static final class xml {
        private xml() {}

        public static int file_paths = 2131820544;

        public static int network_security_config = 2131820546;
    }
}
