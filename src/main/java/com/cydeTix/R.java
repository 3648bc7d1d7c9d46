package com.cydeTix;

public final class R {
    private R() {}

    public static final class string {
        public static final int gps_hardware_issue = 2131820645;
        public static final int gps_is_turned_off = 2131820646;
        public static final int null_location_result = 2131820757;

        private string() {}
    }
}
