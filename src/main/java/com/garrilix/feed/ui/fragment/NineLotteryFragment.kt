/*
 * Shows a nine-cell lottery grid in a full-screen dialog and turns each draw into a reward video,
 * a gold reward or a cash withdrawal, all through NineLotteryViewModel LiveData. initView requests
 * lottery info, and each lotteryInfo result reloads drawData, which fills the grid; in goType 1
 * and 2 it also starts a draw at once. A finished draw leads to a reward video, the gold dialog or
 * the withdrawal chain. That chain checks the payment account binding and any captcha or phone
 * verification, and each result observer calls submitWithdraw or submitWithdrawByAmount again
 * until the withdrawal is sent. fromType, goType and isFlagSet live in the companion object and
 * must be set by newInstance before initView runs. dismissPending makes onStart and onStop hide
 * the window once a reward or withdrawal step has begun.
 */
package com.garrilix.feed.ui.fragment

import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.WindowManager
import androidx.fragment.app.FragmentManager
import com.common.withdraw.dialog.PayBindDialog
import com.common.withdraw.dialog.WithdrawSelectPayTypeDialog
import com.common.withdraw.tixian.WithdrawTwoBaseViewModel
import com.garrilix.ad.msdk.presenter.FullScreenPresenter
import com.garrilix.ad.msdk.presenter.InterFullSinglePresenter
import com.garrilix.common.app.TrackConfig
import com.garrilix.common.bean.LotteryData
import com.garrilix.common.bean.RequestFailModel
import com.garrilix.common.bean.YiDunVerifyBean
import com.garrilix.common.bean.tx.WechatBean
import com.garrilix.common.bean.walk.WithdrawResult
import com.garrilix.common.event.AdRefreshEvent
import com.garrilix.common.event.BooleanEvent
import com.garrilix.common.event.LoadingEvent
import com.garrilix.common.event.LotteryDismissEvent
import com.garrilix.common.event.WithdrawType
import com.garrilix.common.helper.ToastHelper
import com.garrilix.common_ui.dialog.MakePaymentDialog
import com.garrilix.feed.R
import com.garrilix.feed.chat_group.ui.dialog.ChatGroupRedArrivedDialog
import com.garrilix.feed.databinding.FragmentNineLotteryBinding
import com.garrilix.feed.ui.adapter.LotteryAdapter
import com.garrilix.feed.ui.dialog.NineLotteryGoldDialogFragment
import com.garrilix.feed.viewmodel.NineLotteryViewModel
import com.garrilix.mvvm.base.BaseVmDbDialogFragment
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.BasePopupView
import me.hgj.jetpackmvvm.ext.view.gone
import org.greenrobot.eventbus.EventBus
import unnamed.AppConfigHolder
import unnamed.ClickGuard
import unnamed.DeviceIdHelper
import unnamed.EventTracker
import unnamed.LoadingHelper
import unnamed.MainHandler
import unnamed.ReportHelper
import unnamed.SafeRunnable
import unnamed.ScreenUtils
import unnamed.SpHelper
import unnamed.StatusBarHelper
import unnamed.TimeHelper
import unnamed.throttleClick

/**
 * Behaviour is set through the companion's newInstance rather than this constructor; initView
 * reads goType with !!, so a null goType passed to newInstance throws there.
 */
class NineLotteryFragment(reportCallback: (Int) -> Unit = {}) : BaseVmDbDialogFragment<NineLotteryViewModel, FragmentNineLotteryBinding>() {
    private var adapter: LotteryAdapter? = null
    // Holds the last payment-binding popup, so showPayBindDialog can close one that is still open
    // before opening another.
    private var popupView: BasePopupView? = null
    // Value 1 goes with the bindWx flags and 2 with bindZfb; the success dialog maps 2 to 0 and
    // others to 1. It also decides which submit function a verification result retries. Starts at
    // 2.
    private var payType = 2

    // Set only when a reward video starts with fromType 1; the close button reads it to choose
    // between posting BooleanEvent(true) and resetting the close counter.
    private var adLoaded: Boolean = false
    // Stamped when Alipay binding starts, so the success branch can report the time the binding
    // took.
    private var lastBindTime = 0L

    // Once true, onStart and onStop dismiss the dialog window, so it stays hidden when the
    // fragment restarts after a reward video. Nothing shown sets it back to false.
    private var dismissPending: Boolean = false

    // Reason codes passed to onCloseAction here: 0 from the close button, 1 before a withdrawal or
    // with a red packet, 2 when the withdrawal success dialog closes.
    private var closeListener: CloseListener? = null

    override fun createObserver() {
        // jlspNum picks the start image. For example, "3" gives nine_lottery_start, and null or a
        // non-numeric text counts as 0 and gives the no-ad variant.
        mViewModel.drawData.observe(this) {
            val jlspNum = it.jlspNum?.toIntOrNull() ?: 0
            Log.e("lotterylog", "九宫格数据--jlspNum:" + jlspNum)
            mDatabind.startIv.setImageResource(
                if (jlspNum > 0) R.mipmap.nine_lottery_start else R.mipmap.nine_lottery_start_no_ad
            )
            // A new adapter is built each time drawData emits with non-empty cjData; the previous
            // one is replaced.
            if (!it?.cjData.isNullOrEmpty()) {
                setupAdapter(it?.dataList!!)
            }
            // In goType 1 and 2 the start button is hidden, so the draw is requested here as soon
            // as the grid data arrives.
            if (goType == 1 || goType == 2) {
                mViewModel.requestLottery(fromType.toString(), "2", goType!!)
            }
        }

        // Each lottery response closes the current loading view and reloads draw data, which keeps
        // the grid in step with the latest result.
        mViewModel.lotteryInfo.observe(this) {
            LoadingHelper.dismiss(LoadingHelper.current())
            mViewModel.loadDrawData()
        }

        // Hides this window before the red packet dialog opens; a missing amount is shown as
        // "0.0".
        mViewModel.redBeanLiveData.observe(this) {
            getDialog()?.dismiss()
            showHongbao(it?.hongbaoMoneyStr ?: "0.0")
        }

        mViewModel.adapterRefresh.observe(this) {
            adapter?.notifyDataSetChanged()
        }

        // Clears the drawn cell's highlight, then decides the next step in a later main-thread
        // message. The decision is skipped if the fragment is destroyed by then.
        mViewModel.drawFinished.observe(this) {
            val dataList = mViewModel.drawData.value?.dataList
            val index = mViewModel.getSelectedIndex()
            val data = dataList?.get(index)
            data?.isSelect = false
            adapter?.notifyDataSetChanged()
            MainHandler.post(object : SafeRunnable {
                override fun run() {
                    if (isDestroyed()) {
                        return
                    }
                    // isFlagSet forces jlspNum to 0, so no reward video is offered. For example,
                    // jlspNum "2" with the flag off plays a video. jlspNum "0" with a withdraw
                    // amount of 0.5 reports close reason 1 and withdraws. An amount of 0 asks for
                    // the gold reward.
                    var jlspNum = mViewModel.drawData.value?.jlspNum?.toIntOrNull() ?: 0
                    if (isFlagSet) {
                        jlspNum = 0
                    }
                    Log.e("lotterylog", "jlspNum:" + jlspNum)
                    if (jlspNum > 0) {
                        if (getFromType() == 1) {
                            adLoaded = true
                        }
                        // The selection resets to 0 before the video. The video type is 2 only
                        // when the drawn cell was index 2, otherwise 1.
                        mViewModel.setSelectedIndex(0)
                        dismissPending = true
                        mViewModel.showRewardVideo(
                            requireActivity(),
                            if (index == 2) 2 else 1
                        ) {
                            // The ad failure callback closes the fragment only for fromType 1 or
                            // when no draws remain; otherwise the grid stays open for another try.
                            Log.e("lotterylog", "fail--ad-:")
                            if (getFromType() == 1 || mViewModel.lotteryInfo.value?.remainNum == 0) {
                                onDismissRequested(Any())
                            }
                        }
                        // Resets the counter the close button uses to show a full-screen ad on the
                        // fourth close.
                        SpHelper.putInt("KEY_CLOSE_WIN_LOTTERY_DIALOG_COUNT", 0)
                    } else if (mViewModel.getWithdrawMoney() <= 0f) {
                        mViewModel.fetchGoldReward()
                    } else {
                        getCloseListener()?.onCloseAction(1)
                        submitWithdrawByAmount()
                    }
                }
            })
        }

        // For example, 5 shows "5 S后自动抽奖"; 0 or less hides the text.
        mViewModel.countDown.observe(this) {
            val view = mDatabind.countDownTv
            view.text = "$it S后自动抽奖"
            view.visibility = if (it <= 0L) View.GONE else View.VISIBLE
        }

        // A Boolean result leads to the gold reward; any other value reports close reason 1 and
        // starts the amount-based withdrawal.
        mViewModel.rewardResult.observe(this) {
            if (it is Boolean) {
                dismissPending = true
                mViewModel.fetchGoldReward()
            } else {
                closeListener?.onCloseAction(1)
                submitWithdrawByAmount()
            }
        }

        // showRed is true here, so closing the gold dialog also dismisses this fragment.
        mViewModel.goldResult.observe(this) {
            getDialog()?.dismiss()
            showGoldDialog(true)
        }

        // On success the local bindWx flag is set before retrying, so the next check finds WeChat
        // bound; on failure the binding dialog reopens.
        mViewModel.wechatBindResult.observe(this) {
            if (it is WechatBean) {
                mViewModel.lotteryInfo.value?.tixian?.bindWx = true
                ToastHelper.showToast("微信绑定成功")
                submitWithdraw()
            } else {
                showPayBindDialog()
                ToastHelper.showToast("绑定失败，请稍后再试！")
            }
        }

        mViewModel.alipayBindResult.observe(this) {
            // 200 is the success code. The local bindZfb flag is set so that
            // submitWithdrawByAmount, called again below, no longer stops at the binding dialog.
            if (it == 200) {
                val elapsed = TimeHelper.currentTimeMillis() - lastBindTime
                lastBindTime = elapsed
                // The elapsed time is reported as "1" when it is not positive.
                ReportHelper.report("Alipay-cashout", "1", if (elapsed <= 0L) "1" else elapsed.toString())
                mViewModel.lotteryInfo.value?.tixian?.bindZfb = true
                ToastHelper.showToast("支付宝绑定成功")
                submitWithdrawByAmount()
            } else {
                ReportHelper.report("Alipay-cashout", "0")
                showPayBindDialog()
                ToastHelper.showToast("支付宝绑定失败")
            }
        }

        // Only three result types are handled; any other value is ignored.
        mViewModel.withdrawResult.observe(this) {
            if (it is WithdrawResult) {
                showWithdrawSuccessDialog(mViewModel.getWithdrawMoney().toDouble())
            } else if (it is YiDunVerifyBean) {
                // Clearing isVerifyCaptcha lets the retry's handleVerification move past the
                // captcha. The retry takes the path payType selects: 1 calls submitWithdraw,
                // anything else calls submitWithdrawByAmount.
                mViewModel.lotteryInfo.value?.tixian?.isVerifyCaptcha = false
                if (payType == 1) {
                    submitWithdraw()
                } else {
                    submitWithdrawByAmount()
                }
            } else if (it is RequestFailModel) {
                ToastHelper.showToast(it.errMsg)
                // After a failed withdrawal the fragment closes only for fromType 1 or when no
                // draws remain.
                if (fromType == 1 || mViewModel.lotteryInfo.value?.remainNum == 0) {
                    onDismissRequested(Any())
                }
            }
        }

        mViewModel.deviceIds.observe(this) {
            // A non-empty list is read at indexes 0 and 1, as filled with two IMEIs by
            // onRequestPermissionsResult. An empty list asks for the phone permission instead.
            if (it.isNotEmpty()) {
                mViewModel.submitDeviceIds(it[0], it[1])
            } else {
                mViewModel.requestPhonePermission(requireActivity())
            }
        }

        mViewModel.phoneVerifyResult.observe(this) {
            // Clears the phone flag so the retry passes handleVerification; the retry uses the
            // same payType rule as the captcha result.
            mViewModel.lotteryInfo.value?.tixian?.isVerifyPhone = false
            if (payType == 1) {
                submitWithdraw()
            } else {
                submitWithdrawByAmount()
            }
        }

        // Any dismissal the view model asks for closes the fragment through the same path as the
        // close button.
        mViewModel.setOnDismissListener(object : WithdrawTwoBaseViewModel.DismissListener {
            override fun onDismiss() {
                Log.e("lotterylog", "消失了...")
                onDismissRequested(Any())
            }
        })

        mViewModel.closeEvent.observe(this) {
            onDismissRequested(Any())
            EventBus.getDefault().post(AdRefreshEvent())
        }

    }

    // The one-yuan callback tracks a click only when fromType is 1, then closes the fragment. The
    // close callback reports reason 2, shows an interstitial when the cpad_switch_gbdz config is
    // 1, and dismisses the dialog.
    private fun showWithdrawSuccessDialog(money: Double?) {
        val ac = activity ?: return
        val builder = XPopup.Builder(ac)
        builder.shadowBgColor(Color.parseColor("#cc000000"))
        val successDialog = MakePaymentDialog(ac, money.toString(), if (payType == 2) 0 else 1,
            "", "提现成功弹窗底部", true, onOneYuanClicked = {
                val show = getFromType() == 1 || mViewModel.lotteryInfo.value?.remainNum == 0
                if (show && getFromType() == 1) {
                    EventTracker.track(TrackConfig.appContext, "cg-cash-raffle", "lottery-popup-click", "抽提现弹窗-关闭")
                }
                onDismissRequested(Any())
            })
        successDialog.setCloseCallback {
            Log.e("lotterylog", "提现成功弹窗-回调：" + getCloseListener())
            getCloseListener()?.onCloseAction(2)
            if (AppConfigHolder.config.cpad_switch_gbdz == 1) {
                val presenter = InterFullSinglePresenter.getInstance(requireActivity())
                presenter.showAd(1011, requireActivity())
            }
            dismissDialog()
        }
        builder.asCustom(successDialog)
        successDialog.show()

        // The tracking category depends on fromType, matching every other event this fragment
        // sends.
        if (fromType == 1) {
            EventTracker.track(TrackConfig.appContext, "cg-cash-raffle", "lottery-popup-show", "提现到账弹窗")
        } else {
            EventTracker.track(TrackConfig.appContext, "homepage-cash-raffle", "homepage-cash-raffle-show", "到账弹窗")
        }
    }

    // userMoney is turned into text with toString, so an absent value is passed as "null".
    private fun showRedArrivedDialog(redMoney: String) {
        ChatGroupRedArrivedDialog.showDialog(
            activity,
            mViewModel.redBeanLiveData.value?.userMoney.toString(),
            redMoney,
            0,
            { dismissDialog() }
        )
    }

    // Used only by the close button on every fourth close with fromType 1; it does nothing when
    // the fragment has no activity.
    private fun showFullScreenAd() {
        if (activity == null) {
            return
        }
        val presenter = FullScreenPresenter.getInstance(activity!!)
        presenter.showAd(1015, null, activity!!)
    }

    // Sets payType to 1 and sends the withdrawal, unless handleVerification has started a check.
    // In that case the verification result observer calls this again.
    private fun submitWithdraw() {
        dismissPending = true
        if (!handleVerification()) {
            payType = 1
            val tixian = mViewModel.lotteryInfo.value?.tixian
            mViewModel.withdraw(tixian?.money.toString(),
                tixian?.withdrawId.toString(),
                tixian?.type.toString(), "2",
                payType.toString())
        }
    }

    // Sends withdrawals by amount. Under 0.1 with bindZfb false, it opens the Alipay binding
    // dialog. Under 0.1 otherwise, it withdraws with payType 2. From 0.1 up with neither account
    // bound, it opens the pay type choice. Otherwise it uses WeChat when bound, else Alipay. A
    // null bind flag does not count as unbound.
    private fun submitWithdrawByAmount() {
        dismissPending = true
        // The lottery window is hidden first, so every popup opened below appears on its own.
        getDialog()?.dismiss()

        val tixian = mViewModel.lotteryInfo.value?.tixian
        // A missing money value counts as 0, which takes the under-0.1 branch.
        val money = (tixian?.money ?: 0F).toDouble()
        if (money < 0.1 && tixian?.bindZfb == false) {
            payType = 2
            showPayBindDialog()
            return
        }

        if (money < 0.1) {
            if (!handleVerification()) {
                payType = 2
                mViewModel.withdraw(tixian?.money.toString(),
                    tixian?.withdrawId.toString(),
                    tixian?.type.toString(), "2",
                    payType.toString())
            }
            return
        }

        if (tixian?.bindZfb == false && tixian?.bindWx == false) {
            showPayTypeSelectDialog(mViewModel.getWithdrawMoney().toDouble())
        } else {
            payType = if (tixian?.bindWx == true) 1 else 2
            if (!handleVerification()) {
                mViewModel.withdraw(tixian?.money.toString(),
                    tixian?.withdrawId.toString(),
                    tixian?.type.toString(), "2",
                    payType.toString())
            }
        }
    }

    // Starts a pending captcha or phone check; true means the withdrawal has to wait for it
    private fun handleVerification(): Boolean {
        // The captcha is checked before the phone, and only one check starts per call. Each result
        // observer clears its flag and submits again, so both checks can run in turn.
        val tixian = mViewModel.lotteryInfo.value?.tixian
        if (tixian != null && tixian.isVerifyCaptcha == true) {
            mViewModel.verifyCaptcha(requireActivity(),
                tixian.captchaId,
                tixian.verifyMode
            )
            return true
        } else if (tixian != null && tixian.isVerifyPhone == true) {
            mViewModel.verifyPhone(requireActivity())
            return true
        }
        return false
    }

    // Choice 0 means no type was picked and only clears the showing flag. Any other choice becomes
    // payType. An unbound choice opens the binding dialog for that type; a bound one goes to
    // submitWithdraw.
    private fun showPayTypeSelectDialog(cashAmount: Double?) {
        val activity = activity ?: return

        val builder = XPopup.Builder(activity)
        val amount = cashAmount!!
        val payTypeDialog = WithdrawSelectPayTypeDialog(activity, amount) { choice ->
            if (choice == 0) {
                setShowingFlag(false)
            } else {
                payType = choice
                val tixian = mViewModel.lotteryInfo.value?.tixian
                if ((payType == 2 && tixian?.bindZfb == false)
                    || (payType == 1 && tixian?.bindWx == false)) {
                    showPayBindDialog()
                } else {
                    submitWithdraw()
                }
            }
        }
        builder.asCustom(payTypeDialog)
        payTypeDialog.show()
    }

    // Shows nothing when ClickGuard refuses the click. With showRed true, dismissing the gold
    // dialog also dismisses this fragment. Confirm hides this window and hands the gold reward to
    // the view model.
    private fun showGoldDialog(showRed: Boolean) {
        if (ClickGuard.canClick()) {
            val goldDialog = NineLotteryGoldDialogFragment.newInstance()
            goldDialog.setOnDismiss {
                if (showRed) {
                    dismissDialog()
                }
            }
            goldDialog.setGoldListener(object : NineLotteryGoldDialogFragment.GoldDialogListener {
                override fun onClose() {
                    onDismissRequested(Any())
                }

                override fun onConfirm() {
                    getDialog()?.dismiss()
                    mViewModel.handleGoldReward(requireActivity(), WithdrawType.GOLD_REWARD)
                }
            })
            goldDialog.showRed = showRed
            goldDialog.show(
                requireFragmentManager(), Any::javaClass.toString()
            )
        }
    }

    override fun isDraggable(): Boolean {
        return true
    }

    override fun layoutId(): Int {
        return R.layout.fragment_nine_lottery
    }

    override fun initView(savedInstanceState: Bundle?) {

        // Posts LoadingEvent(false) on opening; onDismissRequested posts LoadingEvent(true) when
        // the fragment closes.
        EventBus.getDefault().post(LoadingEvent(false))
        mViewModel.setGoType(goType!!)

        Log.e("lotterylog", "initView-go-type:" + goType)

        // The window gets a transparent background and zero dim amount but keeps the dim flag. It
        // is made taller than the screen by 200, matching the root layout below.
        dialog?.apply {
            val window = window
            StatusBarHelper.hideSystemBars(window)
            window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            val layoutParams = window?.attributes!!
            layoutParams.dimAmount = 0f
            layoutParams.height = ScreenUtils.getScreenHeight(activity) + 200
            window?.attributes = layoutParams
            window?.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        }

        // Reset each time the view is built, so only a video started in this view counts for the
        // close button.
        adLoaded = false

        val layoutParams = mDatabind.rootLayout.layoutParams
        layoutParams.width = ScreenUtils.getScreenWidth(activity)
        layoutParams.height = ScreenUtils.getScreenHeight(activity) + 200
        mDatabind.rootLayout.layoutParams = layoutParams

        mDatabind.rootLayout.setBackgroundColor(
            context?.resources?.getColor(R.color.black_80)!!
        )
        // The first request always uses "0" and "1"; later draw requests pass fromType and "2".
        mViewModel.initWithdraw(requireActivity())
        mViewModel.requestLottery("0", "1", goType!!)

        activity?.apply {
            StatusBarHelper.setTranslucent(this)
            StatusBarHelper.setLightMode(activity)
        }

        // goType 1 and 2 hide the start button, countdown and bottom view because drawData starts
        // those draws itself.
        when (goType!!) {
            1 -> {
                mDatabind.countDownTv.visibility = View.GONE
                mDatabind.startIv.visibility = View.GONE
                mDatabind.bottomView.visibility = View.GONE
            }
            2 -> {
                mDatabind.countDownTv.visibility = View.GONE
                mDatabind.startIv.visibility = View.GONE
                mDatabind.bottomView.visibility = View.GONE
            }
            else -> {
                // auto_jump_time is in seconds. For example, 5 becomes 5000 ms, the countdown
                // shows and starts; a null or 0 value keeps it hidden.
                val time = (AppConfigHolder.config?.auto_jump_time ?: 0) * 1000L
                mDatabind.countDownTv.visibility = if (time <= 0L) View.GONE else View.VISIBLE
                if (time > 0L) {
                    mViewModel.startCountDown()
                }
            }
        }

        // Clicks closer than 700 ms apart are dropped.
        mDatabind.startIv.throttleClick(700L) {
            onStartLottery()
        }
        // The listener hears reason 0 before the view model is released and the fragment closes;
        // the close counter and tracking run afterwards.
        mDatabind.closeIv.throttleClick {
            if (fromType == 1) {
                if (!adLoaded) {
                    EventBus.getDefault().post(BooleanEvent(true))
                } else {
                    SpHelper.putInt("KEY_CLOSE_NINE_LOTTERY_DIALOG_COUNT", 0)
                }
            }
            getCloseListener()?.onCloseAction(0)

            mViewModel.release()
            onDismissRequested(Any())

            if (fromType == 1) {
                // Closes are counted; the fourth resets the counter and shows a full-screen ad.
                val currentCount = SpHelper.getInt("KEY_CLOSE_WIN_LOTTERY_DIALOG_COUNT", 0) + 1
                SpHelper.putInt("KEY_CLOSE_WIN_LOTTERY_DIALOG_COUNT", currentCount)
                if (currentCount == 4) {
                    SpHelper.putInt("KEY_CLOSE_WIN_LOTTERY_DIALOG_COUNT", 0)
                    showFullScreenAd()
                }
                EventTracker.track(TrackConfig.appContext, "cg-cash-raffle", "lottery-popup-click", "抽提现弹窗-关闭")
            } else {
                EventTracker.track(TrackConfig.appContext, "homepage-cash-raffle", "homepage-cash-raffle-click", "抽提现特权弹窗-关闭")
            }
        }

        EventTracker.getInstance().onEvent(TrackConfig.appContext, "ctxtqtc_view")
    }

    // Reports close reason 1 and dismisses this fragment right after the red packet dialog is
    // requested.
    private fun showHongbao(redMoney: String) {
        showRedArrivedDialog(redMoney)
        closeListener?.onCloseAction(1)
        dismissDialog()
    }

    // Disables the start button so another draw cannot be requested while this one runs, and stops
    // the auto-draw countdown.
    private fun onStartLottery() {
        mDatabind.startIv.isEnabled = false
        mDatabind.countDownTv.gone()
        mViewModel.stopCountDown()
        mViewModel.requestLottery(fromType.toString(), "2", goType!!)

        if (fromType == 1) {
            EventTracker.track(TrackConfig.appContext, "cg-cash-raffle", "lottery-popup-click", "抽提现弹窗-抽奖")

            // Taps are counted in shared preferences and sent in buckets. For example, a stored 6
            // becomes 7 and is sent as "抽5次及以上".
            var count: Int = SpHelper.getInt(
                "KEY_CLICK_WIN_ANSWER_DRAW_LOTTERY_COUNT",
                0
            )
            count += 1

            EventTracker.track(
                TrackConfig.appContext, "cg-cash-raffle", "count-lottery-popup-click",
                when (count) {
                    1 -> "抽1次"
                    2 -> "抽2次"
                    3 -> "抽3次"
                    4 -> "抽4次"
                    else -> "抽5次及以上"
                }
            )
            SpHelper.putInt("KEY_CLICK_WIN_ANSWER_DRAW_LOTTERY_COUNT", count)

        } else {
            EventTracker.track(TrackConfig.appContext, "homepage-cash-raffle", "homepage-cash-raffle-click", "抽提现特权弹窗-抽奖")

        }

        EventTracker.getInstance().onEvent(
            TrackConfig.appContext,
            "Cash-raffle-click"
        )
    }

    // Shows the companion's most recent instance, which may differ from this one. dialog is null
    // until the fragment has created it, so the second call then does nothing.
    fun showDialog(manager: FragmentManager?) {
        Log.e("lotterylog", "manager:" + manager)
        if (manager != null) {
            instance?.show(manager, TAG)
            dialog?.show()
            Log.e("lotterylog", "show----")
        }
    }

    // With dismissPending set, a restart hides the window again instead of showing the grid.
    override fun onStart() {
        super.onStart()
        if (dismissPending) {
            getDialog()?.dismiss()
        }
        Log.e("lotterylog", "dialog-fragment-onStart-isShowing:" + isShowing())
    }

    override fun onStop() {
        super.onStop()
        if (dismissPending) {
            getDialog()?.dismiss()
        }
        Log.e("lotterylog", "onStop")
    }

    // The grid reads its cells from the given list through LotteryAdapter.
    private fun setupAdapter(it: List<LotteryData>) {
        adapter = LotteryAdapter(context, it)
        mDatabind.gridView.adapter = adapter
    }

    // Stops the countdown so it cannot start a draw after the fragment is gone.
    override fun onDestroy() {
        super.onDestroy()
        mViewModel.stopCountDown()
    }

    // Clears the showing flag, releases the view model and clears ReportHelper before the view
    // goes. It also sends the same ctxtqtc_view event as initView.
    override fun onDestroyView() {
        Log.e("lotterylog", "onDestroyView---")
        setShowingFlag(false)
        mViewModel.release()

        ReportHelper.clear()

        EventTracker.getInstance().onEvent(TrackConfig.appContext, "ctxtqtc_view")

        super.onDestroyView()
    }

    override fun onDetach() {
        super.onDetach()
        Log.e("lotterylog", "onDetach---")
    }

    // Every close path goes through here, so listeners get LoadingEvent(true) and
    // LotteryDismissEvent on each close.
    override fun onDismissRequested(data: Any?) {
        super.onDismissRequested(data)
        EventBus.getDefault().post(LoadingEvent(true))
        EventBus.getDefault().post(LotteryDismissEvent())
    }

    // Opens the binding dialog for the current payType after closing any earlier one still
    // showing. Type 2 stamps lastBindTime and binds Alipay; any other type binds WeChat. The
    // results come back through alipayBindResult and wechatBindResult.
    fun showPayBindDialog() {
        val activity = activity ?: return
        if (popupView?.isShow == true) {
            popupView?.dismiss()
        }

        val builder = XPopup.Builder(activity)
        val bindDialog = PayBindDialog(activity, payType, { type ->
            if (fromType != 1) {
                EventTracker.track(TrackConfig.appContext, "homepage-cash-raffle", "homepage-cash-raffle-click", "打款失败弹窗-立即绑定")
            } else {
                EventTracker.track(TrackConfig.appContext, "cg-cash-raffle", "lottery-popup-show", "打款失败-立即绑定")
            }
            if (type == 2) {
                lastBindTime = TimeHelper.currentTimeMillis()
                mViewModel.bindAlipay()
            } else {
                mViewModel.bindWechat(WithdrawType.BIND_WECHAT)
            }

        }, {
            // Closing the binding dialog closes the fragment only for fromType 1 or when no draws
            // remain, and only then is the close tracked.
            setShowingFlag(false)
            if (fromType == 1 || mViewModel.lotteryInfo.value?.remainNum == 0) {
                onDismissRequested(Any())
                if (fromType != 1) {
                    EventTracker.track(TrackConfig.appContext, "homepage-cash-raffle", "homepage-cash-raffle-click", "打款失败弹窗-关闭")
                } else {
                    EventTracker.track(TrackConfig.appContext, "cg-cash-raffle", "lottery-popup-click", "打款失败-关闭")
                }
            }
        })
        builder.asCustom(bindDialog)
        popupView = bindDialog
        bindDialog.show()

        if (fromType != 1) {
            EventTracker.track(TrackConfig.appContext, "homepage-cash-raffle", "homepage-cash-raffle-show", "打款失败弹窗")
        } else {
            EventTracker.track(TrackConfig.appContext, "cg-cash-raffle", "lottery-popup-show", "打款失败弹窗")
        }

    }

    // onDismiss has an empty default, so a lambda can implement onCloseAction alone.
    fun interface CloseListener {
        fun onDismiss() {}
        fun onCloseAction(reason: Int)
    }

    // Returns this so the listener can be set in a chain with newInstance.
    fun setCloseListener(closeListener: CloseListener): NineLotteryFragment {
        this.closeListener = closeListener

        Log.e("lotterylog", "当前的listener:" + this.closeListener)
        return this
    }

    fun getCloseListener(): CloseListener? {
        return closeListener
    }

    // Forwards every dialog dismissal to the listener, whatever closed it.
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        closeListener?.onDismiss()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>,
                                            grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // After request code 1009 the two IMEIs are read; setting deviceIds passes them on to
        // submitDeviceIds through the deviceIds observer.
        if (requestCode == 1009) {
            Log.e("lotterylog", "授权成功-1009")
            DeviceIdHelper.getInstance().getImei { imei1: String, imei2: String ->

                val deviceInfo: MutableList<String> = ArrayList()
                // Both IMEIs must be present. Otherwise, as when the permission is denied, the
                // phone check fails instead of asking for the permission again.
                if (imei1.isNotEmpty() && imei2.isNotEmpty()) {
                    deviceInfo.add(imei1)
                    deviceInfo.add(imei2)
                    mViewModel.deviceIds.setValue(deviceInfo)
                } else {
                    ToastHelper.showToast("本机号码校验失败")
                }
            }
        }
    }

    // Lets a caller choose the payment type before a withdrawal.
    fun setPayType(payType: Int) {
        this.payType = payType
    }

    fun getPayType(): Int {
        return payType
    }

    // These values are static and shared by all instances. A later newInstance call changes
    // fromType, goType and isFlagSet for a fragment that is already showing, and moves instance to
    // the new object.
    companion object {
        private var instance: NineLotteryFragment? = null
        private var TAG = "NineLotteryFragment"
        private var fromType: Int? = 0

        private var goType: Int? = 0

        private var isFlagSet = false

        fun newInstance(from: Int? = 0, go: Int? = 0, flag: Boolean = false): NineLotteryFragment {
            // The end result is the same as a plain assignment: fromType always equals from after
            // this check.
            if (getFromType() != from) {
                fromType = from
            }
            goType = go
            isFlagSet = flag
            Log.e("lotterylog", "新建的go_type：" + getGoType())
            instance = NineLotteryFragment()
            return instance!!
        }

        fun isFlagSet(): Boolean {
            return isFlagSet
        }

        fun getGoType(): Int? {
            return goType
        }

        fun getFromType(): Int? {
            return fromType
        }
    }
}
