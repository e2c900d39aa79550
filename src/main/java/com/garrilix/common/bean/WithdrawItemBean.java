/*
 * Holds one withdraw option: its amount, video counts, big flag and the WithdrawInfoBean to
 * submit. select, its chosen mark, is private and reached through getSelect and setSelect.
 */
package com.garrilix.common.bean;

import com.common.withdraw.tixian.WithdrawInfoBean;

/** One withdraw option of the withdraw dialog's list. */
public class WithdrawItemBean {
    private boolean select;
    public String money;
    public Integer needVideo;
    public Integer dayVideo;
    public Boolean isBig;
    public WithdrawInfoBean tixian;

    public boolean getSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
