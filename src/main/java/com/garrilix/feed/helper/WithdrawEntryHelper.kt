package com.garrilix.feed.helper

import android.app.Activity
import androidx.fragment.app.Fragment
import com.common.withdraw.dialog.WithdrawTipDialog
import com.garrilix.common.bean.DDHLMainModel
import com.garrilix.feed.ui.fragment.FeedWithdrawFragment
import com.lxj.xpopup.XPopup
import unnamed.DismissListener
import unnamed.GsonUtils
import unnamed.SpUtils

/** Opens withdrawing: a tip when there is no balance or no withdrawal left today, else the withdraw dialog. */
class WithdrawEntryHelper {

    /** From a home row: remembers the row's group ("group_info"), which the withdraw dialog can enter. */
    fun open(activity: Activity, fragment: Fragment, money: Double, totalNum: Int, lqNum: Int, type: Int, name: String) {
        // Stored before the checks, so the group is remembered even when only a tip appears.
        SpUtils.putString("group_info", GsonUtils.toJson(DDHLMainModel.Result.MyList(type, name)))
        withdraw(activity, fragment, money, totalNum, lqNum) {}
    }

    /** [callback] runs when the withdraw dialog is dismissed. */
    fun withdraw(activity: Activity, fragment: Fragment, money: Double, totalNum: Int, lqNum: Int, callback: () -> Unit) {
        // Balance is checked first. 0 means nothing to withdraw (money ≤ 0), 1 means lqNum has
        // reached totalNum, and -1 means withdrawing may go on.
        val reason = when {
            money <= 0 -> 0
            lqNum >= totalNum -> 1
            else -> -1
        }
        if (reason >= 0) {
            // The tip's own callback is empty, and callback never runs on this path.
            XPopup.Builder(activity).asCustom(WithdrawTipDialog(activity, reason) {}).show()
            return
        }
        val withdrawFragment = FeedWithdrawFragment.getInstance()
        // Set before showing, so a dismiss at any point reaches callback.
        withdrawFragment.setDismissListener(DismissListener { callback() })
        // Hosted by the fragment's child manager, so it belongs to that fragment.
        withdrawFragment.showDialog(fragment.childFragmentManager)
    }

    companion object {
        /**
         * One shared instance; the class holds no state.
         */
        private val instance = WithdrawEntryHelper()
        fun getInstance() = instance
    }
}
