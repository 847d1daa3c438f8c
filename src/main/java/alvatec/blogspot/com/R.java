package alvatec.blogspot.com;

public final class R {

    public static final class color {
        public static final int empty_grey = 2131427377;
        public static final int empty_white = 2131427378;
    }

    public static final class drawable {
        public static final int close = 2130837636;
        public static final int icon = 2130837787;
        public static final int ios_gradient = 2130837939;
        public static final int iosbutton = 2130837943;
        public static final int twitter_icon = 2130838127;
        public static final int twitter_img_off = 2130838128;
        public static final int twitter_img_on = 2130838129;
    }

    public static final class id {
        public static final int tweet_cancel_button = 2131690265;
        public static final int tweet_chars = 2131690267;
        public static final int tweet_submit_button = 2131690266;
        public static final int tweet_text = 2131690268;
    }

    public static final class layout {
        public static final int tweet = 2130903236;
    }

    public static final class string {
        public static final int twitter_hashtag = 2131231599;
    }

    public static final class style {
        public static final int ButtonText = 2131361816;
        public static final int DialogTheme = 2131361821;
    }
}
