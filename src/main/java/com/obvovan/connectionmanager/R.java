package com.obvovan.connectionmanager;

public final class R {

    public static final class attr {
        public static final int btn_check_off = 2130771968;
        public static final int btn_check_on = 2130771969;
        public static final int child_backgroundcolor = 2130771971;
        public static final int child_fontcolor = 2130771972;
        public static final int child_linecolor = 2130771973;
        public static final int connect_color = 2130771974;
        public static final int expander_ic_maximized = 2130771975;
        public static final int expander_ic_minimized = 2130771976;
        public static final int explanation_background = 2130771977;
        public static final int fontcolor = 2130771978;
        public static final int ic_bluetooth = 2130771979;
        public static final int ic_nfc = 2130771980;
        public static final int ic_noconect = 2130771981;
        public static final int ic_refresh = 2130771982;
        public static final int ic_usb = 2130771983;
        public static final int ic_wifi = 2130771984;
        public static final int parent_linecolor = 2130771985;
        public static final int title_color = 2130771988;
    }

    public static final class color {
        public static final int dark_child_backgroundcolor = 2131492871;
        public static final int dark_child_fontcolor = 2131492872;
        public static final int dark_child_linecolor = 2131492873;
        public static final int dark_connect_color = 2131492874;
        public static final int dark_fontcolor = 2131492875;
        public static final int dark_parent_linecolor = 2131492876;
        public static final int dark_title = 2131492877;
        public static final int holo_child_backgroundcolor = 2131492899;
        public static final int holo_child_fontcolor = 2131492900;
        public static final int holo_child_linecolor = 2131492901;
        public static final int holo_connect_color = 2131492902;
        public static final int holo_fontcolor = 2131492903;
        public static final int holo_parent_linecolor = 2131492904;
        public static final int holo_title = 2131492905;
    }

    public static final class dimen {
        public static final int activity_horizontal_margin = 2131230838;
        public static final int activity_vertical_margin = 2131230839;
        public static final int childHeight = 2131230862;
        public static final int explanation = 2131230902;
        public static final int font_10 = 2131230903;
        public static final int font_14 = 2131230904;
        public static final int font_18 = 2131230905;
        public static final int font_24 = 2131230906;
        public static final int font_36 = 2131230907;
        public static final int font_42 = 2131230908;
        public static final int font_54 = 2131230909;
        public static final int font_66 = 2131230910;
        public static final int groupHeight = 2131230933;
        public static final int groupfont = 2131230934;
        public static final int line_1 = 2131230951;
        public static final int line_2 = 2131230952;
        public static final int modelInfo = 2131230953;
        public static final int modelName = 2131230954;
        public static final int space_12 = 2131230964;
        public static final int space_14 = 2131230965;
        public static final int space_24 = 2131230966;
        public static final int space_36 = 2131230967;
        public static final int space_4 = 2131230968;
        public static final int space_44 = 2131230969;
        public static final int space_48 = 2131230970;
        public static final int space_52 = 2131230971;
        public static final int space_96 = 2131230972;
    }

    public static final class drawable {
        public static final int btn_check_off = 2130837538;
        public static final int btn_check_off_holo_dark = 2130837539;
        public static final int btn_check_off_holo_light = 2130837540;
        public static final int btn_check_on = 2130837541;
        public static final int btn_check_on_holo_dark = 2130837542;
        public static final int btn_check_on_holo_light = 2130837543;
        public static final int expander_ic_maximized = 2130837558;
        public static final int expander_ic_minimized = 2130837559;
        public static final int ic_bluetooth_dark = 2130837570;
        public static final int ic_bluetooth_holo = 2130837571;
        public static final int ic_nfc_dark = 2130837611;
        public static final int ic_nfc_holo = 2130837612;
        public static final int ic_noconect_dark = 2130837613;
        public static final int ic_noconect_holo = 2130837614;
        public static final int ic_refresh_dark = 2130837644;
        public static final int ic_refresh_holo = 2130837645;
        public static final int ic_usb_dark = 2130837683;
        public static final int ic_usb_holo = 2130837684;
        public static final int ic_wifi_dark = 2130837685;
        public static final int ic_wifi_holo = 2130837686;
    }

    public static final class id {
        public static final int TextView04 = 2131689550;
        public static final int checkBox1 = 2131689619;
        public static final int editText = 2131689551;
        public static final int expander = 2131689621;
        public static final int imageView1 = 2131689620;
        public static final int linearLayout = 2131689494;
        public static final int listView1 = 2131689495;
        public static final int menu_referesh = 2131689693;
        public static final int message = 2131689549;
        public static final int parts_connection_list = 2131689486;
        public static final int progressBar1 = 2131689515;
        public static final int text1 = 2131689618;
        public static final int text2 = 2131689622;
        public static final int titleDivider = 2131689617;
        public static final int wifi_expandableListView = 2131689636;
    }

    public static final class layout {
        public static final int activity_devicelist = 2130903043;
        public static final int activity_setup = 2130903046;
        public static final int dialog_connecting = 2130903058;
        public static final int dialog_ipaddress = 2130903059;
        public static final int dialog_password = 2130903060;
        public static final int item_child_oneline = 2130903082;
        public static final int item_child_search = 2130903083;
        public static final int item_child_series = 2130903084;
        public static final int item_child_twoline = 2130903085;
        public static final int item_group_bluetooth = 2130903086;
        public static final int item_group_nfc = 2130903087;
        public static final int item_group_series = 2130903088;
        public static final int item_group_usb = 2130903089;
        public static final int item_group_wifi = 2130903090;
        public static final int parts_connection_list = 2130903099;
    }

    public static final class menu {
        public static final int activity_list = 2131623936;
    }

    public static final class string {
        public static final int activity_title = 2131165218;
        public static final int bluetooth_printer_message = 2131165232;
        public static final int bluetooth_printer_title = 2131165233;
        public static final int dialog_message_connecting = 2131165248;
        public static final int dialog_message_detecting = 2131165249;
        public static final int dialog_message_not_accept_password = 2131165250;
        public static final int dialog_message_obtaining_ipaddress = 2131165251;
        public static final int dialog_message_obtaining_printerinfo = 2131165252;
        public static final int dialog_message_password = 2131165253;
        public static final int error_communication = 2131165263;
        public static final int error_internal = 2131165264;
        public static final int error_not_selected_printer = 2131165265;
        public static final int error_wifi_off_or_not_connected = 2131165266;
        public static final int ip_address_message = 2131165291;
        public static final int manual_ip_message = 2131165293;
        public static final int nfc_off_message = 2131165299;
        public static final int nfc_on_message = 2131165300;
        public static final int nfc_title = 2131165301;
        public static final int not_found_device_message = 2131165306;
        public static final int printer_series_message = 2131165329;
        public static final int printer_series_title = 2131165330;
        public static final int searching_message = 2131165340;
        public static final int usb_printer_title = 2131165398;
        public static final int widi_printer_message = 2131165400;
        public static final int wifi_disable_message = 2131165401;
        public static final int wifi_printer_title = 2131165402;
    }

    public static final class style {
        public static final int AppBaseTheme = 2131296256;
        public static final int AppTheme = 2131296257;
        public static final int DeviceListActivity_BlackTheme = 2131296269;
        public static final int DeviceListActivity_HoloLightTheme_DarkActionBar = 2131296258;
        public static final int DeviceListActivity_HoloTheme = 2131296259;
        public static final int UriSettingActivity_BlackTheme = 2131296292;
        public static final int UriSettingActivity_HoloLightTheme = 2131296260;
        public static final int UriSettingActivity_HoloTheme = 2131296261;
    }
}
