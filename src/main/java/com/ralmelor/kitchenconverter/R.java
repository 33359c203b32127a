package com.ralmelor.kitchenconverter;

public final class R {

    public static final class color {
        public static int black=0x7f020002;
        public static int ic_launcher_kitchenconvertor_background=0x7f020005;
        public static int purple_200=0x7f020008;
        public static int purple_500=0x7f020009;
        public static int purple_700=0x7f02000a;
        public static int teal_200=0x7f02000b;
        public static int teal_700=0x7f02000c;
        public static int white=0x7f02000f;

        private color() {
        }
    }

    public static final class drawable {
        public static int ic_launcher_background=0x7f040007;
        public static int ic_launcher_foreground=0x7f040008;
        public static int splash_background=0x7f040016;
        public static int splash_cup=0x7f040017;

        private drawable() {
        }
    }

    public static final class id {
        public static int splashImage=0x7f050042;

        private id() {
        }
    }

    public static final class layout {
        public static int activity_splash=0x7f070000;

        private layout() {
        }
    }

    public static final class mipmap {
        public static int ic_launcher=0x7f080000;
        public static int ic_launcher_kitchenconvertor=0x7f080001;
        public static int ic_launcher_kitchenconvertor_foreground=0x7f080002;
        public static int ic_launcher_kitchenconvertor_round=0x7f080003;
        public static int ic_launcher_round=0x7f080004;

        private mipmap() {
        }
    }

    public static final class string {
        public static int app_name=0x7f090001;

        private string() {
        }
    }

    public static final class style {
        public static int Theme_KitchenConverter=0x7f0a000a;
        public static int Theme_KitchenConverter_Splash=0x7f0a000b;

        private style() {
        }
    }

    public static final class xml {
        public static int backup_rules=0x7f0c0000;
        public static int data_extraction_rules=0x7f0c0001;

        private xml() {
        }
    }

    private R() {
    }
}
