package com.nortatec.android.glass.facelookupglass;

public final class R {
    public static final class string {
        public static final int
                app_name = 0x7f070000,
                find_face = 0x7f070001,
                take_picture = 0x7f070002,
                taking_picture = 0x7f070003,
                exit = 0x7f070004,
                submit = 0x7f070005,
                livecard_content = 0x7f070006,
                title_activity_take_picture = 0x7f070007,
                preview_image = 0x7f070008,
                searching_progress = 0x7f070009,
                fio_url = 0x7f07000a;
    }

    public static final class id {
        public static final int
                surfaceView = 0x7f0a0000,
        imageView = 0x7f0a0001,
        search_status = 0x7f0a0002,
        searching_status_message = 0x7f0a0003,
        txt_name = 0x7f0a0004,
        livecard_content = 0x7f0a0005,
        preview_image = 0x7f0a0006,
        take_picture = 0x7f0a0007,
        submit = 0x7f0a0008,
        exit = 0x7f0a0009;
    }

    public static final class style {
        public static final int
                MenuTheme = 0x7f080000;
    }

    public static final class drawable {
        public static final int
                ic_face = 0x7f020000,
                ic_stop = 0x7f020001;
    }

    public static final class color {
        public static final int
                black = 0x7f050000;
    }

    public static final class layout {
        public static final int
                activity_camera = 0x7f030000,
                activity_searching = 0x7f030001,
                card_takepicture = 0x7f030002,
                livecard_facelookupglass = 0x7f030003;
    }

    public static final class attr {
    }

    public static final class xml {

        public static final int voice_trigger_start = 0x7f040000;
    }

    public static final class dimen {
        public static final int
                activity_horizontal_margin = 0x7f060000,
                activity_vertical_margin = 0x7f060001;
    }

    public static final class menu {
        public static final int
                menu_facelookupglass = 0x7f090000;
    }
}
