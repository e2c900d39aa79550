package unnamed;

/** The app config from the server (api/config); read through AppConfigManager. */
public class AppConfigBean {
    /** Until the server's config says otherwise, the first launch offers WeChat sign-in. */
    private boolean is_show_wechat_sign_in = true;
    /**
     * Never null by default, so userData reads work before the server's config arrives.
     */
    public UserData userData = new UserData();
    /** 1: an interstitial follows the closing of the withdraw success popup. */
    public int cpad_switch_gbdz;
    /** Seconds the ad transition dialog stays. */
    public String guoduye_time = "0";
    /** Seconds before the lottery draws by itself; 0 turns it off. */
    public int auto_jump_time;
    /** How many more small envelopes trigger the chat group's reward task. */
    public String xehb_ad_cp_rate = "0";

    public boolean isIs_show_wechat_sign_in() {
        return is_show_wechat_sign_in;
    }

    public void setIs_show_wechat_sign_in(boolean value) {
        is_show_wechat_sign_in = value;
    }

    /**
     * is_xryd has no setter here; it stays false unless filled when the config is read.
     */
    public static class UserData {
        /** True once the user went through the new-user guide; the config is then not fetched. */
        private boolean is_xryd;

        public boolean isIs_xryd() {
            return is_xryd;
        }
    }
}
