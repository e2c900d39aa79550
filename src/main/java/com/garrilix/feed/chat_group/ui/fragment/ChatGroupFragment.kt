/*
 * Runs a chat-group screen whose RecyclerView lists text, ad and red-envelope messages that arrive
 * through ChatGroupViewModel LiveData. A successful page load fills or extends messageList. After
 * that, delayed coroutine requests keep adding messages: random messages, a feed (ad) message
 * after every few inserts, and next-red replies. Each handler adds through addMessage, reassigns
 * the adapter items and notifies the adapter. Tapping an envelope passes checkCanOpenRed and then,
 * depending on hb_type, an ad transition dialog or a direct claim; the claim result either shows
 * an arrival dialog in place or opens the result screen, and the result screen's return shows the
 * dialog and restarts message flow. Mutable flags such as currentRedEnvelope, redLoading,
 * needRandomMessage, needLoadNextRed, pendingResultShow and pendingRedArrived carry state between
 * these callbacks, and touching the list pauses auto-scroll for static_oper_time seconds.
 */
package com.garrilix.feed.chat_group.ui.fragment

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.text.TextUtils
import android.view.MotionEvent
import android.view.View
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.os.bundleOf
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.garrilix.common.bean.chat_group.ChatGroupFeedMessageBean
import com.garrilix.common.bean.chat_group.ChatGroupGetNextRedBean
import com.garrilix.common.bean.chat_group.ChatGroupMessageBackBean
import com.garrilix.common.bean.chat_group.ChatGroupMessageBean
import com.garrilix.common.bean.chat_group.ChatGroupNewerRedExpireBean
import com.garrilix.common.bean.chat_group.ChatGroupPageBean
import com.garrilix.common.bean.chat_group.ChatGroupPageRefreshBean
import com.garrilix.common.bean.chat_group.ChatGroupRandomMessageBean
import com.garrilix.common.bean.chat_group.ChatGroupResultBean
import com.garrilix.common.dialog.ADTransitionDialog
import com.garrilix.common.event.ChatGroupFinishEvent
import com.garrilix.common.helper.ToastHelper
import com.garrilix.common.network.ApiResource
import com.garrilix.common.network.Refreshable
import com.garrilix.common.network.Status
import com.garrilix.feed.R
import com.garrilix.feed.chat_group.bean.MessageLeftADBean
import com.garrilix.feed.chat_group.bean.MessageLeftRedEnvelopeBean
import com.garrilix.feed.chat_group.bean.MessageLeftTextBean
import com.garrilix.feed.chat_group.bean.MessageRightTextBean
import com.garrilix.feed.chat_group.ui.dialog.ChatGroupInputDialog
import com.garrilix.feed.chat_group.ui.dialog.ChatGroupMoneyWithdrawTipDialog
import com.garrilix.feed.chat_group.ui.dialog.ChatGroupRedArrivedDialog
import com.garrilix.feed.databinding.FragmentChatGroupBinding
import com.garrilix.feed.helper.WithdrawEntryHelper
import com.garrilix.feed.ui.fragment.NineLotteryFragment
import com.garrilix.feed.viewmodel.ChatGroupViewModel
import com.garrilix.mvvm.base.BaseVmDbFragment
import com.garrilix.mvvm.ui.BaseReplaceFragmentActivity
import com.lxj.xpopup.core.BasePopupView
import me.drakeet.multitype.MultiTypeAdapter
import me.hgj.jetpackmvvm.ext.view.gone
import me.hgj.jetpackmvvm.ext.view.visible
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.math.BigDecimal
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import unnamed.ActivityUtils
import unnamed.ADMessageBinder
import unnamed.AppConfigHolder
import unnamed.DateUtils
import unnamed.DensityUtils
import unnamed.LeftTextBinder
import unnamed.LoadingHelper
import unnamed.LogUtils
import unnamed.NetworkChangeReceiver
import unnamed.RedEnvelopeBinder
import unnamed.RedEnvelopeListener
import unnamed.RightTextBinder
import unnamed.SpUtils
import unnamed.StatusBarUtils
import unnamed.TaskCodes
import unnamed.TaskHelper
import unnamed.ThrottleUtils
import unnamed.UserInfoHelper
import unnamed.ViewUtils

/**
 * Implements Refreshable through refreshData, which the first onResume and the withdraw callback
 * call to request a next red envelope at position 1.
 */
class ChatGroupFragment : BaseVmDbFragment<ChatGroupViewModel, FragmentChatGroupBinding>(),
    Refreshable {


    /**
     * Set when onSendClick runs with type 1, so that the next showInputDialog builds a fresh
     * dialog instead of only dismissing the open one; showInputDialog clears it again.
     */
    private var keepInputDialog = false
    /**
     * Holds the input dialog returned by ChatGroupInputDialog.show, reused by showInputDialog to
     * dismiss or refocus it.
     */
    private var popupView: BasePopupView? = null

    /**
     * view click event
     */
    inner class Controller {

        fun onBackClick() {
            LogUtils.d("ChatGroupFragment", "click_back")

            activity?.finish()
        }

        /**
         * Does nothing until a refresh or page load has filled hb_tx_task; a missing user_money is
         * passed as 0.0 and missing counts as 0, and the helper's callback refreshes the page data
         * afterwards.
         */
        fun onWithdrawClick() {
            LogUtils.d("ChatGroupFragment", "click_withdraw")

            if (refreshBean?.hb_tx_task == null) {
                return
            }
            LogUtils.d(
                "ChatGroupFragment", "withdraw_info_json:${
                    gson.toJson(
                        refreshBean?.hb_tx_task
                    )
                }"
            )

            WithdrawEntryHelper.getInstance().withdraw(
                mActivity,
                this@ChatGroupFragment,
                refreshBean?.user_money?.toDouble() ?: 0.0,
                refreshBean?.hb_tx_task?.total_num ?: 0,
                refreshBean?.hb_tx_task?.lq_num ?: 0
            ) {
                refreshData()
            }
        }


        /**
         * Shares the throttle key "send_msg" with onMoneyClick, so a send and a money tap within
         * 800 ms of each other block one another.
         */
        fun onSendClick(type: Int) {
            if (!ThrottleUtils.check("send_msg", 800)) return
            LogUtils.d("ChatGroupFragment", "click_send")

            // Null or whitespace-only input trims to null or empty and only shows a toast.
            val inputTrim = mViewModel.inputLiveData.value?.trim()

            if (TextUtils.isEmpty(inputTrim)) {
                ToastHelper.show(getString(R.string.chat_group_what_you_say))
                return
            }

            if (messageList == null || isPageInvalid()) {
                return
            }

            // Builds the outgoing bubble directly as MessageRightTextBean; type 3 matches the type
            // that addMessage maps to this class. An empty user name falls back to the fixed
            // literal.
            val rightText = MessageRightTextBean().apply {
                msg = inputTrim
                val userName = UserInfoHelper.getInstance().name.run {
                    if (TextUtils.isEmpty(this)) "我" else this
                }
                name = userName
                touxiang = UserInfoHelper.getInstance().avatar
                this.type = 3
            }

            if (type == 1) {
                keepInputDialog = true
            }
            // Clears the shared input text and deactivates the send button before the list
            // changes, so a second tap finds empty input.
            mViewModel.inputLiveData.value = ""
            mDatabind.inputBar.sendView.isActivated = false

            messageList?.add(rightText)

            // The message is always appended, but notifying, scrolling and sendMessage need at
            // least two items because the changed range starts at size - 2; for example, going
            // from 4 to 5 items inserts at 4, refreshes from 3 and scrolls to 4.
            val size = messageList?.size ?: 0
            if (size > 1) {
                messageAdapter.apply {
                    notifyItemInserted(size - 1)
                    notifyItemRangeChanged(size - 2, size - 1)
                }
                mDatabind.recyclerView.scrollToPosition(size - 1)

                mViewModel.sendMessage(groupType.toString())
            }
        }

        /**
         * Checks run in a fixed order: remaining payouts (sy_dk_num) first, then whether a video
         * task exists, then progress. Example: video_num 5, user_video_num 3, sy_dk_num 2 opens
         * the tip dialog with 2 videos left and 2 payouts.
         */
        fun onMoneyClick() {
            if (!ThrottleUtils.check("send_msg", 800)) return

            val videoNum = refreshBean?.ew_tx_task?.video_num ?: 0
            val userVideoNum = refreshBean?.ew_tx_task?.user_video_num ?: 0
            val syDkNum = refreshBean?.ew_tx_task?.sy_dk_num ?: 0

            //when sy_dk_num is 0  show tip
            if (syDkNum <= 0) {
                ToastHelper.show("今日打款机会已用完，请明日再来！")
                return
            }


            if (videoNum <= 0) {
                // Without a video task the progress panel is hidden here as well as in
                // updateMoneyProgress.
                mDatabind.includeMoneyWithdrawProgress.root.gone()
                ToastHelper.show("暂无现金打款任务！")
                return
            }

            // Once watched videos reach the target, the lottery dialog opens, and closing it
            // refreshes the page data so the new counts show.
            if (userVideoNum >= videoNum) {
                NineLotteryFragment.newInstance().apply {
                    setCloseListener {
                        refreshData()
                    }
                }.showDialog(parentFragmentManager)
            } else {
                ChatGroupMoneyWithdrawTipDialog.show(
                    mActivity,
                    videoNum - userVideoNum,
                    syDkNum
                )
            }
        }

    }


    /**
     * Each handler reassigns its items to messageList after changing the list; the binders are
     * registered in initRecycler.
     */
    private val messageAdapter: MultiTypeAdapter by lazy {
        MultiTypeAdapter()
    }

    /**
     * is need request random message
     */
    private var needRandomMessage = false

    //position of insert ad message
    private var insertPosition = -1

    /**
     * dispose count down job
     */
    private var countDownJob: Job? = null
    /**
     * Set when a claim result arrives while the fragment is not resumed; onResume then shows the
     * result from resultLiveData's current value.
     */
    private var pendingResultShow = false
    /**
     * Latest successful page data; besides the list, it supplies ad_msg_rate, appear_ad_msg_num,
     * static_oper_time and the cpad counters read throughout the fragment.
     */
    private var pageBean: ChatGroupPageBean? = null
    /**
     * Raised when a group-3 countdown completes, when next-red returns no messages, or after an
     * arrival dialog in group 3; loadInitialRedIfNeeded clears it only when it sends a request.
     */
    private var needLoadNextRed = false
    /**
     * Makes only the first onResume trigger refreshData.
     */
    private var needRefreshOnResume = true

    /**
     * result page launcher
     */
    private var resultLauncher: ActivityResultLauncher<Intent>? = null
    /**
     * Counts non-ad items inserted since the last feed request; the adapter data observer resets
     * it once appear_ad_msg_num is reached.
     */
    private var messageInsertCount = 0
    private var networkReceiver: NetworkChangeReceiver? = null


    /**
     * group type
     */
    private var groupType: Int? = -1

    /**
     * group name
     */
    private var groupName: String? = ""

    /**
     * message list
     */
    private var messageList: MutableList<Any>? = mutableListOf()

    /**
     * One Gson instance serves addMessage's type conversion, result serialization and log output.
     */
    private val gson: Gson by lazy { Gson() }

    //当前红包信息
    private var currentRedEnvelope: MessageLeftRedEnvelopeBean? = null

    //红包到账
    private var pendingRedArrived = false

    /**
     * redLoading (below) is true from an envelope tap in group 1 or 2 until a result, expiry or
     * random-expire clears it; while it is true, random-message requests pass "2".
     */
    @Volatile
    private var redLoading = false

    /**
     * The single pending delayed random-message request; requestRandomMessage cancels it before
     * launching a new one.
     */
    private var randomJob: Job? = null
    /**
     * Threshold seen by onBackFromResult in this instance; 0 until the first return from the
     * result screen.
     */
    private var backFromResultCount = 0

    /**
     * Starts as an empty instance so onPageLoaded can copy page fields into it; onRefreshBean
     * replaces it whole.
     */
    private var refreshBean: ChatGroupPageRefreshBean? = ChatGroupPageRefreshBean()
    private var pendingDelayedRandom = false
    /**
     * Posted on the RecyclerView for 10 s when a group-1 page holds envelopes of type 3 or 4, and
     * removed when a newer envelope is tapped.
     */
    private val delayedRandomRunnable = Runnable { delayedRandom() }
    /**
     * Cached window y of the money region, measured when the first arrival dialog is shown and
     * also stored in SpUtils.
     */
    private var moneyRegionTop = 0

    /**
     * autoScroll is cleared on touch down and restored by resumeScrollRunnable; the insert
     * handlers only smooth-scroll while it is true.
     */
    @Volatile
    private var autoScroll: Boolean = true

    /**
     * 延时恢复自动滚动
     */
    private val resumeScrollRunnable = Runnable { resumeAutoScroll() }


    /**
     * The title starts as the plain group name; onPageLoaded later appends people_num.
     */
    override fun initData() {
        mDatabind.lifecycleOwner = this@ChatGroupFragment
        mDatabind.controller = Controller()
        mDatabind.viewModel = mViewModel

        mDatabind.titleText.text = groupName
    }

    /**
     * readArgument must run first because the needRandomMessage decision and every later groupType
     * check depend on it.
     */
    override fun initView(savedInstanceState: Bundle?) {
        readArgument(savedInstanceState)
        LogUtils.d("ChatGroupFragment", "groupType:$groupType  groupName:$groupName")

        // Every group except 1 starts with random messages enabled; group 1 enables them after its
        // page loads, either at once or after the 10 s delay.
        if (groupType != 1) {
            needRandomMessage = true
        }

        // Pull-to-refresh stays off until the first successful page load turns it on.
        mDatabind.refreshLayout.setEnabledRefresh(false)
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        initStatusBar()
        registerActivityResult()
        registerNetworkReceiver()
        initListeners()
        initRecycler()
        setupTouchListener()
    }


    @SuppressLint("NotifyDataSetChanged")
    override fun createObserver() {
        // Every view-model stream is routed to a handler, and most handlers start by returning
        // early when isPageInvalid is true.
        mViewModel.pageLiveData.observe(this) { onPageLoaded(it) }
        mViewModel.messageBackLiveData.observe(this) { onMessageBack(it) }
        mViewModel.resultLiveData.observe(this) { onResultBean(it) }
        mViewModel.randomExpireLiveData.observe(this) { onRandomExpire(it) }
        mViewModel.refreshLiveData.observe(this) { onRefreshBean(it) }
        mViewModel.newerExpireLiveData.observe(this) { onNewerRedExpire(it) }
        mViewModel.newerRedLiveData.observe(this) { onNewerRedResult(it) }
        mViewModel.feedLiveData.observe(this) { onFeedMessage(it) }
        mViewModel.randomLiveData.observe(this) { onRandomMessage(it) }
        mViewModel.nextRedLiveData.observe(this) { onNextRed(it) }
    }

    override fun layoutId(): Int = R.layout.fragment_chat_group

    /**
     * 刷新数据
     */
    override fun refreshData() {
        // Position 1 marks this path in the request; pull-to-refresh uses 2.
        fetchNextRed(1)
    }

    override fun onResume() {
        super.onResume()

        // Runs on every resume but does nothing until a page has loaded, because
        // requestRandomMessage returns when pageLiveData has no data.
        requestRandomMessage(2)
        if (needRefreshOnResume) {
            needRefreshOnResume = false
            refreshData()
        }
        // Shows a result that arrived while the fragment was paused, using the view model's latest
        // result value.
        if (pendingResultShow) {
            pendingResultShow = false
            showRedResult(mViewModel.resultLiveData.value)
        }
        StatusBarUtils.refresh(activity)
    }

    override fun onDestroyView() {
        LoadingHelper.dismiss()
        // Stops both delayed coroutines so no countdown or random request fires after the view is
        // gone.
        countDownJob?.takeUnless { it.isCancelled }?.cancel()
        randomJob?.takeUnless { it.isCancelled }?.cancel()

        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
        // The receiver registered in registerNetworkReceiver is released here.
        mActivity?.unregisterReceiver(networkReceiver)
        super.onDestroyView()
    }

    private fun initStatusBar() {
        StatusBarUtils.init(activity)
        ViewUtils.setHeight(mDatabind.flStatusBar, StatusBarUtils.getHeight(activity))
    }

    /**
     * The legality check needs a Boolean false to throw. With saved state present, getString with
     * a default returns a String, so a restore always passes; without saved state, arguments that
     * lack the flag or set it false throw, and null arguments give null and pass.
     */
    private fun readArgument(savedInstanceState: Bundle?) {
        // Saved state wins over the arguments where it holds the key; with neither present
        // groupType and groupName stay null rather than -1 or "".
        groupType = savedInstanceState?.takeIf { it.containsKey("chat_group_type") }?.getInt(
            "chat_group_type", -1
        ) ?: arguments?.getInt(
            "chat_group_type", -1
        )
        groupName = savedInstanceState?.getString(
            "chat_group_name"
        ) ?: arguments?.getString(
            "chat_group_name", ""
        )
        val isLegalJump: Any? = savedInstanceState?.getString(
            "chat_group_is_legal_jump", ""
        ) ?: arguments?.getBoolean(
            "chat_group_is_legal_jump", false
        )
        if (isLegalJump == false) {
            throw IllegalAccessError("Please use 'ChatGroupJumpHelper' to jump!")
        }
    }

    private fun initListeners() {
        //refresh layout
        mDatabind.refreshLayout.setOnRefreshListener {
            // Pull-to-refresh requests a next envelope at position 2 unless the page is invalid.
            onRefresh()
        }
        //footer click
        mDatabind.inputBar.root.setOnClickListener { onFooterClick(it) }
    }

    /**
     * Maps each message bean class to its binder; only the red-envelope binder gets
     * redEnvelopeListener, so envelope taps reach the fragment.
     */
    private fun initRecycler() {
        messageAdapter.apply {
            register(MessageLeftTextBean::class.java, LeftTextBinder())
            register(MessageRightTextBean::class.java, RightTextBinder())
            register(
                MessageLeftRedEnvelopeBean::class.java,
                RedEnvelopeBinder(redEnvelopeListener)
            )
            register(MessageLeftADBean::class.java, ADMessageBinder())
        }

        // Only onItemRangeInserted is overridden, so full refreshes through notifyDataSetChanged
        // (page loads and message-back) never count toward ad insertion.
        messageAdapter.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onItemRangeInserted(positionStart: Int, itemCount: Int) {
                LogUtils.d(
                    "ChatGroupFragment",
                    "has_data_insert:itemCount=$positionStart  itemCount=$itemCount currentInsertMsgCount=$messageInsertCount appear_ad_msg_num=${pageBean?.appear_ad_msg_num}"
                )

                // Only the first inserted item is checked: a range that starts with an ad is
                // skipped as a whole, so the ad moves done in onFeedMessage do not count.
                val item = messageAdapter.items[positionStart]
                if (item !is MessageLeftADBean) {
                    messageInsertCount += itemCount
                    LogUtils.d("ChatGroupFragment", "final_currentInsertMsgCount=$messageInsertCount")

                    // With the default threshold of 3, the third counted insert at positionStart
                    // 10 sets insertPosition to 11, requests a feed message and resets the counter
                    // to 0.
                    val appearAdMsgNum = pageBean?.appear_ad_msg_num ?: 3
                    if (messageInsertCount >= appearAdMsgNum) {
                        LogUtils.d("ChatGroupFragment", "final_current_insert_position=$messageInsertCount")
                        insertPosition = positionStart + 1
                        requestFeedMessage()
                        messageInsertCount = 0
                    }
                }
            }
        })

        mDatabind.recyclerView.apply {
            layoutManager =
                LinearLayoutManager(activity, RecyclerView.VERTICAL, false)
            // Without an item animator, the frequent single-item inserts and range refreshes do
            // not animate.
            itemAnimator = null
            adapter = messageAdapter
        }
    }


    private fun onRefresh() {
        if (isPageInvalid()) return
        fetchNextRed(2)
    }


    private val redEnvelopeListener = object : RedEnvelopeListener {
        // Taps are rejected while the page is invalid or checkCanOpenRed fails; otherwise the
        // tapped envelope becomes currentRedEnvelope, which all later claim and status steps use.
        override fun onRedEnvelopeClick(redEnvelopeBean: MessageLeftRedEnvelopeBean) {
            if (isPageInvalid()) {
                return
            }

            if (!checkCanOpenRed(redEnvelopeBean)) {
                return
            }

            currentRedEnvelope = redEnvelopeBean
            // In groups 1 and 2, the first tap reloads the page; redLoading then blocks further
            // reloads and switches random requests to "2" until it is cleared.
            if (groupType == 1 || groupType == 2) {
                if (!redLoading) {
                    mViewModel.loadPage()
                }
                redLoading = true
            }

            // Types 3 and 4 take the newer-envelope path, which checks expiry before claiming.
            val isNewer =
                redEnvelopeBean.hb_type == 3 || redEnvelopeBean.hb_type == 4
            LogUtils.d("ChatGroupFragment", "is_newer:$isNewer  red_type:${redEnvelopeBean.hb_type}")

            if (groupType == 1) {
                // A newer envelope in group 1 cancels the pending 10 s random start; type 4 goes
                // straight to the expiry check without the ad transition.
                if (isNewer) {
                    mDatabind.recyclerView.removeCallbacks(delayedRandomRunnable)
                    if (redEnvelopeBean.hb_type == 4) {
                        checkNewerRedExpire(1)
                        return
                    }
                }
            } else if (groupType == 3) {
                // Tapping in group 3 cancels the running countdown; a cancelled job skips the
                // next-red load in its completion handler.
                countDownJob?.takeIf { !it.isCancelled || !it.isCompleted || it.isActive }
                    ?.let { it.cancel() }
            }

            // Types 1 and 3 always show the transition dialog first, then claim (type 1) or check
            // expiry (type 3); type 2 shows it only when ad_status is 1; any other type claims at
            // once.
            when (redEnvelopeBean.hb_type) {
                1, 3 -> {
                    ADTransitionDialog.show(mActivity) {
                        if (isNewer) {
                            checkNewerRedExpire(1)
                        } else {
                            requestRedEnvelope(2)
                        }
                    }
                }
                2 -> {
                    if (redEnvelopeBean.ad_status == 1) {
                        ADTransitionDialog.show(mActivity, "观看5s广告即可到账") {
                            requestRedEnvelope(2)
                        }
                    } else {
                        requestRedEnvelope(2)
                    }
                }
                else -> {
                    requestRedEnvelope(2)
                }
            }
        }
    }

    /**
     * Both values are sent as strings, so a null groupType is sent as "null".
     */
    private fun fetchNextRed(position: Int, type: Int? = 1) {
        mViewModel.fetchRed(position.toString(), groupType.toString(), type)
    }

    /**
     * needLoadNextRed is cleared only when a request is actually sent, so a flag raised while
     * hidden or invalid stays set for the next network change or dialog callback.
     */
    @Synchronized
    private fun loadInitialRedIfNeeded() {
        if (!needLoadNextRed || isPageInvalid() || !isVisible || !ActivityUtils.isAlive(
                mActivity!!
            )
        ) return

        needLoadNextRed = false
        mViewModel.loadInitialRed(groupType.toString())
    }

    /**
     * Only the first message in the reply is added. The handler then chains the next random
     * request, which creates a loop paced by ad_msg_rate; an empty reply retries with position 3.
     */
    private fun onRandomMessage(it: ChatGroupRandomMessageBean?) {
        if (isPageInvalid()) {
            return
        }

        val listSize = it?.list?.size ?: 0

        var sendPosition: Int

        if (it != null && listSize > 0) {
            val firstRedIndex = it.list?.indexOfFirst { redItem ->
                redItem.type == 1
            }
            // The list is non-null here because listSize > 0, so this runs when the reply contains
            // a type-1 envelope and closes the oldest open one first.
            if (firstRedIndex == null || firstRedIndex != -1) {
                markLastRedTaken()
            }
            val redEnvelopeMsg = it.list?.get(0)
            messageList = addMessage(redEnvelopeMsg, messageList!!)
            messageAdapter.items = messageList!!
            sendPosition = messageList?.size ?: 0
            // Example: growing from 7 to 8 items notifies an insert at 7 and a refresh from 6,
            // then scrolls to 7 if auto-scroll is on.
            if (sendPosition > 1) {
                messageAdapter.apply {
                    notifyItemInserted(sendPosition - 1)
                    notifyItemRangeChanged(sendPosition - 2, sendPosition - 1)
                }

                if (autoScroll) {
                    mDatabind.recyclerView.smoothScrollToPosition(sendPosition - 1)
                }
            }

            // A new envelope in group 3 starts its countdown, unless one is already running.
            if (groupType == 3 && (firstRedIndex == null || firstRedIndex != -1)) {
                startSpellSpeedCountDown()
            }
            requestRandomMessage(4)

        } else {
            requestRandomMessage(3)
        }
    }

    /**
     * position is used only in logs. Each guard returns silently: no activity, invalid page, a
     * random load already running, no loaded page, a hidden fragment, or a dead activity or
     * needRandomMessage false.
     */
    @Synchronized
    private fun requestRandomMessage(position: Int) {
        if (mActivity == null) {
            return
        }

        LogUtils.d("ChatGroupFragment", "start_one_random_message_call_position:$position")
        val loadedPage = mViewModel.pageLiveData.value?.data
        LogUtils.d(
            "ChatGroupFragment",
            "start_one_random_message:${mViewModel.isLoadingRandom()} ${loadedPage != null}   isVisible=${isVisible}  isResumed=${isResumed} isHidden=${isHidden}${ActivityUtils.isAlive(mActivity!!)}  $needRandomMessage"
        )
        if (isPageInvalid() || mViewModel.isLoadingRandom()) {
            return
        }

        loadedPage ?: return

        if (!isVisible) {
            return
        }
        if (ActivityUtils.isAlive(mActivity!!) && needRandomMessage) {

            // Cancelling the previous job keeps at most one delayed request pending, so repeated
            // calls restart the wait instead of stacking requests.
            randomJob?.takeIf { !it.isCancelled || !it.isCompleted || it.isActive }?.let { it.cancel() }
            randomJob = lifecycleScope.launch {
                // ad_msg_rate is in seconds; a missing value gives 5, a 5000 ms wait, and
                // visibility and validity are checked again afterwards.
                val delayDuration = (pageBean?.ad_msg_rate ?: 5) * 1000L
                delay(delayDuration)

                if (!isVisible || isPageInvalid()) {
                    return@launch
                }

                // The second argument is "2" while an envelope claim is in progress or for group
                // 3, and "0" otherwise.
                mViewModel.requestRandomMessage(
                    groupType.toString(),
                    if (redLoading) {
                        "2"
                    } else if (groupType == 3) {
                        "2"
                    } else {
                        "0"
                    }
                )
            }
        }
    }

    /**
     * 延迟开始随机消息
     */
    private fun delayedRandom() {
        // Used only by the 10 s group-1 delay: it enables random messages, then requests one.
        needRandomMessage = true
        requestRandomMessage(1)
    }

    /**
     * Only an explicit true counts, and only groups 1 and 2 react, by closing the oldest open
     * envelope and ending the loading state.
     */
    private fun onRandomExpire(it: Boolean?) {
        if (isPageInvalid() || it != true) {
            return
        }
        LogUtils.d("ChatGroupFragment", "get_one_random_msg333:expire")
        if (groupType != 1 && groupType != 2) {
            return
        }

        markLastRedTaken()
        redLoading = false
    }

    /**
     * mark the first open red envelope as taken out
     */
    private fun markLastRedTaken() {
        // Runs only for groups 1 and 2. It scans from index 0, so the oldest open envelope
        // (hb_status 1) gets status 5, and at most one changes per call.
        if (groupType != 1 && groupType != 2) {
            return
        }
        LogUtils.d("ChatGroupFragment", "finish_took_last_red start")

        val messageList = messageAdapter.items

        for (index in messageList.indices) {
            val message = messageList[index]
            if (message is MessageLeftRedEnvelopeBean) {
                if (message.hb_status == 1) {
                    LogUtils.d("ChatGroupFragment", "finish_took_last_red position=$index")
                    updateRedEnvelopeStatus(message, 5)
                    break
                }
            }
        }
    }

    /**
     * Publishes user_money as text, then shows or hides the progress panel; has_de_tx 1 or a
     * video_num of 0 or less hides it.
     */
    @SuppressLint("SetTextI18n")
    private fun updateMoneyProgress() {
        mViewModel.moneyLiveData.value = "${refreshBean?.user_money}"
        val hasTaskEnd = refreshBean?.ew_tx_task?.has_de_tx == 1
        if (hasTaskEnd) {
            mDatabind.includeMoneyWithdrawProgress.root.gone()
        } else {
            val videoNum = refreshBean?.ew_tx_task?.video_num ?: 0
            val userVideoNum = refreshBean?.ew_tx_task?.user_video_num ?: 0

            if (videoNum > 0) {
                mDatabind.includeMoneyWithdrawProgress.root.run {
                    if (visibility != View.VISIBLE) {
                        visible()
                    }
                }
                // ProgressBar clamps progress into 0..max, and the label reads back the clamped
                // values: video_num 5 with user_video_num 3 shows "3/5", while 7 would show "5/5".
                mDatabind.includeMoneyWithdrawProgress.progressBar.max = videoNum
                mDatabind.includeMoneyWithdrawProgress.progressBar.progress = userVideoNum
                mDatabind.includeMoneyWithdrawProgress.progressText.text =
                    "${mDatabind.includeMoneyWithdrawProgress.progressBar.progress}/${mDatabind.includeMoneyWithdrawProgress.progressBar.max}"
            } else {
                mDatabind.includeMoneyWithdrawProgress.root.gone()
            }
        }
    }

    /**
     * Finds the bean by indexOf, so only an item still in the adapter list is changed and redrawn;
     * a null or missing bean leaves the list unchanged.
     */
    private fun updateRedEnvelopeStatus(bean: MessageLeftRedEnvelopeBean?, hbStatus: Int) {
        val messageList = messageAdapter.items
        val indexOf =
            messageList.indexOf(bean)
        if (indexOf != -1) {
            val messageBean = messageList[indexOf]
            if (messageBean is MessageLeftRedEnvelopeBean) {
                messageBean.hb_status = hbStatus
                messageAdapter.notifyItemChanged(indexOf)
            }
        }
    }


    /**
     * Listens for the connectivity-change broadcast on the activity; the callback goes to
     * onNetworkChanged.
     */
    private fun registerNetworkReceiver() {
        networkReceiver = NetworkChangeReceiver().apply {
            setCallback { onNetworkChanged() }
        }
        IntentFilter().run {
            addAction("android.net.conn.CONNECTIVITY_CHANGE")
            mActivity?.registerReceiver(networkReceiver, this)
        }
    }

    private fun onNetworkChanged() {
        // Throttled to 800 ms. It retries a stalled random request and, in group 3, a next-red
        // load still marked as needed.
        if (!ThrottleUtils.check("networkChange", 800)) return
        requestRandomMessage(8)
        if (groupType == 3) {
            loadInitialRedIfNeeded()
        }
    }

    private fun requestNewerRedInfo() {
        mViewModel.requestNewerRedInfo()
    }

    /**
     * take the current red envelope
     */
    private fun requestRedEnvelope(position: Int) {
        // position is used only in logs. An absent currentRedEnvelope sends an empty id, and the
        // loading indicator stays up until a handler dismisses it.
        LogUtils.d(
            "ChatGroupFragment",
            "get_one_random_msg222:$position  ${currentRedEnvelope?.hongbao_id}"
        )

        mActivity?.let { LoadingHelper.show(it, "正在领取中") }
        val redId = currentRedEnvelope?.hongbao_id ?: ""
        mViewModel.getRedEnvelope(redId, groupType.toString())
    }

    private fun onNewerRedExpire(bean: ChatGroupNewerRedExpireBean?) {
        if (isPageInvalid() || bean == null) return

        // Only an explicit false claims the newer envelope. true or null marks it expired (status
        // 3), ends loading and restarts random messages.
        if (bean.`is_expire` == false) {
            activity?.let { LoadingHelper.show(it, "正在领取中") }
            mViewModel.getNewerRed()
        } else {
            redLoading = false
            updateRedEnvelopeStatus(currentRedEnvelope, 3)
            needRandomMessage = true
            requestRandomMessage(9)
        }
    }

    /**
     * A newer-envelope claim always goes to the result screen. pendingRedArrived makes the return
     * restart message flow, and is_newer_red is set before the bean is serialized.
     */
    private fun onNewerRedResult(bean: ChatGroupResultBean?) {
        if (isPageInvalid() || bean == null) {
            return
        }

        redLoading = false
        currentRedEnvelope?.hb_status = 2
        updateRedEnvelopeStatus(currentRedEnvelope, 2)

        pendingRedArrived = true
        bean.is_newer_red = true

        jumpToResult(bean)
    }

    /**
     * check whether the newer red envelope has expired
     */
    private fun checkNewerRedExpire(callPosition: Int) {
        // callPosition is used only in logs; the reply arrives through newerExpireLiveData and
        // onNewerRedExpire.
        LogUtils.d("ChatGroupFragment", "check_newer_red_expire:call_position=$callPosition")

        mActivity?.let { LoadingHelper.show(it, "检测中") }
        mViewModel.checkNewerRed()
    }

    /**
     * 开始拼手速倒计时
     */
    private fun startSpellSpeedCountDown() {
        LogUtils.d(
            "ChatGroupFragment",
            "spell_speed_group_count_down_job:${countDownJob?.isCompleted}  ${countDownJob?.isCancelled} ${countDownJob?.isActive}"
        )

        // A job that exists and is not completed, whether still running or cancelled but not yet
        // finished, prevents a second countdown.
        val inCurrent = countDownJob?.takeIf { !it.isCompleted }
        if (inCurrent != null) {
            return
        }

        // The first open envelope from the top is counted down, so with two open envelopes the
        // older one drives the timer.
        val lastRed = messageAdapter.items.find {
            it is MessageLeftRedEnvelopeBean && it.hb_status == 1
        } as? MessageLeftRedEnvelopeBean
        var countDown: Int = lastRed?.expire ?: 0
        LogUtils.d("ChatGroupFragment", "spell_speed_group_count_down:$countDown")

        if (lastRed != null && countDown > 0) {
            // Ticks once a second on the main thread and writes each value back into the bean's
            // expire field without notifying the adapter; for example, expire 3 goes 2, 1, 0 over
            // about 3 s.
            countDownJob = lifecycleScope.launch(Dispatchers.Main) {
                while (countDown > 0) {
                    delay(1000L)
                    countDown--
                    lastRed.expire = countDown
                }
            }.apply {
                // A null cause means the loop ran to zero. Only then is a next envelope requested,
                // so cancelling by tapping skips it.
                invokeOnCompletion {
                    LogUtils.d("ChatGroupFragment", "start_next_red:${it?.localizedMessage}  ${it?.message}")
                    //success then start request red
                    if (it == null) {
                        needLoadNextRed = true
                        loadInitialRedIfNeeded()
                    }
                }
            }
        }
    }

    /**
     * Marks the claimed envelope received (status 2). The result is shown now if the fragment is
     * resumed, otherwise in onResume; loading ends only for groups 1 and 2.
     */
    private fun onResultBean(bean: ChatGroupResultBean?) {
        if (isPageInvalid() || bean == null) {
            return
        }
        currentRedEnvelope?.hb_status = 2
        updateRedEnvelopeStatus(currentRedEnvelope, 2)
        if (isResumed) {
            showRedResult(bean)
        } else {
            pendingResultShow = true
        }

        if (groupType == 1 || groupType == 2) {
            redLoading = false
        }
    }

    private fun showRedResult(bean: ChatGroupResultBean?) {
        bean ?: return
        // Type 2 shows its amount in the arrival dialog without leaving the screen, and the
        // refresh flag is on only for group 3. Every other type opens the result screen, and group
        // 3 marks that the return should load the next envelope.
        if (currentRedEnvelope?.hb_type == 2) {
            var getMoney = bean.hongbao_money ?: "0.00"
            // BigDecimal needs a numeric string; toPlainString removes exponent notation, so
            // "1E+1" becomes "10".
            getMoney = BigDecimal(getMoney).toPlainString()

            val showRefresh = groupType == 3
            showRedArrivedDialog(getMoney, showRefresh)
        } else {
            if (groupType == 3) {
                pendingRedArrived = true
            }
            jumpToResult(bean)
        }
    }

    /**
     * jump to result page
     */
    private fun jumpToResult(bean: ChatGroupResultBean) {
        // The group type is written into the bean before it is serialized, so the result screen
        // receives it inside the JSON argument.
        bean.group_type = this@ChatGroupFragment.groupType

        // Launching through resultLauncher routes the result screen's return to onActivityResult.
        BaseReplaceFragmentActivity.start(ChatGroupResultFragment().apply {
            arguments = bundleOf("chat_group_take_red_result" to gson.toJson(bean))
        }, mActivity, resultLauncher)
    }

    /**
     * Registers the StartActivityForResult contract; each result is passed to onActivityResult.
     */
    private fun registerActivityResult() {
        resultLauncher = registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) {
            onActivityResult(it)
        }
    }

    private fun onActivityResult(result: ActivityResult) {
        // Only RESULT_OK shows the dialog; a missing amount shows as "0.00". pendingRedArrived is
        // consumed here to decide whether the dialog restarts message flow, and the
        // back-from-result counter always runs.
        if (result.resultCode == Activity.RESULT_OK) {
            val data: Intent? = result.data
            var getMoney = data?.getStringExtra("chat_group_get_money") ?: "0.00"
            getMoney = BigDecimal(getMoney).toPlainString()

            if (pendingRedArrived) {
                pendingRedArrived = false
                showRedArrivedDialog(getMoney, true, true)
            } else {
                showRedArrivedDialog(getMoney, false, true)
            }
        }
    }

    private fun showRedArrivedDialog(
        getMoney: String,
        needSendNewMsg: Boolean? = false,
        backFromResultPage: Boolean? = false
    ) {
        // Measures once while the cached top is 0 or less, so a measured y of 0 is measured again
        // next time.
        if (moneyRegionTop <= 0) {
            val rooLoc = IntArray(2)
            mDatabind.moneyRegion.root.getLocationInWindow(rooLoc)
            moneyRegionTop = rooLoc[1]
            SpUtils.putInt("KEY_CHAT_GROUP_MONEY_REGION_TOP", moneyRegionTop)
            LogUtils.d(
                "ChatGroupFragment",
                "money_region_x:${DensityUtils.px2dp(rooLoc[0])},y:${DensityUtils.px2dp(rooLoc[1])}"
            )
        }

        val userMoney = refreshBean?.user_money ?: "0.00"
        // The first callback refreshes newer-envelope info, may grant the CPAD reward for type 2,
        // counts a return from the result screen and restarts messages by group type; the second
        // callback opens withdraw.
        ChatGroupRedArrivedDialog.show(mActivity, userMoney, getMoney, moneyRegionTop, {
            requestNewerRedInfo()
            if (currentRedEnvelope?.hb_type == 2) {
                showCpadRewardIfNeeded()
            }
            if (backFromResultPage == true) {
                onBackFromResult()
            }

            if (needSendNewMsg == true) {
                // Group 1 restarts random messages; group 3 requests the next envelope; group 2
                // does neither.
                if (groupType == 1) {
                    needRandomMessage = true
                    requestRandomMessage(7)
                } else if (groupType == 3) {
                    needLoadNextRed = true
                    loadInitialRedIfNeeded()
                }
            }
        }) {
            mDatabind.controller?.onWithdrawClick()
        }
    }

    /**
     * Compares xehb_num from the latest result with the stored value and rewards when the rise
     * reaches the configured rate. Example: stored 2 with rate 3 rewards at 5 and stores 5, while
     * 4 leaves 2 stored.
     */
    private fun showCpadRewardIfNeeded() {
        mViewModel.resultLiveData.value?.let { bean ->
            val lastXehbNum =
                SpUtils.getInt("KEY_GET_SMALL_RED_PACKET_CPAD", 0)

            val xehbNumCp = AppConfigHolder.config?.xehb_ad_cp_rate ?: "0"
            val xehbNumCpInt = xehbNumCp.toIntOrNull()

            val xehbNumInt = (bean.xehb_num ?: "0").toIntOrNull()
            // Non-numeric values, an unchanged count or a drop in the count do nothing.
            if (xehbNumCpInt == null || xehbNumInt == null) {
                return@let
            }

            if (xehbNumInt == lastXehbNum) {
                return@let
            }

            if (xehbNumInt - lastXehbNum >= xehbNumCpInt) {
                SpUtils.putInt("KEY_GET_SMALL_RED_PACKET_CPAD", xehbNumInt)
                //reward for CPAD
                TaskHelper.trigger(requireActivity(), TaskCodes.CPAD_REWARD)
            }
        }
    }


    /**
     * back from result page
     */
    private fun onBackFromResult() {
        // Counts returns from the result screen in SpUtils and fires task 10015 when the count
        // reaches the threshold. Example: threshold 3 with stored 1 saves 2; the next return
        // reaches 3, triggers and saves 0. A threshold of 0 or less skips counting.
        val curBackFromResultNum = pageBean?.cpad_switch_reward_run_view ?: 0
        if (curBackFromResultNum > 0) {
            var backFromCount =
                SpUtils.getInt("KEY_CHAT_GROUP_BACK_FROM_RESULT_COUNT", 0)
            // backFromResultCount starts at 0 in each fragment instance, so only a change of the
            // threshold within one instance discards the stored count.
            if (backFromResultCount != curBackFromResultNum) {
                if (backFromResultCount != 0) backFromCount = 0
                backFromResultCount = curBackFromResultNum
            }
            backFromCount++
            LogUtils.d(
                "ChatGroupFragment",
                "back_from_count=$backFromCount  curBackFromResultNum=$curBackFromResultNum"
            )

            if (backFromCount >= curBackFromResultNum) {
                TaskHelper.trigger(mActivity, 10015)
                backFromCount = 0
            }

            SpUtils.putInt("KEY_CHAT_GROUP_BACK_FROM_RESULT_COUNT", backFromCount)
        }
    }

    /**
     * Requests one feed (ad) message for the observer's insert point, with the same kind of guards
     * as random requests plus a check that no page load is running.
     */
    private fun requestFeedMessage() {
        if (mActivity == null) {
            return
        }

        val loadedPage = mViewModel.pageLiveData.value?.data
        LogUtils.d(
            "ChatGroupFragment",
            "request_one_feed_message:${mViewModel.isPageLoading()} ${loadedPage != null}   ${isVisible}  ${
                ActivityUtils.isAlive(mActivity!!)
            }"
        )
        if (isPageInvalid() || mViewModel.isPageLoading()) {
            return
        }
        loadedPage ?: return
        if (!isVisible || !ActivityUtils.isAlive(mActivity!!)) {
            return
        }
        if (isPageInvalid()) {
            return
        }
        mViewModel.requestFeedMessage()
    }

    /**
     * Rejects a tap on the same envelope as currentRedEnvelope when its status is 2 to 5, each
     * with its own toast. A different envelope skips that check.
     */
    private fun checkCanOpenRed(redEnvelopeBean: MessageLeftRedEnvelopeBean?): Boolean {
        if (redEnvelopeBean?.hongbao_id == currentRedEnvelope?.hongbao_id) {
            val redStatus = when (currentRedEnvelope?.hb_status) {
                2 -> "该红包已领取！"
                3 -> "该红包已过期！"
                4 -> "该红包已失效！"
                5 -> "该红包已领完！"
                else -> ""
            }
            if (!TextUtils.isEmpty(redStatus)) {
                ToastHelper.show(redStatus)
                return false
            }
        }

        // This check reads the type of currentRedEnvelope, the previously tapped envelope, not the
        // one passed in.
        if (currentRedEnvelope?.hb_type == 3 || currentRedEnvelope?.hb_type == 4) {
            val checking = mViewModel.isCheckingRed()
            if (checking) {
                ToastHelper.show("该红包检测中，请勿重复操作！")
                return false
            }
        }

        // Any claim or withdrawal still running blocks every envelope.
        if (mViewModel.isReceivingRed() || mViewModel.isWithdrawing()) {
            ToastHelper.show("该红包领取中，请勿重复领取！")
            return false
        }
        return true
    }

    /**
     * when add new message
     */
    @SuppressLint("NotifyDataSetChanged")
    private fun addMessage(
        message: ChatGroupMessageBean?,
        messageList: MutableList<Any>
    ): MutableList<Any>? {
        // A null message returns null, which callers then assign to messageList.
        message ?: return null

        // Every incoming envelope starts as open (hb_status 1), which markLastRedTaken and the
        // countdown search rely on.
        if (message.type == 1) {
            message.hb_status = 1
        }
        message.group_type = groupType

        // Converts by a JSON round trip: the message is serialized, then read back as the view
        // bean class chosen by type (1 envelope, 2 left text, 3 right text, 4 ad).
        val json = gson.toJson(message)

        val clazz = when (message.type) {
            1 -> {
                MessageLeftRedEnvelopeBean::class.java
            }
            2 -> {
                MessageLeftTextBean::class.java
            }
            3 -> {
                MessageRightTextBean::class.java
            }
            4 -> {
                MessageLeftADBean::class.java
            }
            else -> {
                Any::class.java
            }
        }
        // A parse failure is swallowed and the message is dropped; the same list is returned
        // either way.
        runCatching {
            val result = gson.fromJson(json, clazz)
            messageList.add(result)
        }
        return messageList
    }

    private fun onPageLoaded(it: ApiResource<ChatGroupPageBean>?) {
        // The resource is bound before the guards, so the layout sees loading and error states
        // even when the rest is skipped; only SUCCESS is handled below.
        mDatabind.resource = it
        if (isPageInvalid()) {
            return
        }
        it ?: return

        pageBean = it.data
        when (it.status) {
            Status.SUCCESS -> {
                mDatabind.refreshLayout.run {
                    setEnabledRefresh(true)
                    setRefreshing(false)
                }

                mDatabind.titleText.text = "$groupName(${pageBean?.people_num})"

                // Copies page money and task counts into refreshBean, then redraws the progress
                // panel; the ew_tx_task fields are copied only when that object already exists.
                refreshBean?.let {
                    it.user_money = pageBean?.user_money
                    it.ew_tx_task?.let { task ->
                        task.sy_dk_num = pageBean?.sy_dk_num
                        task.user_video_num = pageBean?.user_video_num
                        task.video_num = pageBean?.video_num
                        task.has_de_tx = pageBean?.has_de_tx
                    }
                    it.hb_tx_task = pageBean?.hb_tx_task
                }
                updateMoneyProgress()

                var sendPosition = 0

                // pageActionType 1 rebuilds the list from scratch. Type 2 converts the new
                // messages into a temporary list, then inserts them at the top when
                // pullMoreAddPosition is 1 and at the end otherwise.
                when (pageBean?.pageActionType) {
                    1 -> {
                        messageList?.clear()
                        pageBean?.list?.forEach { bean ->
                            messageList = addMessage(bean, messageList!!)
                        }
                    }
                    2 -> {
                        val firstRedIndex = pageBean?.list?.indexOfFirst { redItem ->
                            redItem.type == 1
                        }
                        if (firstRedIndex == null || firstRedIndex != -1) {
                            markLastRedTaken()
                        }
                        val list = pageBean?.list
                        if (!list.isNullOrEmpty()) {
                            var tempList: MutableList<Any>? = mutableListOf()
                            for (index in list.indices) {
                                val msgBean = list[index]
                                tempList = addMessage(msgBean, tempList!!)
                            }
                            val newCount = tempList?.size ?: 0
                            if (newCount > 0) {
                                // Example: with 10 items, 3 appended messages give insertAt 10 and
                                // sendPosition 12, while 3 prepended ones give insertAt 0 and
                                // sendPosition 2.
                                val insertAt = if (pageBean?.pullMoreAddPosition == 1) 0 else messageAdapter.items.size
                                // Index of the last inserted message, used to keep it in view.
                                sendPosition = insertAt + newCount - 1
                                messageList?.addAll(
                                    insertAt,
                                    tempList!!
                                )
                            }
                        }
                    }
                }

                // A full refresh, which the insert observer does not see, so page loads do not
                // move the ad counter.
                messageAdapter.items = messageList!!
                messageAdapter.notifyDataSetChanged()

                if (pageBean?.pageActionType == 1) {
                    if (pageBean?.finish == true) {
                        ToastHelper.show(getString(R.string.chat_group_tip_red_run_out))
                    }
                    // An empty page has no last message to scroll to.
                    if (!messageList.isNullOrEmpty()) mDatabind.recyclerView.smoothScrollToPosition(messageList!!.size - 1)

                    // Groups other than 1 start random messages at once. Group 1 waits 10 s when
                    // any envelope of type 3 or 4 is listed, since needRandomMessage stays false
                    // until delayedRandom; otherwise it enables them now.
                    if (groupType != 1) {
                        requestRandomMessage(6)
                    } else {
                        val hasDelayed = hasRedEnvelopeOfType(
                            intArrayOf(3, 4)
                        )
                        // 有： 10s后随机出
                        if (hasDelayed) {
                            pendingDelayedRandom = true
                        } else {
                            needRandomMessage = true

                            //及时调用
                            requestRandomMessage(5)
                        }
                        // The flag is set and consumed in the same pass, so it only selects
                        // whether to post the delayed start.
                        if (pendingDelayedRandom) {
                            pendingDelayedRandom = false
                            mDatabind.recyclerView.postDelayed(delayedRandomRunnable, 10 * 1000L)
                        }
                    }

                } else if (pageBean?.pageActionType == 2) {
                    // For a type-2 load, jumps without animation to the last inserted message, or
                    // to 0 when nothing was added.
                    mDatabind.recyclerView.scrollToPosition(sendPosition)
                }

                val firstRedIndex = pageBean?.list?.indexOfFirst { redItem ->
                    redItem.type == 1
                }

                if (groupType == 3 && (firstRedIndex == null || firstRedIndex != -1)) {
                    startSpellSpeedCountDown()
                }

                // With the switch set to 1, task 10014 fires and the current date is stored when
                // isNewDay(63) is false or no date has been stored yet.
                val cpadStatus = pageBean?.cpad_switch_mrscjrhbqym
                if (cpadStatus == 1) {
                    if (!DateUtils.isNewDay(63) ||
                        TextUtils.isEmpty(
                            SpUtils.getString(
                                "KEY_ENTER_CHAT_GROUP",
                                ""
                            )
                        )
                    ) {
                        TaskHelper.trigger(mActivity, 10014)

                        val currentDate = DateUtils.getCurrentDate()
                        SpUtils.putString("KEY_ENTER_CHAT_GROUP", currentDate)
                    }
                }
            }
            else -> {
            }
        }
    }

    /**
     * Returns true when any listed envelope has one of the given hb_type values; the scan does not
     * stop early.
     */
    @Synchronized
    private fun hasRedEnvelopeOfType(types: IntArray): Boolean {
        var contains = false
        messageAdapter.items.forEach {
            val redEnvelopeBean = it as? MessageLeftRedEnvelopeBean ?: return@forEach
            types.forEach { type ->
                if (redEnvelopeBean.hb_type == type) {
                    contains = true
                }
            }
        }
        return contains
    }

    /**
     * Only the first feed message is added. It is appended, then moved to insertPosition, or left
     * at the end when insertPosition is -1.
     */
    private fun onFeedMessage(it: ChatGroupFeedMessageBean?) {
        if (isPageInvalid() || it == null) {
            return
        }

        val listSize = it.list?.size ?: 0

        var sendPosition: Int

        if (listSize <= 0) {
            return
        } else {
            val redEnvelopeMsg = it.list?.get(0)
            messageList = addMessage(redEnvelopeMsg, messageList!!)
            messageAdapter.items = messageList!!
            sendPosition = messageList?.size ?: 0

            if (sendPosition > 1) {
                //for ad insert
                val notifyPosition = if (insertPosition == -1) {
                    sendPosition - 1
                } else {
                    insertPosition
                }

                // Guards against a stale insertPosition past the end of the list. The ad, added
                // last, moves to the position that is notified.
                if (notifyPosition < messageAdapter.items.size) {
                    // Example: at 12 items with insertPosition 8, the ad moves from 11 to 8 and an
                    // insert at 8 is notified; the observer sees an ad there and does not count
                    // it.
                    messageList?.add(notifyPosition, messageList!!.removeAt(sendPosition - 1))
                    messageAdapter.run {
                        notifyItemInserted(notifyPosition)
                        notifyItemRangeChanged(notifyPosition - 1, sendPosition - 1)
                    }
                }

                // Scrolls to the end of the list, not to the ad's position.
                if (autoScroll) {
                    mDatabind.recyclerView.smoothScrollToPosition(sendPosition - 1)
                }
            }
        }
    }

    /**
     * Replaces the money and task state whole and redraws the progress panel.
     */
    private fun onRefreshBean(refreshBean: ChatGroupPageRefreshBean?) {
        if (isPageInvalid() || refreshBean == null) return
        this.refreshBean = refreshBean
        updateMoneyProgress()
    }

    /**
     * finish shows the run-out toast and adds nothing. An empty reply raises needLoadNextRed for a
     * later retry; otherwise the first message is added, as in onRandomMessage.
     */
    private fun onNextRed(it: ChatGroupGetNextRedBean?) {

        if (isPageInvalid()) {
            return
        }

        val finish = it?.finish ?: false
        if (finish) {
            ToastHelper.show(getString(R.string.chat_group_tip_red_run_out))
            return
        }

        val listSize = it?.list?.size ?: 0

        var sendPosition: Int

        if (it != null && listSize > 0) {
            val redEnvelopeMsg = it.list?.get(0)
            messageList = addMessage(redEnvelopeMsg, messageList!!)
            messageAdapter.items = messageList!!
            sendPosition = messageList?.size ?: 0
            if (sendPosition > 1) {
                messageAdapter.apply {
                    notifyItemInserted(sendPosition - 1)
                    notifyItemRangeChanged(sendPosition - 2, sendPosition - 1)
                }

                if (autoScroll) {
                    mDatabind.recyclerView.smoothScrollToPosition(sendPosition - 1)
                }
            }

            val firstRedIndex = it.list?.indexOfFirst { redItem ->
                redItem.type == 1
            }

            if (groupType == 3 && (firstRedIndex == null || firstRedIndex != -1)) {
                startSpellSpeedCountDown()
            }
        } else {
            needLoadNextRed = true
        }
    }

    /**
     * Adds every returned message, unlike the other stream handlers. It closes the oldest open
     * envelope when a type-1 message is present, then refreshes fully and jumps to the last item.
     */
    private fun onMessageBack(it: ChatGroupMessageBackBean?) {
        if (isPageInvalid() || it == null) {
            return
        }
        val handList = it.list
        val firstRedIndex = handList?.indexOfFirst { redItem ->
            redItem.type == 1
        }
        if (firstRedIndex == null || firstRedIndex != -1) {
            markLastRedTaken()
        }
        if (!handList.isNullOrEmpty()) {
            for (index in handList.indices) {
                val messageBean = handList[index]
                messageList = addMessage(messageBean, messageList!!)
            }
        }
        messageAdapter.items = messageList!!
        messageAdapter.notifyDataSetChanged()
        mDatabind.recyclerView.scrollToPosition((messageList?.size ?: 0) - 1)
        if (groupType == 3 && (firstRedIndex == null || firstRedIndex != -1)) {
            startSpellSpeedCountDown()
        }
    }

    /**
     * The input dialog opens only after a page has loaded.
     */
    private fun onFooterClick(view: View?) {
        if (mViewModel.pageLiveData.value?.data != null) {
            showInputDialog()
        } else {
            ToastHelper.show("请耐心等待页面数据加载完成！")
        }
    }

    private fun showInputDialog() {
        popupView?.requestFocus()
        // If a dialog is showing and keepInputDialog is false, this branch only dismisses it and
        // builds nothing new. A new dialog is built when none is showing or after a send set
        // keepInputDialog.
        popupView?.takeIf { !keepInputDialog }
            ?.let { pop -> if (pop.isShow) pop.dismiss() else null } ?: run {
            keepInputDialog = false

            // Every edit activates the send button when the text is non-empty and stores the
            // trimmed text; the dialog's send goes through onSendClick with type 2.
            popupView = ChatGroupInputDialog.show(activity, {
                mDatabind.inputBar.sendView.isActivated = !TextUtils.isEmpty(it)
                mViewModel.inputLiveData.value = it.trim()
            }, {
                mDatabind.controller?.onSendClick(2)

                LogUtils.d("ChatGroupFragment", "send_content:${it}")
            })
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun setupTouchListener() {
        mDatabind.recyclerView.setOnTouchListener { v, event -> onListTouch(v, event) }
    }

    /**
     * Always returns false, so the RecyclerView still gets the touch and scrolls normally.
     */
    private fun onListTouch(v: View?, event: MotionEvent): Boolean {
        return when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                LogUtils.d("ChatGroupFragment", "list_down_can_not_scroll")
                // A new touch cancels a pending resume, so auto-scroll stays off while the user
                // keeps touching the list.
                mDatabind.root.removeCallbacks(resumeScrollRunnable)
                autoScroll = false
                false
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                LogUtils.d("ChatGroupFragment", "list_up_can_not_scroll")
                // static_oper_time is in seconds: 3 resumes auto-scroll after 3000 ms, and a
                // missing value resumes on the next posted frame.
                val seconds = pageBean?.static_oper_time ?: 0
                mDatabind.root.postDelayed(resumeScrollRunnable, seconds * 1000L)
                false
            }
            else -> false
        }
    }

    /**
     * Turns auto-scroll back on and scrolls to the newest message when the list is not empty.
     */
    private fun resumeAutoScroll() {
        LogUtils.d("ChatGroupFragment", "list_up_count_down_can_scroll")
        autoScroll = true
        val items = messageAdapter.items
        if (items.isNotEmpty()) {
            mDatabind.recyclerView.smoothScrollToPosition(items.size - 1)
        }
    }



    /**
     * Delivered on the main thread. Only events whose targetHash equals this fragment's hashCode
     * are handled, with an 800 ms throttle.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onChatGroupFinishEvent(e: ChatGroupFinishEvent?) {
        if (isPageInvalid() || e == null) {
            return
        }
        if (e.targetHash != hashCode()) {//only for this fragment
            return
        }

        if (!ThrottleUtils.check("ChatGroupFinishEvent", 800)) return
        LogUtils.d("ChatGroupFragment", "finish_video_event:${gson.toJson(e)}")

        // The same open checks as a tap run against currentRedEnvelope before the event type is
        // checked, so a failing check can still toast.
        if (!checkCanOpenRed(currentRedEnvelope)) return

        if (e.type != 24002) {
            return
        }

        currentRedEnvelope ?: return

        // Code 10001 with action "take_newer_red" checks newer-envelope expiry, and any other
        // 10001 claims; 10002 to 10004 claim; other codes do nothing.
        when (e.code) {
            10001 -> {
                if (TextUtils.equals(e.action, "take_newer_red")) {
                    checkNewerRedExpire(2)
                } else {
                    requestRedEnvelope(3)
                }
            }
            10002, 10003, 10004 -> {
                requestRedEnvelope(4)
            }
        }
    }

}
