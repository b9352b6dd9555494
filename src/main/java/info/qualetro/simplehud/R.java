package info.qualetro.simplehud;

public final class R {
    public static final class anim {
        public static final int progressbar=0x7f050013;
    }
    public static final class string {
        public static final int app_name=0x7f0800e2;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f0b000c;
        public static final int SimpleHUD=0x7f0b00d6;
        public static final int SimpleHUDHeart=0x7f0b00d7;
    }
    public static final class layout {
        public static final int simplehud=0x7f040071;
        public static final int simplehudheart=0x7f040072;
    }
    public static final class id {
        public static final int simplehud_image=0x7f100136;
        public static final int simplehud_message=0x7f100137;
    }
    public static final class drawable {
        public static final int simplehud_bg=0x7f020159;
        public static final int simplehud_bg_heart=0x7f02015a;
        public static final int simplehud_bg_heart_image=0x7f02015b;
        public static final int simplehud_error=0x7f02015c;
        public static final int simplehud_hearts=0x7f02015d;
        public static final int simplehud_info=0x7f02015e;
        public static final int simplehud_spinner=0x7f02015f;
        public static final int simplehud_success=0x7f020160;
    }
}
