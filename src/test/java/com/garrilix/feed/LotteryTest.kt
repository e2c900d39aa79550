/*
 * Opens the nine-cell lottery dialog over MainActivity and drives its view model. The tests cover
 * a real draw, forged prizes that decide the pay type, the reward video request, a denied
 * permission, and the close counter that leads to a full-screen ad. Results are read from LiveData
 * fields of mViewModel, and the main looper's clock is advanced so the draw's highlight run and
 * its popups happen. Changed StandInServer routes are restored in finally blocks.
 */
package com.garrilix.feed

import android.Manifest
import android.content.pm.PackageManager
import android.widget.TextView
import com.common.withdraw.dialog.PayBindDialog
import com.common.withdraw.dialog.WithdrawSelectPayTypeDialog
import com.garrilix.common.bean.LotteryInfoBean
import com.garrilix.common_ui.dialog.MakePaymentDialog
import com.garrilix.feed.TestSupport.waitFor
import com.garrilix.feed.ui.MainActivity
import com.garrilix.feed.ui.dialog.NineLotteryGoldDialogFragment
import com.garrilix.feed.ui.fragment.NineLotteryFragment
import com.garrilix.server.StandInServer
import com.garrilix.server.StandInServer.User
import com.garrilix.server.lotteryRoutes
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast
import unnamed.SpHelper

@RunWith(RobolectricTestRunner::class)
class LotteryTest {
    @Before
    fun setUp() = TestSupport.startServer()

    private lateinit var activity: MainActivity

    /** Opens the lottery as the group chat's money button does and waits for its grid. */
    private fun open(from: Int = 0, skipVideo: Boolean = false): NineLotteryFragment {
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // from 1 is used only by the close-count test; skipVideo true skips the video before a
        // forged prize.
        val lottery = NineLotteryFragment.newInstance(from, 0, skipVideo).apply { setCloseListener { } }
        lottery.showDialog(activity.supportFragmentManager)
        // The grid is ready once drawData holds the server's answer.
        assertTrue(waitFor { lottery.isAdded && lottery.mViewModel.drawData.value != null })
        return lottery
    }

    /** Waits while the fake clock runs (the draw's highlight run). */
    private fun run(condition: () -> Boolean) = TestSupport.waitWhileClockRuns(condition = condition)

    private inline fun <reified T> popup(): T? = TestSupport.popups<T>(activity).firstOrNull()

    @Test
    fun drawEndsInItsPrizesBranch() {
        val lottery = open()
        val vm = lottery.mViewModel
        val before = User.money
        lottery.mDatabind.startIv.performClick()
        // drawFinished holds the index of the cell the draw stopped on.
        assertTrue(run { vm.drawFinished.value != null })
        // A value above zero means a money prize; otherwise the cell must be the gold one.
        val money = vm.getWithdrawMoney()
        val cell = vm.drawData.value!!.dataList!![vm.drawFinished.value!!]
        if (money > 0f) {
            // Money cells are titled with two decimals, so 0.3 reads "0.30元".
            assertEquals(String.format("%.2f元", money), cell.title)
            assertTrue(run { popup<MakePaymentDialog>() != null })
            // Shown as the withdraw dialog shows amounts: a 0.30元 cell reads "+0.3元".
            assertEquals("+" + cell.title!!.replace(Regex("0?元$"), "元"),
                popup<MakePaymentDialog>()!!.findViewById<TextView>(R.id.moneyTv).text.toString())
            // The user's money afterwards equals the old balance minus the prize, passed through
            // cents and compared within 0.001.
            assertEquals(StandInServer.cents(before - money), User.money, 0.001)
        } else {
            assertEquals("金币", cell.title)
            assertTrue(run { activity.supportFragmentManager.fragments.any { it is NineLotteryGoldDialogFragment } })
        }
    }

    /** Hands a prize with this withdrawal state to the branch choice (no video first). */
    private fun settle(money: Double, wx: Boolean, zfb: Boolean): NineLotteryFragment {
        val lottery = open(skipVideo = true)
        // The countdown is stopped so it cannot change the state while the forged result is set.
        lottery.mViewModel.stopCountDown()
        // Setting lotteryInfo and then drawFinished makes the fragment pick a branch from this
        // withdrawal; the server refuses the withdrawId "stale".
        lottery.mViewModel.lotteryInfo.value = LotteryInfoBean().apply {
            remainNum = 2
            tixian = LotteryInfoBean.Tixian().apply {
                this.money = money; withdrawId = "stale"; type = 3; bindWx = wx; bindZfb = zfb
            }
        }
        lottery.mViewModel.drawFinished.value = 0
        return lottery
    }

    @Test
    fun payTypeFollowsAmountAndBinding() {
        // Under 0.1 only Alipay pays out; not bound, the bind popup comes first.
        var lottery = settle(0.05, wx = true, zfb = false)
        assertTrue(run { popup<PayBindDialog>() != null })
        // Below 0.1, pay type 2 is chosen.
        assertEquals(2, lottery.getPayType())
        // From 0.1 with nothing bound, the user picks.
        settle(0.5, wx = false, zfb = false)
        assertTrue(run { popup<WithdrawSelectPayTypeDialog>() != null })
        // WeChat bound is preferred; the server refuses the stale prize and its message is shown.
        lottery = settle(0.5, wx = true, zfb = true)
        assertTrue(run { ShadowToast.getTextOfLatestToast() == "该奖励已失效" })
        // With both accounts bound, pay type 1 is chosen.
        assertEquals(1, lottery.getPayType())
    }

    @Test
    fun rewardVideoOfTheThirdCellIsAskedForAsType2() {
        var type: String? = null
        // The route records the type it was asked with and answers with jlspNum 0.
        StandInServer.route("api/lottery/video") { p -> type = p["type"]; mapOf("jlspNum" to 0) }
        try {
            val vm = open().mViewModel
            vm.stopCountDown()
            // jlspNum "1" makes the finished draw ask for a video.
            vm.drawData.value!!.jlspNum = "1"
            // Index 2 is the third cell, and its video is requested with type "2".
            vm.setSelectedIndex(2)
            vm.drawFinished.value = 2
            assertTrue(waitFor { type != null })
            assertEquals("2", type)
        } finally {
            StandInServer.lotteryRoutes()
        }
    }

    @Test
    fun deniedPhonePermissionIsNotAskedForAgain() {
        val lottery = open()
        // A denial is fed straight to the fragment; it must not request the permission again and
        // shows a toast instead.
        lottery.onRequestPermissionsResult(1009, arrayOf(Manifest.permission.READ_PHONE_STATE), intArrayOf(PackageManager.PERMISSION_DENIED))
        assertEquals(null, shadowOf(activity).lastRequestedPermission)
        assertEquals("本机号码校验失败", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun fourthCloseShowsFullScreenAd() {
        repeat(4) { i ->
            open(from = 1).mDatabind.closeIv.performClick()
            // The count reads 1, 2 and 3 after the first three closes; the fourth close resets it
            // to 0 and shows the full-screen ad.
            assertEquals(if (i < 3) i + 1 else 0, SpHelper.getInt("KEY_CLOSE_WIN_LOTTERY_DIALOG_COUNT", 0))
        }
        // The full-screen ad is logged under AdStandIn as "full screen 1015".
        assertTrue(waitFor { ShadowLog.getLogsForTag("AdStandIn").any { it.msg == "full screen 1015" } })
    }
}
