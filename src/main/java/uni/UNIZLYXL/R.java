package uni.UNIZLYXL;

public final class R {
    private R() {
    }

    public static final class drawable {
        private drawable() {
        }

        public static int icon = 2131230945;
        public static int splash = 2131231005;
        public static int splash_for_android11 = 2131231006;
    }

    public static final class string {
        private string() {
        }

        public static int app_name = 2131820578;
        public static int dcloud_privacy_prompt_accept_button_text = 2131820847;
        public static int dcloud_privacy_prompt_message = 2131820849;
        public static int dcloud_privacy_prompt_refuse_button_text = 2131820850;
        public static int dcloud_privacy_prompt_title = 2131820851;
        public static int dcloud_second_privacy_prompt_accept_button_text = 2131820858;
        public static int dcloud_second_privacy_prompt_message = 2131820859;
        public static int dcloud_second_privacy_prompt_refuse_button_text = 2131820860;
        public static int dcloud_second_privacy_prompt_title = 2131820861;
    }

    public static final class style {
        private style() {
        }

        public static int DCloudActivityTheme = 2131886244;
        public static int DCloudActivityWithSPlashTheme = 2131886245;
        public static int DCloudSplashTheme = 2131886246;
        public static int DCloudTranslucentTheme = 2131886249;
    }
}
