/*
 * Drives the feed home screen: it binds the user's name, avatar, balance and red-paper list from
 * FeedHomeViewModel, and runs a first-entry sequence of optional WeChat login, then a once-per-day
 * interstitial ad, then a red-paper dialog. Results reach handleUserInfoResult through the
 * resultData observer. Login, ad and data loading can finish in any order, so pendingShowFlag
 * records that the sequence is due but data is missing, and the next data result resumes it. State
 * shared outside the fragment lives in SpUtils keys and the TrackConfig home-popup flag. EventBus
 * is registered in initView and unregistered in onDestroyView.
 */
package com.garrilix.feed.ui.fragment

import android.annotation.SuppressLint
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import com.garrilix.ad.msdk.presenter.InterFullSinglePresenter
import com.garrilix.ad.msdk.presenter.PopupPresenter
import com.garrilix.common.app.TrackConfig
import com.garrilix.common.bean.DDHLMainModel
import com.garrilix.common.bean.tx.WechatBean
import com.garrilix.common.bean.walk.BindWXEvent
import com.garrilix.common.event.UpdateUserInfoEvent
import com.garrilix.common.event.WithdrawType
import com.garrilix.common.helper.ToastHelper
import com.garrilix.common.network.ApiResult
import com.garrilix.common.network.NetworkListener
import com.garrilix.common.network.Status
import com.garrilix.common.webview.WebViewActivity
import com.garrilix.feed.databinding.FragmentFeedHomeBinding
import com.garrilix.feed.helper.WithdrawEntryHelper
import com.garrilix.feed.ui.adapter.RedPaperAdapter
import com.garrilix.feed.viewmodel.FeedHomeViewModel
import com.garrilix.mvvm.base.BaseDbFragment
import com.garrilix.mvvm.ext.setupRecyclerView
import me.hgj.jetpackmvvm.ext.view.visible
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import unnamed.AppConfigManager
import unnamed.BaseTask
import unnamed.InterAdListener
import unnamed.ImageLoader
import unnamed.LogUtils
import unnamed.MainThreadHelper
import unnamed.PaddingHelper
import unnamed.RedPaperDialog
import unnamed.SingleClick
import unnamed.SpUtils
import unnamed.StatusBarHelper
import unnamed.TaskUtils
import unnamed.TimeUtils
import unnamed.UserInfoStore
import unnamed.WechatLoginCallback
import unnamed.WechatLoginHelper

class FeedHomeFragment :
    BaseDbFragment<FeedHomeViewModel, FragmentFeedHomeBinding>(),
    WechatLoginCallback,
    NetworkListener {

    /**
     * True while a WeChat login launched from here is unresolved; onResume after onPause, or
     * onBindWXEvent, clears it.
     */
    private var isWechatLoginPending = false
    /**
     * Set whenever a red-paper dialog is shown, so the next onResume counts that return in
     * handleBackFromChatGroup.
     */
    private var needRefresh: Boolean = false
    private var lqNum = 0
    private var wechatLoginHelper: WechatLoginHelper? = null
    /**
     * Last threshold seen in handleBackFromChatGroup; a different value restarts the persisted
     * counter.
     */
    private var backFromChatGroupNum = 0
    /**
     * Marks that showFirstEnterTask must run once resultData carries data; only
     * handleUserInfoResult consumes it.
     */
    private var pendingShowFlag: Boolean = false
    private var redPaperType: Int = 0
    private var totalNum: Int = 0
    /**
     * Becomes true on the first showCpAdIfNeeded call and is never reset here, so the ad check
     * runs at most once per fragment instance.
     */
    private var cpAdShowing: Boolean = false

    /**
     * Latest non-null payload, stored even when the status is not SUCCESS.
     */
    private var result: DDHLMainModel.Result? = null

    private val redPaperAdapter: RedPaperAdapter by lazy { RedPaperAdapter() }
    private var kefuUrl: String? = ""
    private var userMoney: Double? = 0.0
    private var redPaperName: String = ""
    private var lastLifecycleEvent: String = ""

    /**
     * Counts returns to this screen in SpUtils and shows task 10018 every N returns, where N is
     * cpFrequencyFromGroup or 2 when missing. With N = 3 the stored count goes 1, 2, then the
     * third return reaches 3, shows the task and stores 0. N of 0 or less disables counting.
     */
    private fun handleBackFromChatGroup() {
        val curBackFromChatGroupNum = result?.cpFrequencyFromGroup ?: 2
        if (curBackFromChatGroupNum > 0) {
            var backFromCount = SpUtils.getInt("KEY_HOME_BACK_FROM_CHAT_GROUP_COUNT", 0)
            if (this.backFromChatGroupNum != curBackFromChatGroupNum) {
                this.backFromChatGroupNum = curBackFromChatGroupNum
                backFromCount = 0
            }
            backFromCount += 1
            LogUtils.d("FeedHomeFragment", "back_from_count=$backFromCount  curBackFromFromChatGroupNum=$curBackFromChatGroupNum")
            val finalCountToSave = if (backFromCount >= curBackFromChatGroupNum) {
                TaskUtils.showTask(mActivity, 10018)
                0
            } else {
                backFromCount
            }
            SpUtils.putInt("KEY_HOME_BACK_FROM_CHAT_GROUP_COUNT", finalCountToSave)
        }
    }

    private fun showHomePopup() {
        // The login flow sets this flag so the home popup does not compete with the WeChat prompt.
        if (TrackConfig.getInstance().isHomePopupPending()) {
            return
        }
        val popup = PopupPresenter(mActivity)
        popup.addItem(1, "首页")
        popup.show(mDatabind.homeAnchor, mActivity)
    }

    @SuppressLint("NotifyDataSetChanged")
    private fun initRedPaperList() {
        mDatabind.rvRedPaper.setupRecyclerView(
            GridLayoutManager(context, 1),
            redPaperAdapter,
            false
        )

        redPaperAdapter.apply {
            // Marks the item as clicked, redraws the list, and arms needRefresh so the return from
            // the dialog is counted.
            setOnItemClickListener @SingleClick { _, _, position ->
                redPaperAdapter.data[position].click = true
                redPaperAdapter.notifyDataSetChanged()
                needRefresh = true
                RedPaperDialog.show(
                    mActivity,
                    redPaperAdapter.data[position].type,
                    redPaperAdapter.data[position].name
                )
            }
        }

    }

    /**
     * Returns true only on the first launch (KEY_IS_FIRST_LOGIN defaults to true) when config
     * enables the prompt. The key is cleared before login starts, so the prompt is attempted once
     * even if login fails. On true the login callbacks, not initView, continue the first-entry
     * sequence.
     */
    private fun shouldShowWechatLogin(): Boolean {
        LogUtils.d("FeedHomeFragment","is_need_wechat_login:" + AppConfigManager.getConfig().isIs_show_wechat_sign_in + " " + SpUtils.getBoolean("KEY_IS_FIRST_LOGIN", true))
        if ((AppConfigManager.getConfig().isIs_show_wechat_sign_in) && SpUtils.getBoolean(
                "KEY_IS_FIRST_LOGIN",
                true
            )
        ) {
            SpUtils.putBoolean("KEY_IS_FIRST_LOGIN", false)
            //首页弹窗队列
            TrackConfig.getInstance().setHomePopupPending(true)
            //登录中标记位
            isWechatLoginPending = true
            wechatLoginHelper?.startLogin(WithdrawType.WECHAT.toString())
            return true
        }
        return false
    }

    private fun showInterstitialAd() {
        if (this.isFragmentGone()) return

        val interAdPresenter: InterFullSinglePresenter = InterFullSinglePresenter.get(mActivity)
        // Closing the ad and failing to load it both continue to showFirstEnterTask; cpAdShowing
        // is already true then, so that call goes straight to the red-paper check.
        interAdPresenter.showAd(
            10016,
            object : InterAdListener {
                override fun onAdClose() {
                    showFirstEnterTask(2)
                }

                override fun onAdFailed() {
                    showFirstEnterTask(3)
                }
            },
            mActivity
        )
    }

    private fun refreshUserInfo() {
        mViewModel.refreshUserInfo()
    }

    /**
     * callPosition only appears in the log and identifies the caller (1 to 5). The first call may
     * divert to the ad and return; the red-paper dialog shows only while KEY_IS_FIRST_ENTER is
     * still true, then the key is cleared.
     */
    private fun showFirstEnterTask(callPosition: Int) {
        LogUtils.d("FeedHomeFragment","call_position=$callPosition")
        // 插屏广告只在首次调用时尝试展示
        if (!this.cpAdShowing) {
            val didShowCpAd = showCpAdIfNeeded()
            if (didShowCpAd) return
        }

        if (SpUtils.getBoolean("KEY_IS_FIRST_ENTER", true)) {
            needRefresh = true
            RedPaperDialog.show(mActivity, redPaperType, redPaperName)
            SpUtils.putBoolean("KEY_IS_FIRST_ENTER", false)
        }
    }

    /**
     * 展示首页广告逻辑
     */
    private fun showCpAdIfNeeded(): Boolean {
        // Set before any check so a false return still stops later calls from re-evaluating the
        // ad.
        this.cpAdShowing = true

        // The ad is due when the switch equals 1 and the stored time is not today; a missing key
        // makes SpUtils.getLong return its default, which the day check then compares.
        val shouldShowAd = result?.cpadSwitchMrscjrsy == 1 && !TimeUtils.isSameDay(SpUtils.getLong("DDYL_LAST_MAIN_AD_TIME"))
        LogUtils.d("FeedHomeFragment", "show_home_cp=${result?.cpadSwitchMrscjrsy}  ${TimeUtils.isSameDay(SpUtils.getLong("DDYL_LAST_MAIN_AD_TIME"))}")

        if (shouldShowAd) {
            this.showInterstitialAd()
            // The time is stored when the ad is requested, so a failed load still uses up today's
            // slot.
            SpUtils.putLong("DDYL_LAST_MAIN_AD_TIME", System.currentTimeMillis())
            return true
        }

        return false
    }

    /**
     * Runs the first-entry sequence now if data has loaded; otherwise defers it to the next data
     * result.
     */
    private fun markOrShowPending() {
        val resultData = mViewModel.resultData().value
        if (resultData?.data == null) {
            pendingShowFlag = true
        } else {
            showFirstEnterTask(4)
        }
    }

    override fun initView(savedInstanceState: Bundle?) {
        mDatabind.vm = mViewModel
        mDatabind.click = ClickActions()

        // takeIf prevents a second registration when the view is recreated.
        EventBus.getDefault().takeIf { !it.isRegistered(this) }?.register(this)
        val config = AppConfigManager.getConfig()?.userData
        // Ad config is fetched only when userData exists and isIs_xryd is false.
        if (config != null && !config.isIs_xryd) {
            mViewModel.fetchAdConfig()
        }

        wechatLoginHelper = WechatLoginHelper(mActivity, this@FeedHomeFragment)
        //微信登录弹框
        if (!shouldShowWechatLogin()) {
            // With no login prompt, the sequence waits for the first data result rather than
            // running now.
            pendingShowFlag = true
        }

        StatusBarHelper.init(mActivity)
        PaddingHelper.setTopPadding(mDatabind.flTranslucent, StatusBarHelper.getHeight(mActivity))

        initRedPaperList()

        mDatabind.ivTitleAction.setOnClickListener {
            onViewClick(it)
        }

    }

    override fun initData() {
        mDatabind.setProxy(this)
        showHomePopup()
    }

    override fun createObserver() {
        super.createObserver()
        // Bound to viewLifecycleOwner, so results stop arriving after onDestroyView.
        mViewModel.resultData().observe(viewLifecycleOwner){ result -> handleUserInfoResult(result) }
    }

    private fun handleUserInfoResult(result: ApiResult<DDHLMainModel.Result>?){
        mDatabind.result = result
        // The binding receives every result, including ones that arrive after the fragment is
        // gone.
        if (isFragmentGone()) return
        if (result == null) return

        val userInfo = result.data ?: return
        this.result = userInfo
        if (result.status == Status.SUCCESS) {
            mDatabind.gpMain.visible()
            mViewModel.userNameData().value = userInfo.userName ?: ""
            mViewModel.userMoneyData().value = userInfo.userMoney.toString()
            mViewModel.kefuEnabledData().value = userInfo.kefuUrl?.isNotEmpty()
            kefuUrl = userInfo.kefuUrl
            userMoney = userInfo.userMoney
            val userInfoStore = UserInfoStore.getInstance()
            userInfoStore.nickname = userInfo.userName
            userInfoStore.headImg = userInfo.userPic
            ImageLoader.loadImage(mActivity, userInfo.userPic ?: "", mDatabind.ivHead)
            lqNum = userInfo.hbTxTask?.lqNum ?: 0
            totalNum = userInfo.hbTxTask?.totalNum ?: 0
            val redPaperList = userInfo.list ?: mutableListOf()
            // The first item's type and name feed both the first-entry dialog and the withdraw
            // entry.
            if (!userInfo.list.isNullOrEmpty()){
                redPaperType = redPaperList[0].type
                redPaperName = redPaperList[0].name

            }
            // The list is filled only once. Later refreshes update the header but return here, so
            // pendingShowFlag is checked only on the first non-empty fill.
            if (redPaperAdapter.data.isNotEmpty()) return
            redPaperAdapter.setNewData(redPaperList)

            if(pendingShowFlag){
                showFirstEnterTask(1)
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onUpdateUserInfoEvent(event: UpdateUserInfoEvent) {
        refreshUserInfo()
    }

    override fun onResume() {
        super.onResume()

        refreshUserInfo()

        // Login switches to WeChat and back, which produces onPause then onResume; the first
        // resume after that finishes the deferred sequence.
        if (TextUtils.equals(lastLifecycleEvent, "onPause") && isWechatLoginPending) {
            isWechatLoginPending = false
            markOrShowPending()
        }

        lastLifecycleEvent = "onResume"

        if (needRefresh) {
            needRefresh = false
            handleBackFromChatGroup()
        }
    }


    override fun onPause() {
        super.onPause()
        lastLifecycleEvent = "onPause"
    }

    override fun onStop() {
        super.onStop()
        lastLifecycleEvent = "onStop"
    }

    override fun onDestroyView() {

        // Clears the shared popup flag so a view destroyed mid-login does not leave the home popup
        // blocked.
        TrackConfig.getInstance().setHomePopupPending(false)
        EventBus.getDefault().takeIf { it.isRegistered(this) }?.unregister(this)
        super.onDestroyView()

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onBindWXEvent(event: BindWXEvent?) {
        if (isFragmentGone() || wechatLoginHelper == null) return

        //先检查  再修改
        isWechatLoginPending = false
        // When the event carries no position, the helper's own position is used; only WECHAT
        // positions are handled.
        val position = if (TextUtils.isEmpty(event?.position)) wechatLoginHelper?.getPosition() else event?.position
        LogUtils.d("FeedHomeFragment", "wechat_position=$position")
        if (!TextUtils.equals(position, "" + WithdrawType.WECHAT)) return

        // 有 code 时交给 helper 继续登录，否则按结果码处理
        if (!TextUtils.isEmpty(event?.code)) {
            wechatLoginHelper?.handleLoginCode(event?.code)
        } else {
            // A missing code with a non-zero result code is treated as a finished login attempt,
            // so the sequence continues or is deferred.
            if (event?.resultCode != 0) {
                val resultData = mViewModel.resultData().value
                if (resultData?.data == null) {
                    pendingShowFlag = true
                } else {
                    showFirstEnterTask(5)
                }
            }
        }
    }

    private fun onViewClick(view: View){

    }

    override fun onLoginSuccess(bean: WechatBean?) {
        if (isFragmentGone()) {
            return
        }
        val userInfo = UserInfoStore.getInstance()
        userInfo.nickname = bean?.nickname
        userInfo.headImg = bean?.headimgurl
        // Disables the login prompt in the in-memory config for the rest of the session.
        AppConfigManager.getConfig().isIs_show_wechat_sign_in = false
        mViewModel.userNameData().value = bean?.nickname
        ImageLoader.loadImage(mActivity, bean?.headimgurl ?: "", mDatabind.ivHead)
        TrackConfig.getInstance().setHomePopupPending(false)
        ToastHelper.showToast("微信登录成功")
        markOrShowPending()
    }

    override fun onLoginFailed(error: String?) {
        if (isFragmentGone()) {
            return
        }
        TrackConfig.getInstance().setHomePopupPending(false)

        // The toast is posted through MainThreadHelper because this callback may not arrive on the
        // main thread.
        MainThreadHelper.post(object : BaseTask() {
            override fun run() {
                ToastHelper.showToast("微信登录失败")
            }
        })
        val resultData = mViewModel.resultData().value
        if (resultData?.data == null) {
            pendingShowFlag = true
        }

        markOrShowPending()
    }

    /**
     * Only refreshes data; isWechatLoginPending stays set, so the following onResume after onPause
     * continues the sequence.
     */
    override fun onLoginCancelled() {
        refreshUserInfo()
    }

    inner class ClickActions {
        fun openSettings() {
            startFragment(UserSettingFragment())
        }

        fun openCustomerService() {
            WebViewActivity.start(mActivity, kefuUrl, "人工客服", true)
        }

        fun openWithdrawEntry() {
            // Requires the list to be loaded, because the type and name it passes come from the
            // first list item.
            if (redPaperAdapter.data.isEmpty()) return
            WithdrawEntryHelper.getInstance().open(mActivity, this@FeedHomeFragment, userMoney ?: 0.0, totalNum, lqNum, redPaperType, redPaperName)
        }
    }
}
