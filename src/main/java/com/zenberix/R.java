package com.zenberix;

public final class R {
    private R() {}

    public static final class string {
        public static final int ok = 2131820758;
        public static final int package_name = 2131820759;
        public static final int separator = 2131820779;
        public static final int settings_dialog_description = 2131820780;
        public static final int settings_dialog_negative_action = 2131820781;
        public static final int settings_dialog_positive_action = 2131820782;
        public static final int settings_dialog_title = 2131820783;

        private string() {}
    }
}
