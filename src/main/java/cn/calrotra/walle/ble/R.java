package cn.calrotra.walle.ble;

public final class R {

    public static final class string {
        public static final int app_name = 2131689561;
        public static final int walle_ble_bind_device = 2131690180;
        public static final int walle_ble_ble_not_supported = 2131690181;
        public static final int walle_ble_location_warn = 2131690182;
        public static final int walle_ble_need_location = 2131690183;
        public static final int walle_ble_scan = 2131690184;
        public static final int walle_ble_stop = 2131690185;
        public static final int walle_ble_unknown_device = 2131690186;
    }

    public static final class mipmap {
        public static final int walle_ble_ic_title_bar_back = 2131558519;
    }

    public static final class layout {
        public static final int walle_ble_activity_scan_ble = 2131427845;
        public static final int walle_ble_item_scan_ble = 2131427846;
    }

    public static final class id {
        public static final int btn_option = 2131296415;
        public static final int ib_back = 2131296949;
        public static final int lv_content = 2131297340;
        public static final int pb_load = 2131297466;
        public static final int tv_mac_address = 2131298227;
        public static final int tv_name = 2131298235;
        public static final int tv_rssi = 2131298274;
        public static final int tv_title = 2131298330;
    }

    public static final class drawable {
        public static final int walle_ble_bg_click = 2131231657;
    }

    public static final class color {
        public static final int colorAccent = 2131099780;
        public static final int colorPrimary = 2131099781;
        public static final int colorPrimaryDark = 2131099782;
        public static final int wall_ble_bg_click_pressed = 2131100042;
    }
}
