package com.elvevo;

public final class R {
    private R() {}

    public static final class id {
        public static final int loading_spinner = 2131296600;
        public static final int loading_text = 2131296601;

        private id() {}
    }

    public static final class layout {
        public static final int activity_browser_apay = 2131492893;

        private layout() {}
    }

    public static final class string {
        public static final int processing_text = 2131820772;

        private string() {}
    }
}
