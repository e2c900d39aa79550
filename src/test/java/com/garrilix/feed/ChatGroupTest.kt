/*
 * Drives the group chat screen under Robolectric. Each chat is entered through
 * GroupChatManager.openGroup, and the intent it starts is replayed into a
 * BaseReplaceFragmentActivity. The main looper is idled, or its clock advanced, so that server
 * answers and timers land. Helpers read the MultiTypeAdapter's items, tap the newest envelope and
 * walk through the result page; that page's result is handed back to the chat by hand.
 * Interstitials are counted from logs under tag AdStandIn.
 */
package com.garrilix.feed

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.RecyclerView
import com.garrilix.feed.chat_group.bean.MessageLeftADBean
import com.garrilix.feed.chat_group.bean.MessageLeftRedEnvelopeBean
import com.garrilix.feed.chat_group.bean.MessageRightTextBean
import com.garrilix.feed.chat_group.ui.dialog.ChatGroupInputDialog
import com.garrilix.feed.chat_group.ui.dialog.ChatGroupMoneyWithdrawTipDialog
import com.garrilix.feed.chat_group.ui.fragment.ChatGroupResultFragment
import com.garrilix.mvvm.ui.BaseReplaceFragmentActivity
import com.garrilix.server.StandInServer
import com.garrilix.server.chatRoutes
import me.drakeet.multitype.MultiTypeAdapter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowSystemClock
import org.robolectric.shadows.ShadowToast
import unnamed.GroupChatManager
import java.lang.ref.WeakReference
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class ChatGroupTest {
    @Before
    fun setUp() = TestSupport.startServer()

    private fun opener() = Robolectric.buildActivity(Activity::class.java).setup().get()

    /** Enters group [type] as the red-paper dialog does. */
    private fun startChat(type: Int): ActivityController<BaseReplaceFragmentActivity> {
        val opener = opener()
        GroupChatManager.openGroup(opener, type, "测试群")
        // openGroup starts its page for a result, so the intent is taken from the
        // started-for-result queue, which also removes it from that queue.
        val intent = shadowOf(opener).nextStartedActivityForResult.intent
        return Robolectric.buildActivity(BaseReplaceFragmentActivity::class.java, intent).setup()
    }

    /** Enters group [type] and waits for its page. */
    private fun openChat(type: Int): Activity {
        val controller = startChat(type)
        // Items appear only after the page request has been answered and its reply has reached the
        // main thread.
        assertTrue(TestSupport.waitFor { items(controller.get()).isNotEmpty() })
        // Robolectric may hand the page over before the window shows (the timers then wait); a resume restarts them.
        return controller.pause().resume().get()
    }

    private fun list(a: Activity) = a.findViewById<RecyclerView>(R.id.recyclerView)
    /**
     * The list's adapter is cast to MultiTypeAdapter; its items are the message beans in display
     * order.
     */
    private fun items(a: Activity) = (list(a).adapter as MultiTypeAdapter).items
    private fun text(a: Activity, id: Int) = a.findViewById<TextView>(id).text.toString()
    /**
     * idleFor moves the looper's clock forward and runs everything that falls due within that
     * span.
     */
    private fun pass(millis: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    /** Taps the newest envelope in the list. */
    private fun tapEnvelope(chat: Activity) {
        // indexOfLast yields -1 when the list holds no envelope, and the holder lookup below then
        // fails the test on the !!.
        val pos = items(chat).indexOfLast { it is MessageLeftRedEnvelopeBean }
        list(chat).scrollToPosition(pos)
        // Running the looper lets the scroll and its layout happen, so the holder for pos is bound
        // before the click.
        pass(100)
        list(chat).findViewHolderForAdapterPosition(pos)!!.itemView.findViewById<View>(R.id.redBubble).performClick()
    }

    /** Takes the newest envelope: the result page opens; its back returns to the chat. Gives the page's amount. */
    private fun takeThroughResult(chat: Activity): String {
        // The balance before the tap, so the amount shown on the page can be checked against the
        // credit.
        val money = StandInServer.User.money
        tapEnvelope(chat)
        // The ad transition stays guoduye_time seconds once the home has loaded the config.
        assertTrue(TestSupport.waitWhileClockRuns(200) { shadowOf(chat).peekNextStartedActivityForResult() != null })
        val request = shadowOf(chat).nextStartedActivityForResult
        // The result page is built from the chat's own request intent, so it receives the same
        // extras the chat sent.
        val page = Robolectric.buildActivity(BaseReplaceFragmentActivity::class.java, request.intent).setup().get()
        val amount = text(page, R.id.tvResultMoney)
        // The expected balance is the old money plus the page's amount, passed through
        // StandInServer.cents; for example 10.5 plus "0.66" is compared with the server's balance
        // within 0.001.
        assertEquals(StandInServer.cents(money + amount.toDouble()), StandInServer.User.money, 0.001)
        page.findViewById<View>(R.id.tvResultBack).performClick()
        assertTrue(page.isFinishing)
        // Robolectric does not deliver the finished page's result, so the chat receives the page's
        // result code and intent here; the arrived dialog checked afterwards depends on this.
        shadowOf(chat).receiveResult(request.intent, shadowOf(page).resultCode, shadowOf(page).resultIntent)
        // Lets the chat handle the result on the main looper before callers read its views.
        pass(100)
        return amount
    }

    @Test
    fun takenEnvelopeOpensResultPageThenArrivedDialog() {
        val chat = openChat(2)
        // The title is the name passed to openGroup, followed by the member count in brackets.
        assertEquals("测试群(7)", text(chat, R.id.titleText))
        val amount = takeThroughResult(chat)
        assertEquals("+${amount}元", text(chat, R.id.tvArrivedMoney))
        val red = items(chat).last { it is MessageLeftRedEnvelopeBean } as MessageLeftRedEnvelopeBean
        // Once the envelope is taken its bean holds hb_status 2, and a later tap only shows a
        // toast.
        assertEquals(2, red.hb_status)
        // Taken: a second tap only says so.
        chat.findViewById<View>(R.id.tvArrivedClose).performClick()
        tapEnvelope(chat)
        assertEquals("该红包已领取！", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun resultPageShowsAmountAndReturnsIt() {
        val opener = opener()
        // The page shows hongbao_money as the amount and one result row per list entry, which is
        // two here.
        val json = """{"hongbao_money":"0.66","list":[{"name":"小鹿","money":"0.66"},{"name":"阿强","money":"1.20"}]}"""
        BaseReplaceFragmentActivity.start(ChatGroupResultFragment().apply {
            arguments = bundleOf("chat_group_take_red_result" to json)
        }, opener, null)
        val page = Robolectric.buildActivity(BaseReplaceFragmentActivity::class.java, shadowOf(opener).nextStartedActivity).setup().get()
        assertEquals("0.66", text(page, R.id.tvResultMoney))
        assertEquals(2, page.findViewById<RecyclerView>(R.id.rvResult).adapter!!.itemCount)
        // Back on the result page sets RESULT_OK with the amount under chat_group_get_money, and
        // takeThroughResult passes exactly that data to the chat.
        page.onBackPressedDispatcher.onBackPressed()
        assertEquals(Activity.RESULT_OK, shadowOf(page).resultCode)
        assertEquals("0.66", shadowOf(page).resultIntent.getStringExtra("chat_group_get_money"))
    }

    @Test
    fun emptyInputToastsAndSentMessageIsAnswered() {
        val chat = openChat(1)
        // The input bar is tapped first so the send controls exist; the first send has no text and
        // only produces a toast.
        chat.findViewById<View>(R.id.inputBar).performClick()
        chat.findViewById<View>(R.id.tvSend).performClick()
        assertEquals("说点什么吧~", ShadowToast.getTextOfLatestToast())
        val size = items(chat).size
        chat.findViewById<EditText>(R.id.etContent).setText("大家好")
        chat.findViewById<View>(R.id.sendView).performClick()
        // The user's line is inserted right away at the old end of the list; the answer arrives
        // later, giving size + 2.
        assertTrue(items(chat)[size] is MessageRightTextBean)
        assertTrue(TestSupport.waitFor { items(chat).size == size + 2 })
    }

    @Test
    fun closedInputDialogOpensAgainAndIsNotKept() {
        val chat = openChat(1)
        fun inputs() = TestSupport.popups<ChatGroupInputDialog>(chat)
        chat.findViewById<View>(R.id.inputBar).performClick()
        // A weak reference lets the test see whether anything still holds the closed dialog.
        val first = WeakReference(inputs().single())
        // The popup view covers the whole content, so clicking it counts as a tap outside the
        // dialog's panel.
        inputs().single().performClick() // a tap on the shade closes it
        chat.findViewById<View>(R.id.inputBar).performClick()
        // single() shows that the closed dialog is no longer attached and that only the new one
        // is.
        assertTrue(inputs().single().isShow)
        // A gc is requested on every round because one call does not guarantee a collection; the
        // first dialog must become unreachable.
        assertTrue(TestSupport.waitFor { System.gc(); first.get() == null })
    }

    @Test
    fun recreatedChatKeepsItsGroup() {
        val controller = startChat(2)
        assertTrue(TestSupport.waitFor { items(controller.get()).isNotEmpty() })
        // recreate destroys the activity and creates it again with saved state, so the page must
        // reload the same group's items and title.
        controller.recreate()
        assertTrue(TestSupport.waitFor { items(controller.get()).isNotEmpty() })
        assertEquals("测试群(7)", text(controller.get(), R.id.titleText))
    }

    @Test
    fun emptyPageShowsItsTitle() {
        // Replaces the page route with an empty list; chatRoutes in finally restores the default
        // routes so later tests get messages again.
        StandInServer.route("api/chat/page") { mapOf("people_num" to 7, "pageActionType" to 1, "list" to emptyList<Any>()) }
        val crashes = mutableListOf<Throwable>()
        val handler = Thread.getDefaultUncaughtExceptionHandler()
        // Exceptions thrown on other threads do not fail the test by themselves, so they are
        // collected here and asserted to be empty.
        Thread.setDefaultUncaughtExceptionHandler { _, e -> crashes += e }
        try {
            val chat = startChat(2).get()
            // Waits on the title, because an empty list gives no item to wait for.
            assertTrue(TestSupport.waitFor { text(chat, R.id.titleText) == "测试群(7)" })
            assertTrue(items(chat).isEmpty())
            assertEquals(listOf<Throwable>(), crashes)
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(handler)
            StandInServer.chatRoutes()
        }
    }

    @Test
    fun moneyTipContinueRunsTheCallersStep() {
        val activity = opener()
        var continued = false
        // The last argument is the caller's step, and tapping continue must run it.
        ChatGroupMoneyWithdrawTipDialog.show(activity, 2, 1) { continued = true }
        TestSupport.popups<ChatGroupMoneyWithdrawTipDialog>(activity).single().findViewById<View>(R.id.tvContinue).performClick()
        assertTrue(continued)
    }

    @Test
    fun adMessageGoesRightAfterTheThirdInsertedMessage() {
        val chat = openChat(1)
        chat.findViewById<View>(R.id.inputBar).performClick()
        // Four lines sent before any answer is handled: the third asks for the ad, the fourth comes meanwhile.
        for (i in 1..4) {
            // Moving SystemClock alone runs no looper tasks, so no answer is handled until waitFor
            // below runs the looper.
            ShadowSystemClock.advanceBy(Duration.ofMillis(900)) // past the send throttle
            chat.findViewById<EditText>(R.id.etContent).setText("m$i")
            chat.findViewById<View>(R.id.sendView).performClick()
        }
        assertTrue(TestSupport.waitFor { items(chat).any { it is MessageLeftADBean } })
        val ad = items(chat).indexOfFirst { it is MessageLeftADBean }
        // The ad must sit directly after m3, even though m4 was inserted while the ad was pending.
        assertEquals("m3", (items(chat)[ad - 1] as? MessageRightTextBean)?.msg)
    }

    @Test
    fun adMessageComesEveryThirdInsertedMessage() {
        val chat = openChat(1)
        // Group 1 starts random messages 10 s after a page with the newer-user envelope, then one
        // every ad_msg_rate (5) seconds; after three an ad message follows.
        for (i in 1..6) {
            // Each round adds five seconds of looper time, for at most 30 s; that covers the 10 s
            // start plus three messages 5 s apart.
            pass(5000)
            // A one-second waitFor runs the posted work and also ends the loop early once the ad
            // appears.
            if (TestSupport.waitFor(1) { items(chat).any { it is MessageLeftADBean } }) break
        }
        assertTrue(items(chat).any { it is MessageLeftADBean })
    }

    @Test
    fun everySecondReturnFromResultPageShowsTask10015() {
        val chat = openChat(3)
        // Interstitials show up as logs under tag AdStandIn, so counting "interstitial 10015"
        // gives how many were shown.
        fun task10015() = ShadowLog.getLogsForTag("AdStandIn").count { it.msg == "interstitial 10015" }
        takeThroughResult(chat)
        // The first return from the result page, together with its arrived dialog, shows none.
        assertEquals(0, task10015())
        // Closing the arrived dialog in group 3 brings the next envelope.
        val size = items(chat).size
        chat.findViewById<View>(R.id.tvArrivedClose).performClick()
        assertTrue(TestSupport.waitFor { items(chat).drop(size).any { it is MessageLeftRedEnvelopeBean } })
        takeThroughResult(chat)
        chat.findViewById<View>(R.id.tvArrivedClose).performClick()
        pass(100)
        // Counted after the second arrived dialog has closed, so the interstitial belongs to the
        // second return only.
        assertEquals(1, task10015())
    }
}
