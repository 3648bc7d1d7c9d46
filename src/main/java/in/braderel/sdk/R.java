package in.braderel.sdk;

public final class R {
    private R() {
    }

    public static final class attr {
        public static final int auto_focus = 2130968642;
        public static final int line_color = 2130969233;
        public static final int line_speed = 2130969234;
        public static final int line_width = 2130969235;
        public static final int square_height = 2130969524;
        public static final int square_width = 2130969525;
        public static final int use_flash = 2130969742;

        private attr() {
        }
    }

    public static final class drawable {
        public static final int header_item_bg = 2131230888;
        public static final int ic_turn_flash_off = 2131230904;
        public static final int ic_turn_flash_on = 2131230905;
        public static final int scan = 2131231004;
        public static final int selector_flash = 2131231005;
        public static final int white_rectangle_with_border = 2131231010;

        private drawable() {
        }
    }

    public static final class id {
        public static final int flashLightButton = 2131296480;
        public static final int fm_container = 2131296483;
        public static final int graphicOverlay = 2131296505;
        public static final int header_vehicle = 2131296528;
        public static final int preview = 2131296722;
        public static final int preview_container = 2131296723;
        public static final int primary_action_btn = 2131296724;
        public static final int scan_overlay = 2131296747;
        public static final int text_scan_qr = 2131296837;
        public static final int toolbar = 2131296855;
        public static final int toolbar_title = 2131296856;
        public static final int topLayout = 2131296858;
        public static final int vech_1 = 2131296874;
        public static final int vech_2 = 2131296875;
        public static final int vech_3 = 2131296876;
        public static final int vech_4 = 2131296877;
        public static final int vehicle_container_background = 2131296878;
        public static final int vehicle_container_group = 2131296879;
        public static final int vogo_lite_sdk_home_web_view_container = 2131296892;

        private id() {
        }
    }

    public static final class integer {
        public static final int line_speed = 2131361802;
        public static final int line_width = 2131361803;
        public static final int scanner_rect_height = 2131361871;
        public static final int scanner_rect_width = 2131361872;

        private integer() {
        }
    }

    public static final class layout {
        public static final int activity_home_1 = 2131492894;
        public static final int activity_scan_qr = 2131492897;
        public static final int fragment_barcode_reader = 2131492916;
        public static final int vehicle_enter_container = 2131493015;

        private layout() {
        }
    }

    public static final class string {
        public static final int auto_focus = 2131820574;
        public static final int barcode_error = 2131820575;
        public static final int barcode_failure = 2131820576;
        public static final int barcode_header = 2131820577;
        public static final int barcode_success = 2131820578;
        public static final int cancel = 2131820588;
        public static final int denied_permission = 2131820620;
        public static final int enter_scooter_number = 2131820624;
        public static final int exit = 2131820627;
        public static final int grant = 2131820647;
        public static final int grant_permission = 2131820648;
        public static final int low_storage_error = 2131820665;
        public static final int need_location_access = 2131820753;
        public static final int no_camera_permission = 2131820754;
        public static final int ok = 2131820758;
        public static final int permission_camera = 2131820766;
        public static final int permission_camera_rationale = 2131820767;
        public static final int permission_mismatch = 2131820768;
        public static final int plotline_dev_creds = 2131820769;
        public static final int plotline_prod_creds = 2131820770;
        public static final int read_barcode = 2131820775;
        public static final int scan_qr_code = 2131820777;
        public static final int title_activity_main = 2131820785;
        public static final int turn_off = 2131820786;
        public static final int turn_on = 2131820787;
        public static final int use_flash = 2131820789;

        private string() {
        }
    }

    public static final class styleable {
        public static final int[] BarcodeReaderFragment = {2130968642, 2130969742};
        public static final int BarcodeReaderFragment_auto_focus = 0;
        public static final int BarcodeReaderFragment_use_flash = 1;
        public static final int[] ScannerOverlay = {2130969233, 2130969234, 2130969235, 2130969524, 2130969525};
        public static final int ScannerOverlay_line_color = 0;
        public static final int ScannerOverlay_line_speed = 1;
        public static final int ScannerOverlay_line_width = 2;
        public static final int ScannerOverlay_square_height = 3;
        public static final int ScannerOverlay_square_width = 4;

        private styleable() {
        }
    }

    public static final class color {
        public static final int black = 2131099681;
        public static final int colorAccent = 2131099698;
        public static final int colorPrimary = 2131099699;
        public static final int colorPrimaryDark = 2131099700;
        public static final int dark_gray = 2131099712;
        public static final int gray = 2131099759;
        public static final int gray_2 = 2131099760;
        public static final int gray_3 = 2131099761;
        public static final int green = 2131099762;
        public static final int red = 2131100273;
        public static final int scanner_line = 2131100276;
        public static final int toolbarBackground = 2131100288;
        public static final int toolbarText = 2131100289;
        public static final int white = 2131100292;
        public static final int yellow = 2131100293;

        private color() {
        }
    }

    public static final class dimen {
        public static final int cta_button = 2131165279;
        public static final int font_size_large = 2131165334;
        public static final int font_size_medium = 2131165335;
        public static final int font_size_small = 2131165336;
        public static final int font_size_xlarge = 2131165337;
        public static final int font_size_xsmall = 2131165338;
        public static final int font_size_xxlarge = 2131165339;
        public static final int font_size_xxsmall = 2131165340;
        public static final int font_size_xxxlarge = 2131165341;
        public static final int inventory_scan_enter_scooter_font_size = 2131165350;
        public static final int inventory_scan_scanner_frame_margin = 2131165351;
        public static final int inventory_scan_scanner_frame_padding = 2131165352;
        public static final int inventory_scan_scanner_overlay_padding = 2131165353;
        public static final int inventory_scan_vehicle_number_container_element_font_size = 2131165354;
        public static final int inventory_scan_vehicle_number_container_height = 2131165355;
        public static final int padding_extra_large = 2131165815;
        public static final int padding_large = 2131165816;
        public static final int padding_medium = 2131165817;
        public static final int padding_small = 2131165818;
        public static final int padding_xlarge = 2131165819;
        public static final int padding_xmedium = 2131165820;
        public static final int padding_xsmall = 2131165821;
        public static final int padding_xxlarge = 2131165822;
        public static final int padding_xxmedium = 2131165823;
        public static final int padding_xxsmall = 2131165824;
        public static final int padding_xxxlarge = 2131165825;
        public static final int padding_xxxmedium = 2131165826;
        public static final int padding_xxxsmall = 2131165827;

        private dimen() {
        }
    }

    public static final class style {
        public static final int AppTheme = 2131886087;

        private style() {
        }
    }

    public static final class xml {
        public static final int vogo_sdk_provider_paths = 2132017153;

        private xml() {
        }
    }
}
