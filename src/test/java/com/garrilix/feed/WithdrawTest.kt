package com.garrilix.feed

import android.view.View
import android.widget.TextView
import com.common.withdraw.dialog.PayBindDialog
import com.common.withdraw.dialog.WithdrawSelectPayTypeDialog
import com.common.withdraw.dialog.WithdrawSuccessNewDialog
import com.garrilix.common_ui.dialog.MakePaymentDialog
import com.garrilix.feed.helper.WithdrawEntryHelper
import com.garrilix.feed.ui.MainActivity
import com.garrilix.feed.ui.adapter.FeedWithdrawItemAdapter
import com.garrilix.feed.ui.dialog.WithdrawRedResultDialog
import com.garrilix.feed.ui.dialog.WithdrawTaskDialog
import com.garrilix.feed.ui.fragment.FeedWithdrawFragment
import com.garrilix.server.StandInServer.User
import com.garrilix.server.WithdrawState
import com.lxj.xpopup.core.BasePopupView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers
import unnamed.UserInfoStore

@RunWith(RobolectricTestRunner::class)
class WithdrawTest {
    private lateinit var controller: ActivityController<MainActivity>
    private lateinit var activity: MainActivity
    private lateinit var page: FeedWithdrawFragment
    private val b get() = page.mDatabind

    @Before
    fun setUp() {
        TestSupport.startServer()
        // All tests share one sandbox, so this shared state would otherwise carry over between
        // tests; every test starts from these same values.
        WithdrawState.run { videosToday = 0; coinsLeft = 3; phoneCheck = false; bound.clear(); bound.add(1); bigConfirmed.clear() }
        User.money = 12.5
        UserInfoStore.userId = User.id
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        activity = controller.get()
    }

    /** Closes the screen, so that no earlier test's withdraw dialog still hears ContinueEvent. */
    @After
    fun tearDown() {
        controller.destroy()
    }

    /** Runs the main looper (its clock too) until the condition holds. */
    private fun await(condition: () -> Boolean) = assertTrue(TestSupport.waitWhileClockRuns(condition = condition))

    /**
     * The newest popup of type T over the activity's content, or null when none is shown.
     */
    private inline fun <reified T : View> popup(): T? = TestSupport.popups<T>(activity).lastOrNull()

    private fun View.click(id: Int) = findViewById<View>(id).performClick()

    /**
     * The page is ready once its view exists and the balance shows with two decimals; for example,
     * 12.5 is shown as "12.50".
     */
    private fun open(balance: String = "12.50") {
        page = FeedWithdrawFragment()
        page.show(activity.supportFragmentManager, "withdraw")
        await { page.view != null && b.moneyText.text.toString() == balance }
    }

    /**
     * Retried until the holder at that position exists; performClick is true only when the item's
     * click listener ran.
     */
    private fun pick(position: Int) = await {
        b.recycler.findViewHolderForAdapterPosition(position)?.itemView?.performClick() == true
    }

    @Test
    fun withdrawalFromTheEntryLowersTheBalanceShown() {
        val homeMoney = { activity.findViewById<TextView>(R.id.tvMoney).text.toString() }
        await { homeMoney() == "12.5" }
        // Clears the fragment's static instance so that getInstance below returns the page this
        // entry opens, not one left by an earlier test.
        FeedWithdrawFragment::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        WithdrawEntryHelper.getInstance().withdraw(activity, activity.supportFragmentManager.fragments[0], 12.5, 5, 0) {}
        page = FeedWithdrawFragment.getInstance()
        await { page.view != null && b.moneyText.text.toString() == "12.50" }
        assertEquals("立即提现", b.withdrawButton.text.toString())
        b.withdrawButton.performClick()
        await { popup<MakePaymentDialog>() != null }
        popup<MakePaymentDialog>()!!.click(R.id.confirmBtn)
        // Confirming pays 0.30, so the balance goes from 12.50 to 12.20; the home screen shows it
        // as "12.2", with no trailing zero.
        await { b.moneyText.text.toString() == "12.20" }
        b.root.click(R.id.closeBtn) // the home shows the new balance once the dialog closes
        await { homeMoney() == "12.2" }
    }

    @Test
    fun withdrawTapBeforeTheOptionsLoadDoesNothing() {
        page = FeedWithdrawFragment()
        page.show(activity.supportFragmentManager, "withdraw")
        // Builds the view without running the looper, so the options have not loaded and the
        // adapter is still empty.
        activity.supportFragmentManager.executePendingTransactions()
        assertEquals(0, (b.recycler.adapter as FeedWithdrawItemAdapter).data.size)
        val shown = TestSupport.popups<BasePopupView>(activity)
        b.withdrawButton.performClick()
        // The list of popups is unchanged, so the tap opened nothing.
        assertEquals(shown, TestSupport.popups<BasePopupView>(activity))
    }

    @Test
    fun bigAmountIsVerifiedOnceAndPaidAfterTheUserConfirms() {
        open()
        pick(2)
        b.withdrawButton.performClick()
        // Verification is a window dialog, so ShadowDialog sees it, not the popup list.
        val verify = ShadowDialog.getLatestDialog()
        assertTrue(verify.isShowing)
        verify.findViewById<View>(R.id.verify_btn).performClick()
        await { popup<MakePaymentDialog>() != null }
        popup<MakePaymentDialog>()!!.click(R.id.closeBtn)
        assertEquals(12.5, User.money, 0.001)
        // Closing the payment dialog unselects option 2, so it has to be picked again below.
        await { !(b.recycler.adapter as FeedWithdrawItemAdapter).data[2].select }
        pick(2)
        b.withdrawButton.performClick()
        await { popup<MakePaymentDialog>() != null }
        // The latest window dialog is still the first one, so a second withdrawal is not verified
        // again.
        assertEquals(verify, ShadowDialog.getLatestDialog())
        popup<MakePaymentDialog>()!!.click(R.id.confirmBtn)
        // 12.5 minus the 5 paid leaves 7.5.
        await { User.money == 7.5 }
    }

    @Test
    fun notEnoughBalanceEarnsACoinEnvelopeThenReloads() {
        User.money = 0.1
        open("0.10")
        // A 0.10 balance changes the button's label, and a tap on it opens the envelope instead of
        // a withdrawal.
        assertEquals("快速赚钱", b.withdrawButton.text.toString())
        b.withdrawButton.performClick()
        await { popup<WithdrawRedResultDialog>() != null }
        popup<WithdrawRedResultDialog>()!!.click(R.id.closeBtn)
        assertEquals("+0.50", b.redLayout.redAddText.text.toString())
        // Robolectric leaves the dialog's window hidden from the app (the system would show it), and
        // the Lottie view plays only in a visible window.
        ReflectionHelpers.callInstanceMethod<Unit>(page.dialog!!.window!!.decorView.parent, "dispatchAppVisibility",
            ReflectionHelpers.ClassParameter.from(Boolean::class.javaPrimitiveType, true))
        // The 0.50 envelope raises 0.10 to 0.60 once the animation ends and the red layout is
        // gone.
        await { b.redLayout.root.visibility == View.GONE && b.moneyText.text.toString() == "0.60" }
    }

    @Test
    fun optionNeedingVideosPlaysARewardVideoAndIsSentOnceWatched() {
        open()
        pick(1)
        b.withdrawButton.performClick()
        popup<WithdrawTaskDialog>()!!.click(R.id.confirmBtn)
        await { WithdrawState.videosToday == 1 }
        // Jumps to the second video directly, and refresh reloads the options so the page sees it.
        // Paying 1.0 then takes 12.5 to 11.5.
        WithdrawState.videosToday = 2
        page.viewModel.refresh()
        await { (b.recycler.adapter as FeedWithdrawItemAdapter).data[1].dayVideo == 2 }
        b.withdrawButton.performClick()
        await { User.money == 11.5 }
    }

    @Test
    fun unboundAlipayOpensTheBindDialogAndARefusedBindKeepsTheBalance() {
        open()
        b.tabLayout.tabTwoBg.performClick()
        b.withdrawButton.performClick()
        await { popup<PayBindDialog>() != null }
        val dialog = popup<PayBindDialog>()!!
        assertEquals("支付宝打款失败", dialog.findViewById<TextView>(R.id.titleTv).text.toString())
        dialog.click(R.id.bindBtn)
        // AccountSdk.bindAlipay always answers false, which gives this toast and leaves the
        // balance unchanged.
        await { ShadowToast.getTextOfLatestToast() == "支付宝绑定失败" }
        assertEquals(12.5, User.money, 0.001)
    }

    @Test
    fun successDialogClosesOnEitherButton() {
        // A new dialog is built for each button; after the click, no such popup remains.
        for (button in listOf(R.id.closeBtn, R.id.confirmBtn)) {
            WithdrawSuccessNewDialog(activity).show().click(button)
            assertEquals(null, popup<WithdrawSuccessNewDialog>())
        }
    }

    @Test
    fun payTypeChoiceReportsAlipayByDefaultWechatWhenPickedAndZeroOnClose() {
        val results = mutableListOf<Int>()
        // Each call shows a new dialog and records the value its callback reports.
        fun dialog() = WithdrawSelectPayTypeDialog(activity, 1.0) { results.add(it) }.apply { show() }
        dialog().click(R.id.confirmBtn)
        dialog().apply { click(R.id.wechatItem); click(R.id.confirmBtn) }
        dialog().click(R.id.closeBtn)
        assertEquals(listOf(2, 1, 0), results)
    }
}
