package lannetor.lighthd;

public final class R {
    public static final class attr {
    }
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f040000;
        public static final int activity_vertical_margin=0x7f040001;
    }
    public static final class drawable {
        public static final int activation=0x7f020000;
        public static final int akkuhalbv=0x7f020001;
        public static final int akkuleerv=0x7f020002;
        public static final int akkuvollv=0x7f020003;
        public static final int an=0x7f020004;
        public static final int an_aus_an=0x7f020005;
        public static final int an_aus_aus=0x7f020006;
        public static final int an_averaged_an=0x7f020007;
        public static final int an_averaged_aus=0x7f020008;
        public static final int anaus=0x7f020009;
        public static final int aus_vzwei=0x7f02000a;
        public static final int bg=0x7f02000b;
        public static final int change=0x7f02000c;
        public static final int dauerleuchten_aan=0x7f02000d;
        public static final int dauerleuchten_aus=0x7f02000e;
        public static final int fast=0x7f02000f;
        public static final int faster=0x7f020010;
        public static final int fastest=0x7f020011;
        public static final int gedrueckt=0x7f020012;
        public static final int ic_launcher=0x7f020013;
        public static final int instant=0x7f020014;
        public static final int langsam_an=0x7f020015;
        public static final int langsam_aus=0x7f020016;
        public static final int leiste=0x7f020017;
        public static final int leisteklein=0x7f020018;
        public static final int normal=0x7f020019;
        public static final int normalspeed_an=0x7f02001a;
        public static final int normalspeed_aus=0x7f02001b;
        public static final int schnell_an=0x7f02001c;
        public static final int schnell_aus=0x7f02001d;
        public static final int sehr_schnell_aus=0x7f02001e;
        public static final int sehrschnell_an=0x7f02001f;
        public static final int taschenlampe_vkeinsinn=0x7f020020;
        public static final int verschieden=0x7f020021;
    }
    public static final class id {
        public static final int action_settings=0x7f08000c;
        public static final int activateButton=0x7f080003;
        public static final int batteryLevelImage=0x7f08000b;
        public static final int imageView=0x7f080001;
        public static final int imageView2=0x7f080002;
        public static final int langsam=0x7f080007;
        public static final int modeButtonDynamicChange=0x7f080006;
        public static final int modeButtonInterval=0x7f080005;
        public static final int modeButtonStandard=0x7f080004;
        public static final int relativesLayoutTest=0x7f080000;
        public static final int schnell=0x7f080009;
        public static final int schneller=0x7f080008;
        public static final int superschnell=0x7f08000a;
    }
    public static final class layout {
        public static final int activity_main=0x7f030000;
    }
    public static final class menu {
        public static final int main=0x7f070000;
    }
    public static final class string {
        public static final int action_settings=0x7f050000;
        public static final int app_name=0x7f050001;
        public static final int hello_world=0x7f050002;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f060000;
        public static final int AppTheme=0x7f060001;
    }
}
