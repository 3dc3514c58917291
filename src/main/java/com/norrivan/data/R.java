package com.norrivan.data;

public final class R {
    private R() {
    }

    public static final class drawable {
        public static int ic_launcher_foreground = 2131231101;

        private drawable() {
        }
    }

    public static final class string {
        public static int app_name = 2131886126;

        private string() {
        }
    }
}
