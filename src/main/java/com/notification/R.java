package com.notification;

public final class R {
    private R() {}

    public static final class drawable {
        public static final int ic_notification = 2131230901;

        private drawable() {}
    }
}
