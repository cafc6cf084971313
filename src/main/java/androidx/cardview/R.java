package androidx.cardview;

public final class R {
    private R() {
    }

    public final static class attr {
        public static final int cardBackgroundColor = 0x7f030066;
        public static final int cardCornerRadius = 0x7f030067;
        public static final int cardElevation = 0x7f030068;
        public static final int cardMaxElevation = 0x7f030069;
        public static final int cardPreventCornerOverlap = 0x7f03006a;
        public static final int cardUseCompatPadding = 0x7f03006b;
        public static final int cardViewStyle = 0x7f03006c;
        public static final int contentPadding = 0x7f0300ab;
        public static final int contentPaddingBottom = 0x7f0300ac;
        public static final int contentPaddingLeft = 0x7f0300ad;
        public static final int contentPaddingRight = 0x7f0300ae;
        public static final int contentPaddingTop = 0x7f0300af;

        private attr() {
        }
    }

    public final static class color {
        public static final int cardview_dark_background = 0x7f050027;
        public static final int cardview_light_background = 0x7f050028;
        public static final int cardview_shadow_end_color = 0x7f050029;
        public static final int cardview_shadow_start_color = 0x7f05002a;

        private color() {
        }
    }

    public final static class dimen {
        public static final int cardview_compat_inset_shadow = 0x7f06004f;
        public static final int cardview_default_elevation = 0x7f060050;
        public static final int cardview_default_radius = 0x7f060051;

        private dimen() {
        }
    }

    public final static class style {
        public static final int Base_CardView = 0x7f10000c;
        public static final int CardView = 0x7f1000c4;
        public static final int CardView_Dark = 0x7f1000c5;
        public static final int CardView_Light = 0x7f1000c6;

        private style() {
        }
    }

    public final static class styleable {
        public static final int CardView_android_minHeight = 0x00000001;
        public static final int CardView_android_minWidth = 0x00000000;
        public static final int CardView_cardBackgroundColor = 0x00000002;
        public static final int CardView_cardCornerRadius = 0x00000003;
        public static final int CardView_cardElevation = 0x00000004;
        public static final int CardView_cardMaxElevation = 0x00000005;
        public static final int CardView_cardPreventCornerOverlap = 0x00000006;
        public static final int CardView_cardUseCompatPadding = 0x00000007;
        public static final int CardView_contentPadding = 0x00000008;
        public static final int CardView_contentPaddingBottom = 0x00000009;
        public static final int CardView_contentPaddingLeft = 0x0000000a;
        public static final int CardView_contentPaddingRight = 0x0000000b;
        public static final int CardView_contentPaddingTop = 0x0000000c;
        public static final int[] CardView = {
                0x0101013f, 0x01010140, 0x7f030066, 0x7f030067,
                0x7f030068, 0x7f030069, 0x7f03006a, 0x7f03006b,
                0x7f0300ab, 0x7f0300ac, 0x7f0300ad, 0x7f0300ae,
                0x7f0300af
        };

        private styleable() {
        }
    }
}
