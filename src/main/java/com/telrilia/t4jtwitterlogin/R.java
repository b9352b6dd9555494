package com.telrilia.t4jtwitterlogin;

public final class R {
    public static final class string {
        public static final int twitter_login_activity_name = 0x7f080149;
    }
    public static final class style {
        public static final int AppBaseTheme = 0x7f0b000c;
        public static final int AppTheme = 0x7f0b0092;
    }
    public static final class layout {
        public static final int activity_twitter_login = 0x7f04001b;
    }
    public static final class id {
        public static final int twitter_login_web_view = 0x7f10007a;
    }
    public static final class drawable {
        public static final int ic_launcher = 0x7f0200c2;
    }
}
