package kr.co.solsavel.report;

public final class R {
    private R() {}

    public static final class color {
        public static int app_bg = 0x7f04001c;
        public static int ct_navy = 0x7f04002b;
        public static int ct_navy_deep = 0x7f04002c;

        private color() {}
    }

    public static final class drawable {
        public static int ic_launcher_background = 0x7f060064;
        public static int ic_launcher_foreground = 0x7f060065;
        public static int splash_bg = 0x7f060073;

        private drawable() {}
    }

    public static final class mipmap {
        public static int ic_launcher = 0x7f0b0000;
        public static int ic_launcher_round = 0x7f0b0001;

        private mipmap() {}
    }

    public static final class style {
        public static int Theme_SOLSAVELReport = 0x7f0d010c;

        private style() {}
    }
}
