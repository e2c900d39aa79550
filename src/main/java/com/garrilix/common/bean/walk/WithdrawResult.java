package com.garrilix.common.bean.walk;

/** The server's answer to a withdrawal. */
public class WithdrawResult {
    /** 0 sent; 1 or 2: that pay type (WeChat, Alipay) is not bound; 3: the option's videos are not watched yet. */
    public int status;
    /**
     * Gson sets this by its JSON name; read it through isIs_big.
     */
    private boolean is_big;
    public String withdraw_tips2;
    public String detx_btn_text;
    public String waiter_url;
    public Float money;

    public boolean isIs_big() {
        return is_big;
    }
}
