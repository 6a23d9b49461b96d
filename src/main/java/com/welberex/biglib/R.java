package com.welberex.biglib;

public final class R {
    private R() {}

    public static final class string {
        private string() {}

        public static final int app_name = 2131558446;

        public static final int welberex_subscriber_title = 2131558441;
        public static final int welberex_subscriber_name_hint = 2131558435;
        public static final int welberex_subscriber_email_hint = 2131558431;
        public static final int welberex_subscriber_subscribe = 2131558439;
        public static final int welberex_subscriber_back = 2131558430;
        public static final int welberex_subscriber_thanks = 2131558440;
        public static final int welberex_subscriber_info = 2131558433;
        public static final int welberex_subscriber_privacy = 2131558437;
        public static final int welberex_subscriber_wait = 2131558442;
        public static final int welberex_subscriber_accepted = 2131558429;

        public static final int welberex_subscriber_error_title = 2131558432;
        public static final int welberex_subscriber_invalid_email_text = 2131558434;
        public static final int welberex_subscriber_ok = 2131558436;
        public static final int welberex_subscriber_request_failed = 2131558438;
    }

    public static final class id {
        private id() {}

        public static final int NewsletterLayout = 2131230724;
        public static final int welberex_subscriber_EmailEditText = 2131230751;
        public static final int welberex_subscriber_SubscribeLayout = 2131230756;
        public static final int welberex_subscriber_SubscribeButton = 2131230755;
        public static final int welberex_subscriber_BackButton = 2131230750;
        public static final int welberex_subscriber_PrivacyTextView = 2131230754;
        public static final int welberex_subscriber_NameEditText = 2131230753;
        public static final int welberex_subscriber_InfoTextView = 2131230752;
        public static final int welberex_subscriber_ThankButton = 2131230757;
        public static final int welberex_subscriber_ThankLayout = 2131230758;

        public static final int modal_alert_container = 2131230824;
        public static final int modal_overlay_container = 2131230825;
    }

    public static final class layout {
        private layout() {}

        public static final int welberex_subscriber_layout = 2131361818;
        public static final int welberex_subscriber_layout_parent = 2131361819;

        public static final int modal_alert_container = 2131361831;
        public static final int modal_overlay_container = 2131361832;
    }

    public static final class drawable {
        private drawable() {}

        public static final int icon = 2131165324;
        public static final int welberex_subscriber_left_border = 2131165271;
        public static final int welberex_subscriber_border = 2131165269;
        public static final int welberex_subscriber_close_button = 2131165270;
        public static final int welberex_subscriber_background = 2131165267;
        public static final int welberex_subscriber_subscribe_button = 2131165272;
        public static final int welberex_subscriber_backtomenu_button = 2131165268;
        public static final int welberex_subscriber_top = 2131165273;

        public static final int spinner_1 = 2131165348;
        public static final int spinner_3 = 2131165353;
        public static final int spinner_7 = 2131165357;
        public static final int spinner_9 = 2131165359;
        public static final int spinner_5 = 2131165355;
        public static final int spinner_10 = 2131165349;
        public static final int spinner_11 = 2131165350;
        public static final int spinner_12 = 2131165351;
        public static final int spinner_2 = 2131165352;
        public static final int spinner_6 = 2131165356;
        public static final int spinner_4 = 2131165354;
        public static final int spinner_8 = 2131165358;
        public static final int gc_overlay_spinner = 2131165316;
        public static final int rounded_corners = 2131165347;
    }

    public static final class color {
        private color() {}

        public static final int white = 2131034232;
        public static final int dark_grey = 2131034185;
    }

    public static final class raw {
        private raw() {}

        public static final int billing_conf = 2131492865;
        public static final int f2p_config = 2131492866;
    }

    public static final class style {
        private style() {}

        public static final int GCAlert = 2131624105;
        public static final int GCOverlay = 2131624106;
    }
}
