package com.dordatix.common;

public final class R {

    public static final class drawable {
        public static final int icon = 2130837652;
    }

    public static final class layout {
        public static final int main = 2130903061;
    }

    public static final class string {
        public static final int app_name = 2131099649;
        public static final int hello = 2131099648;
    }
}
