package com.raltefen.imareconnect;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class R {
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f010000;
        public static final int activity_vertical_margin=0x7f010001;
    }

    public static final class drawable {
        public static final int ic_action_next_item=0x7f020000;
        public static final int ic_action_previous_item=0x7f020001;
        public static final int ic_action_remove=0x7f020002;
        public static final int ic_launcher=0x7f020003;
        public static final int icon=0x7f020004;
        public static final int screen=0x7f020005;
        public static final int splashscreen=0x7f020006;
    }

    public static final class layout {
        public static final int activity_splash_screen=0x7f030000;
    }

    public static final class mipmap {
        public static final int icon=0x7f040000;
    }

    public static final class string {
        public static final int activity_name=0x7f050000;
        /** Application name
     */
    	public static final int app_name=0x7f050001;
        /** Messages 
         */
        public static final int gcm_deleted=0x7f050002;
        public static final int gcm_error=0x7f050003;
        public static final int gcm_recoverable_error=0x7f050004;
        public static final int gcm_registered=0x7f050005;
        public static final int gcm_unregistered=0x7f050006;
        public static final int launcher_name=0x7f050007;
        public static final int title_activity_notification_reciver=0x7f050008;
    }

    public static final class xml {
        public static final int config=0x7f060000;
    }
}
