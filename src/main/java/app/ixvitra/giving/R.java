package app.ixvitra.giving;

public final class R {
    private R() {}

    public static final class color {
        public static int night = 0x7f020004;
        public static int paper = 0x7f020007;
        public static int sprout = 0x7f020008;
        private color() {}
    }

    public static final class drawable {
        public static int ic_launcher_foreground = 0x7f040006;
        public static int ic_notification = 0x7f040007;
        private drawable() {}
    }

    public static final class mipmap {
        public static int ic_launcher = 0x7f080000;
        private mipmap() {}
    }

    public static final class string {
        public static int app_name = 0x7f090003;
        private string() {}
    }

    public static final class style {
        public static int Theme_IxviTra = 0x7f0a0009;
        private style() {}
    }
}
