package root.gast;

public final class R {
    public static final class array {
        public static final int speech_activation_types=0x7f070000;
        public static final int voiceaction_neutralwords=0x7f070003;
        public static final int voiceaction_nowords=0x7f070002;
        public static final int voiceaction_yeswords=0x7f070001;
    }
    public static final class drawable {
        public static final int icon=0x7f020002;
    }
    public static final class layout {
        public static final int main=0x7f030017;
    }
    public static final class string {
        public static final int app_name=0x7f06000d;
        public static final int ready_to_write=0x7f060002;
        public static final int ready_to_write_instructions=0x7f060003;
        public static final int speech_activation_button=0x7f060005;
        public static final int speech_activation_camera=0x7f060008;
        public static final int speech_activation_clap=0x7f060009;
        public static final int speech_activation_default_label=0x7f060004;
        public static final int speech_activation_movement=0x7f060006;
        public static final int speech_activation_nfc=0x7f060007;
        public static final int speech_activation_notification_listening=0x7f06000b;
        public static final int speech_activation_notification_title=0x7f06000c;
        public static final int speech_activation_speak=0x7f06000a;
        public static final int turn_on_nfc=0x7f060001;
        public static final int voiceaction_cancelled_response=0x7f06000e;
        public static final int voiceaction_dontunderstand=0x7f06000f;
        public static final int voiceaction_heard_nothing=0x7f060012;
        public static final int voiceaction_inaccurate=0x7f060013;
        public static final int voiceaction_not_command=0x7f060011;
        public static final int voiceaction_retry=0x7f060014;
        public static final int voiceaction_unknown=0x7f060010;
        public static final int warning_nfc_is_off=0x7f060000;
    }
}
