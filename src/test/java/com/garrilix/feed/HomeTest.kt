/*
 * Tests the home screen and settings pages through MainActivity under Robolectric. launchHome
 * starts the activity and waits for the home's main group to show. Helpers follow started intents
 * into new activities, find shown popups by the text of a view, and lay out RecyclerViews by hand
 * so rows can be clicked. Assertions read state from SpUtils keys, the StandInServer user and the
 * AdStandIn and EventTracker logs. The lateinit controller holds the current home, and a later
 * launchHome replaces it.
 */
package com.garrilix.feed

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.View.MeasureSpec
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.garrilix.common.bean.DDHLMainModel
import com.garrilix.common.bean.UpdateInfoBean
import com.garrilix.feed.TestSupport.waitFor
import com.garrilix.feed.chat_group.ui.fragment.ChatGroupFragment
import com.garrilix.feed.helper.WithdrawEntryHelper
import com.garrilix.feed.ui.MainActivity
import com.garrilix.feed.ui.fragment.FeedHomeFragment
import com.garrilix.feed.ui.fragment.FeedWithdrawFragment
import com.garrilix.feed.ui.fragment.UserSettingFragment
import com.garrilix.server.StandInServer.User
import com.lxj.xpopup.core.BasePopupView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast
import unnamed.GsonUtils
import unnamed.LoginUtils
import unnamed.SpUtils
import unnamed.UserInfoStore

@RunWith(RobolectricTestRunner::class)
class HomeTest {
    @Before
    fun setUp() = TestSupport.startServer()

    private lateinit var controller: ActivityController<MainActivity>

    /** A home left alive stays subscribed to EventBus and would answer later tests' events. */
    @After
    fun tearDown() {
        if (::controller.isInitialized) controller.pause().stop().destroy()
    }

    /**
     * Read fresh on every access, so it follows whichever controller launchHome created last.
     */
    private val home get() = controller.get().supportFragmentManager.fragments.first() as FeedHomeFragment

    private fun launchHome(): MainActivity {
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        // The tests treat a visible gpMain as the sign that the home has loaded.
        assertTrue(waitFor { home.mDatabind.gpMain.visibility == View.VISIBLE })
        return controller.get()
    }

    /** Opens the page the activity started last, as Android would. */
    @Suppress("UNCHECKED_CAST")
    private fun follow(from: Activity): AppCompatActivity {
        // The intent is removed from the started queue, so calling follow again needs a new start.
        val intent = shadowOf(from).nextStartedActivity
        // The component's class name picks the activity type, so any AppCompatActivity page can be
        // built this way.
        val type = Class.forName(intent.component!!.className) as Class<AppCompatActivity>
        // Idling after setup lets the page's posted work run before the page is returned.
        return Robolectric.buildActivity(type, intent).setup().get().also { idle() }
    }

    /**
     * Only popups whose isShow is true are kept; popups that are attached but not showing are
     * ignored.
     */
    private fun popups(a: Activity) = TestSupport.popups<BasePopupView>(a).filter { it.isShow }

    /**
     * Matches on the text of a view because several popups share the same ids, such as
     * dialogTitle; views without the id are skipped by the null-safe calls.
     */
    private fun popupWith(a: Activity, id: Int, text: String) =
        popups(a).firstOrNull { it.findViewById<TextView>(id)?.text?.toString() == text }

    private fun text(a: Activity, id: Int) = a.findViewById<TextView>(id).text.toString()

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Lays the list out (no frames run here) and returns the row's view. */
    private fun row(rv: RecyclerView, position: Int): View {
        // Exact 1080 by 2400 specs give the list a size so rows get bound; without measure and
        // layout no holder exists and the !! below throws.
        rv.measure(MeasureSpec.makeMeasureSpec(1080, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(2400, MeasureSpec.EXACTLY))
        rv.layout(0, 0, 1080, 2400)
        return rv.findViewHolderForAdapterPosition(position)!!.itemView
    }

    private fun clickRow(rv: RecyclerView, position: Int) {
        row(rv, position).performClick()
        // Idling lets the click's posted work, such as a popup or a started page, happen before
        // the caller asserts.
        idle()
    }

    @Test
    fun homeShowsUserGroupsAndFirstEnterDialogOnce() {
        val a = launchHome()
        // Money is shown as the plain toString of the user's balance, so 10.5 reads "10.5".
        assertEquals(User.name, text(a, R.id.tvName))
        assertEquals(User.money.toString(), text(a, R.id.tvMoney))
        // The list has three rows, one for each group named in these tests.
        assertEquals(3, home.mDatabind.rvRedPaper.adapter!!.itemCount)
        assertTrue(LoginUtils.isLogin())
        // WeChat sign-in (cancelled by the stand-in), the day's interstitial, then the first group's dialog.
        assertTrue(waitFor { popupWith(a, R.id.tvRedGroupName, "新人福利群") != null })
        assertTrue(ShadowLog.getLogsForTag("AdStandIn").any { it.msg == "interstitial 10016" })
        // The first-enter flag is written false once that dialog has run, so the default of true
        // no longer applies.
        assertFalse(SpUtils.getBoolean("KEY_IS_FIRST_ENTER", true))
        clickRow(home.mDatabind.rvRedPaper, 1)
        assertTrue(popupWith(a, R.id.tvRedGroupName, "天天红包群") != null)
        // Opening a row's dialog marks that row as viewed; row() lays the list out again to read
        // the bound holder.
        assertEquals("已查看", row(home.mDatabind.rvRedPaper, 1).findViewById<TextView>(R.id.tvRedState).text.toString())
        controller.pause().stop().destroy() // the next start shows no first-enter dialog
        val again = launchHome()
        // Lets any delayed start-up popups appear before they are counted.
        idle()
        // Only the privacy agreement, not yet accepted, is asked again.
        assertEquals(listOf("用户协议与隐私政策"), popups(again).map { it.findViewById<TextView>(R.id.dialogTitle)?.text.toString() })
    }

    @Test
    fun everySecondReturnFromAGroupShowsTask10018() {
        launchHome()
        idle()
        // The counter reads 1 after the first return and goes back to 0 after the second, which is
        // when interstitial 10018 is shown.
        repeat(2) { i ->
            clickRow(home.mDatabind.rvRedPaper, 0)
            // Pausing and resuming stands in for coming back from the group page, which is when
            // the home counts the return.
            controller.pause().resume()
            idle()
            // Default -1 would show that the key was never written.
            assertEquals(if (i == 0) 1 else 0, SpUtils.getInt("KEY_HOME_BACK_FROM_CHAT_GROUP_COUNT", -1))
        }
        assertTrue(ShadowLog.getLogsForTag("AdStandIn").any { it.msg == "interstitial 10018" })
    }

    @Test
    fun redPaperDialogOpensItsGroupOnceAndCloses() {
        val a = launchHome()
        clickRow(home.mDatabind.rvRedPaper, 2)
        // Row 2 opens the third group's dialog; the !! fails the test if that dialog is missing.
        val dialog = popupWith(a, R.id.tvRedGroupName, "整点抢红包群")!!
        dialog.findViewById<View>(R.id.btnRedOpen).performClick()
        // The second click must start nothing more, and the null check below proves only one page
        // was started.
        dialog.findViewById<View>(R.id.btnRedOpen).performClick() // a double tap enters once
        val intent = shadowOf(a).nextStartedActivity
        // The started intent names ChatGroupFragment under the extra fragment and carries the
        // group name inside the arguments bundle.
        assertEquals(ChatGroupFragment::class.java.name, intent.getStringExtra("fragment"))
        assertEquals("整点抢红包群", intent.getBundleExtra("arguments")!!.getString("chat_group_name"))
        assertNull(shadowOf(a).nextStartedActivity)
        assertFalse(dialog.isShow)
        // The expected message ends with the JVM name of an anonymous class inside
        // ADPlanRedPaperDialog.
        assertTrue(ShadowLog.getLogsForTag("EventTracker").any { it.msg == "click_ADPlanRedPaperDialog\$1" })
        clickRow(home.mDatabind.rvRedPaper, 0)
        val second = popupWith(a, R.id.tvRedGroupName, "新人福利群")!!
        // Closing the dialog instead of opening it must dismiss it without starting anything.
        second.findViewById<View>(R.id.btnRedClose).performClick()
        assertFalse(second.isShow)
        assertNull(shadowOf(a).nextStartedActivity)
    }

    @Test
    fun withdrawEntryTipsOrWithdrawDialog() {
        val a = launchHome()
        a.findViewById<View>(R.id.btnWithdraw).performClick()
        idle()
        // The withdraw button stores the group it uses as JSON under group_info, and that must be
        // the first group.
        val group = GsonUtils.fromJson(SpUtils.getString("group_info"), DDHLMainModel.Result.MyList::class.java)!!
        assertEquals("新人福利群", group.name)
        // getInstance returns the fragment that the button showed, so the test can check it and
        // close it.
        val withdraw = FeedWithdrawFragment.getInstance()
        assertTrue(withdraw.isAdded)
        withdraw.dismissWithResult()
        idle()
        // The chat group's entry: the callback runs when the withdraw dialog goes.
        var dismissed = false
        // With 3 as the last argument, the tip below reports no withdrawals left, so 2 still
        // allows one and the withdraw dialog opens.
        WithdrawEntryHelper.getInstance().withdraw(a, home, 5.0, 3, 2) { dismissed = true }
        idle()
        // Dismissing the dialog that this call showed must run the callback.
        withdraw.dismissWithResult()
        assertTrue(dismissed)
        // No balance: reason 0; no withdrawal left today: reason 1.
        WithdrawEntryHelper.getInstance().withdraw(a, home, 0.0, 3, 0) {}
        // A zero balance shows the tip popup instead of the withdraw dialog.
        assertTrue(popupWith(a, R.id.titleTv, "账户红包余额不足") != null)
        WithdrawEntryHelper.getInstance().withdraw(a, home, 5.0, 3, 3) {}
        assertTrue(popupWith(a, R.id.titleTv, "可提现次数不足") != null)
    }

    private fun openSettings(): Pair<AppCompatActivity, UserSettingFragment> {
        val a = launchHome()
        a.findViewById<View>(R.id.btnSettings).performClick()
        val page = follow(a)
        val fragment = page.supportFragmentManager.fragments.first() as UserSettingFragment
        // The settings list has six rows once loaded, and the row indexes used below depend on
        // that order.
        assertTrue(waitFor { fragment.mDatabind.rvSetting.adapter!!.itemCount == 6 })
        return page to fragment
    }

    @Test
    fun settingsRowsUpdateCheckAndVoiceSwitch() {
        val (page, fragment) = openSettings()
        val rv = fragment.mDatabind.rvSetting
        // The installed version is 1.0.0, so the version the server offers, named 1.0.2, counts as
        // newer.
        clickRow(rv, 0) // version row: the server offers version 2
        assertTrue(waitFor { popupWith(page, R.id.dialogTitle, "发现新版本 v1.0.2") != null })
        // A newer version also puts a dot on the version row.
        assertEquals(View.VISIBLE, row(rv, 0).findViewById<View>(R.id.vNoticeDot).visibility)
        // Nothing newer: "latest" and the dot goes.
        fragment.mViewModel.checkUpdate("2")
        assertTrue(waitFor { ShadowToast.getTextOfLatestToast() == "当前已是最新版本" })
        assertEquals(View.GONE, row(rv, 0).findViewById<View>(R.id.vNoticeDot).visibility)
        // A bean of the installed version is "latest" as well; a refused check shows the server's message.
        fragment.mViewModel.updateInfoResult.value = UpdateInfoBean(1, "1.0.0", null, null)
        // Still only one popup, the update prompt from the first check.
        assertEquals(1, popups(page).size)
        // An empty version string makes the server refuse the check, and its message is shown.
        fragment.mViewModel.checkUpdate("")
        assertTrue(waitFor { ShadowToast.getTextOfLatestToast() == "版本号无效" })
        fragment.mDatabind.switchBackgroundVoice.performClick()
        // The switch writes its state straight to SpUtils, and one click leaves it true.
        assertTrue(SpUtils.getBoolean("IS_OPEN_BACKGROUND_VOICE"))
    }

    @Test
    fun settingsRowOpensItsWebPage() {
        val (page, fragment) = openSettings()
        clickRow(fragment.mDatabind.rvSetting, 1)
        val web = follow(page)
        // Row 1 opens the web page titled as the user agreement.
        assertEquals("用户协议", text(web, R.id.common_web_title))
        assertEquals("https://www.example.com/about/2.html",
            shadowOf(web.findViewById<android.webkit.WebView>(R.id.common_web_view)).lastLoadedUrl)
    }

    @Test
    fun aboutUsShowsVersionAndNameAndGuardsPrivacy() {
        val (page, fragment) = openSettings()
        clickRow(fragment.mDatabind.rvSetting, 2)
        val about = follow(page)
        // The version and the app name are read from the app itself.
        assertEquals("v1.0.0", text(about, R.id.tvAboutVersion))
        assertEquals("惊喜点点", text(about, R.id.tvAboutName))
        about.findViewById<View>(R.id.rowUserAgreement).performClick()
        assertEquals("用户协议", shadowOf(about).nextStartedActivity.getStringExtra("Title"))
        about.findViewById<View>(R.id.rowPrivacySetting).performClick()
        // The privacy row shows nothing until the agreement has been accepted.
        assertTrue(popups(about).isEmpty()) // agreement not accepted yet
        // The agreement dialog belongs to the home activity, not to this page; confirming it
        // accepts the agreement.
        popupWith(controller.get(), R.id.dialogTitle, "用户协议与隐私政策")!!.findViewById<View>(R.id.dialogConfirm).performClick()
        about.findViewById<View>(R.id.rowPrivacySetting).performClick()
        popupWith(about, R.id.dialogTitle, "隐私设置")!!.findViewById<View>(R.id.dialogConfirm).performClick()
        // Confirming the privacy settings opens the system's app details screen.
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", shadowOf(about).nextStartedActivity.action)
    }

    @Test
    fun logOutConfirmsWithServerAndForgetsTheUser() {
        val (page, fragment) = openSettings()
        clickRow(fragment.mDatabind.rvSetting, 5)
        val logOut = follow(page)
        // With an unknown user id the server refuses the log-out, shows its message and the page
        // stays open.
        UserInfoStore.userId = "nobody"
        logOut.findViewById<View>(R.id.dialogConfirm).performClick()
        assertTrue(waitFor { ShadowToast.getTextOfLatestToast() == "账号不存在" })
        assertFalse(logOut.isFinishing)
        // Restoring the real id lets the second confirm succeed; the page finishes and the login
        // state is cleared.
        UserInfoStore.userId = User.id
        logOut.findViewById<View>(R.id.dialogConfirm).performClick()
        assertTrue(waitFor { logOut.isFinishing })
        assertFalse(LoginUtils.isLogin())
    }
}
