/*
 * A withdrawal dialog fragment that shows the user's balance and a grid of withdrawal amounts,
 * then routes the withdraw button to one of three paths: earning more coins, a video task, or
 * submitting the withdrawal. Data comes from FeedWithdrawViewModel. The pageData observer fills
 * the grid and the balance, and other LiveData observers open the result dialogs. selectPosition
 * and withdrawType are fragment state, and they are read at submit time to build the request. When
 * a red-packet reward is shown, an animation overlay plays and its end listener reloads the page
 * and posts a RefreshEvent.
 */
package com.garrilix.feed.ui.fragment

import android.animation.Animator
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.graphics.Paint
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.View

import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.GridLayoutManager

import com.common.withdraw.tixian.BaseWithdrawDialogFragment
import com.common.withdraw.tixian.WithdrawInfoBean
import com.garrilix.common.bean.DDHLMainModel
import com.garrilix.common.bean.WithdrawItemBean
import com.garrilix.common.bean.walk.WithdrawResult
import com.garrilix.common.dialog.ADTransitionDialog
import com.garrilix.common.event.RefreshEvent
import com.garrilix.common.event.WithdrawType
import com.garrilix.common.helper.ToastHelper
import com.garrilix.common.webview.WebViewActivity
import com.garrilix.common.widget.GridSpacingItemDecoration
import com.garrilix.common_ui.dialog.MakePaymentDialog
import com.garrilix.feed.R
import com.garrilix.feed.databinding.FragmentWithdrawFeedBinding
import com.garrilix.feed.ui.adapter.FeedWithdrawItemAdapter
import com.garrilix.feed.ui.dialog.WithdrawRedResultDialog
import com.garrilix.feed.ui.dialog.WithdrawTaskDialog
import com.garrilix.feed.viewmodel.FeedWithdrawViewModel
import com.garrilix.mvvm.ext.setup
import com.lxj.xpopup.XPopup

import org.greenrobot.eventbus.EventBus

import unnamed.GlobalUtil
import unnamed.DensityUtils
import unnamed.GroupChatManager
import unnamed.GsonUtils
import unnamed.SpUtils
import unnamed.LoginUtils
import unnamed.RewardLoader

class FeedWithdrawFragment: BaseWithdrawDialogFragment<FeedWithdrawViewModel, FragmentWithdrawFeedBinding>() {


    companion object {

        /**
         * Used as the fragment-manager tag in showDialog.
         */
        private const val TAG = "WithdrawFragment"

        private var instance: FeedWithdrawFragment? = null

        /**
         * Creates one fragment lazily and returns that same object on every later call.
         */
        fun getInstance(): FeedWithdrawFragment {
            if (instance == null) {
                instance = FeedWithdrawFragment()
            }
            return instance!!
        }
    }

    /**
     * Index into the adapter's data for the chosen amount. The pageData observer marks that index
     * as selected, so after showWithdrawSuccessDialog resets it to 0, the first item becomes
     * selected on the next load.
     */
    private var selectPosition = 0


    override fun shouldSkipOnDismiss(): Boolean {
        return true
    }

    /**
     * Stops the red-packet overlay animation and clears view-model state in addition to the base
     * dismissal.
     */
    override fun dismissWithResult(result: Any?) {
        super.dismissWithResult(result)
        if (mDatabind.redLayout.redAnim != null) {
            mDatabind.redLayout.redAnim.cancelAnimation()
        }
        viewModel.clear()
    }

    inner class ClickProxy {

        /**
         * Checks run in a fixed order, and the first one that applies wins: login, then balance,
         * then video requirement, then submit. Example: a balance of 0.5 against an item of 1.0
         * leads to the coin path if kszq_remain_num > 0, otherwise a toast and dismissal. An item
         * with needVideo 3 and dayVideo 1 opens the task dialog. When the user is not logged in,
         * the click does nothing.
         */
        fun onWithdrawClick() {
            if (!LoginUtils.isLogin()) return
            Log.e("gaohua", "clickWithdraw--:" + withdrawType)
            val pageData = viewModel.pageData.value
            // Like updateWithdrawButton, returns early when the list has not loaded or no longer
            // holds selectPosition.
            val selectedItemBean = withdrawAdapter.data.getOrNull(selectPosition) ?: return
            // Missing values count as 0 on both sides, so a null balance with a positive item
            // amount takes the insufficient-balance branch.
            if ((pageData?.money?.toFloat() ?: 0f) < (selectedItemBean.money?.toFloat()
                    ?: 0f)
            ) {
                if ((pageData?.kszq_remain_num ?: 0) > 0) {
                    showAdTransitionDialog("coin")
                } else {
                    ToastHelper.show("今日红包已发放完", true)
                    dismissWithResult()
                }
                return
            }
            // Items with needVideo 0 skip the video gate entirely.
            if (
                selectedItemBean.needVideo!! > 0
                && selectedItemBean.dayVideo!! < selectedItemBean.needVideo!!
            ) {
                showTaskVideoDialog()
                return
            }
            submitWithdraw(selectedItemBean)
        }

        /**
         * The tab value later becomes txType in submitWithdraw and selects the dialog type (2 maps
         * to 0, anything else maps to 1).
         */
        fun onTabTwoClick() {
            withdrawType = 2
            updateTabs()
        }

        fun onTabOneClick() {
            withdrawType = 1
            updateTabs()
        }

        fun onCloseClick() {
            dismissWithResult()
        }

        /**
         * Opens the page only when txmx_url is non-empty. Otherwise the click has no effect.
         */
        fun onDetailClick() {
            if (!LoginUtils.isLogin()) return
            if (!TextUtils.isEmpty(viewModel.pageData.value?.txmx_url)) {
                WebViewActivity.start(
                    context,
                    viewModel.pageData.value?.txmx_url,
                    "提现明细",
                    true,
                    false
                )
            }
        }

        /**
         * Same as onDetailClick but for txguizeUrl. The last flag passed to WebViewActivity
         * differs between the two.
         */
        fun onRuleClick() {
            if (!LoginUtils.isLogin()) return
            if (!TextUtils.isEmpty(viewModel.pageData.value?.txguizeUrl)) {
                WebViewActivity.start(
                    context,
                    viewModel.pageData.value?.txguizeUrl,
                    "提现规则",
                    true,
                    true
                )
            }
        }

    }

    /**
     * Either 1 or 2, set only by the tab clicks. It starts at 1, matching the initial updateTabs
     * call.
     */
    private var withdrawType = 1
    private val withdrawAdapter: FeedWithdrawItemAdapter by lazy { FeedWithdrawItemAdapter() }

    override fun createObserver() {
        super.createObserver()
        // Marks only the item at selectPosition and reports it to the view model before the list
        // is handed to the adapter. The button label is then recomputed against the new balance.
        viewModel.pageData.observe(this) {
            mDatabind.moneyText.text = it.money.toString()
            it.withdrawList?.let { list ->
                for (i in list.indices) {
                    if (i == selectPosition) {
                        list[i].select = true
                        viewModel.selectItem(list[i])
                    }
                }
                withdrawAdapter.setList(list)
                updateWithdrawButton()
            }
        }
        viewModel.taskVideoRequest.observe(this) {
            showTaskVideoDialog()
        }
        // Submits whatever item the view model currently holds as selected, not the item read from
        // the adapter.
        viewModel.bigWithdrawEvent.observe(this) {
            val itemBean = viewModel.selectedItem()!!
            submitWithdraw(itemBean)
        }
        // A withdrawal check result triggers only a refresh. No dialog is shown here.
        viewModel.withdrawCheck.observe(this){
            viewModel.refresh()
        }
        viewModel.withdrawSucceeded.observe(this) {
            showWithdrawSuccessDialog(it?.money)
        }
        viewModel.redBeanLiveData.observe(this) {
            // Falls back to "0.0" when the result or its amount is null.
            showRedResultDialog(it?.hongbaoMoney ?: "0.0")
        }
    }

    override fun initData() {
        super.initData()
        viewModel.loadData()
    }

    /**
     * updateTabs runs before setupRecyclerView so the tab state is correct before any data
     * arrives.
     */
    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        mDatabind.click = ClickProxy()
        mDatabind.detailText.paint.flags = Paint.UNDERLINE_TEXT_FLAG
        mDatabind.detailText.paint.isAntiAlias = true
        mDatabind.ruleText.paint.flags = Paint.UNDERLINE_TEXT_FLAG
        mDatabind.ruleText.paint.isAntiAlias = true

        updateTabs()
        setupRecyclerView()

        mDatabind.redLayout.redAnim.addAnimatorListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {
            }

            // Once the "+money" animation finishes, the overlay is hidden, the page reloads so the
            // balance is fresh, and other screens are told to refresh.
            override fun onAnimationEnd(animation: Animator) {
                mDatabind.redLayout.root.visibility = View.GONE
                viewModel.loadData()
                EventBus.getDefault().post(RefreshEvent())
            }

            override fun onAnimationCancel(animation: Animator) {
            }

            override fun onAnimationRepeat(animation: Animator) {
            }

        })
    }

    private fun setupRecyclerView() {
        // Two-column grid. dataChange = false is passed through to the setup extension as given.
        mDatabind.recycler.setup(
            layoutManager = GridLayoutManager(context, 2),
            adapter = withdrawAdapter,
            dataChange = false
        )
        mDatabind.recycler.addItemDecoration(
            GridSpacingItemDecoration(
                2,
                DensityUtils.dp(activity, 14f),
                DensityUtils.dp(activity, 14f),
                false
            )
        )

        // Clears every item's flag and then sets the clicked one, so exactly one item stays
        // selected. notifyDataSetChanged redraws all cells because both the old and the new
        // selection change.
        withdrawAdapter.setOnItemClickListener { _, _, position ->
            selectPosition = position
            withdrawAdapter.data.forEach { it.setSelect(false) }
            val item = withdrawAdapter.data[position]
            item.setSelect(true)
            viewModel.selectItem(item)
            withdrawAdapter.notifyDataSetChanged()

            updateWithdrawButton()
        }
    }

    /**
     * Uses the same comparison as onWithdrawClick, so the label matches what a click will do.
     * Example: a balance of "0.3" against an item of "1" shows the earn-money label with the ad
     * icon, while a balance of "5" against an item of "1" shows the withdraw label with no icon.
     */
    private fun updateWithdrawButton() {
        val pageData = viewModel.pageData.value
        // Returns without changing the button while the list is empty or shorter than
        // selectPosition.
        if (selectPosition >= withdrawAdapter.data.size) return
        val selectItemBean = withdrawAdapter.data[selectPosition]
        Log.e("gaohua", "pageData-money:" + pageData?.money)
        Log.e("gaohua", "selectItemBean-money:" + selectItemBean.money)
        if ((pageData?.money?.toFloat() ?: 0f) < (selectItemBean.money?.toFloat() ?: 0f)) {
            mDatabind.withdrawButton.text = "快速赚钱"
            mDatabind.withdrawButton.setCompoundDrawablesRelativeWithIntrinsicBounds(
                R.mipmap.icon_withdraw_ad,
                0,
                0,
                0
            )
        } else {
            mDatabind.withdrawButton.text = "立即提现"
            mDatabind.withdrawButton.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0)
        }
    }

    override fun layoutId(): Int {
        return R.layout.fragment_withdraw_feed
    }

    /**
     * Posts a RefreshEvent on every dismissal, whatever caused it.
     */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        EventBus.getDefault().post(RefreshEvent())
    }

    /**
     * Shows the companion's stored instance, not necessarily this object. Nothing happens if
     * getInstance was never called or if the manager is null.
     */
    fun showDialog(fragmentManager: FragmentManager?) {
        if (fragmentManager == null) return
        instance?.show(fragmentManager, TAG)
    }


    /**
     * Sets the selected state on both the background and the text of each tab, so exactly one tab
     * appears active.
     */
    fun updateTabs() {
        mDatabind.tabLayout.tabOneBg.isSelected = withdrawType == 1
        mDatabind.tabLayout.tabTwoBg.isSelected = withdrawType == 2
        mDatabind.tabLayout.tabTwoText.isSelected =
            withdrawType == 2
        mDatabind.tabLayout.tabOneText.isSelected =
            withdrawType == 1
    }

    private fun showRewardAd() {
        viewModel.handle(requireActivity(), WithdrawType.AD)
    }

    /**
     * The listener holds on to the bean read here. When the dialog returns result 1, it compares
     * that bean's dayVideo against needVideo again: if the requirement is met, the withdrawal is
     * submitted; if not, a reward ad is shown instead.
     */
    private fun showTaskVideoDialog() {
        val selectItemBean = withdrawAdapter.data[selectPosition]
        val type = if (withdrawType == 2) 0 else 1
        val builder = WithdrawTaskDialog.Build()
        builder.setType(type)
        builder.setListener { result ->
            if (result == 1) {
                if (selectItemBean.dayVideo!! >= selectItemBean.needVideo!!) {
                    submitWithdraw(selectItemBean)
                } else {
                    showRewardAd()
                }
            }
        }
        val dialog = builder.create(
            requireActivity(),
            selectItemBean.money.toString(),
            selectItemBean.dayVideo!!,
            selectItemBean.needVideo!!
        )
        XPopup.Builder(requireContext())
            .இ(true)
            .ھ(true)
            .asCustom(dialog)
        dialog.show()
    }

    private fun submitWithdraw(itemBean: WithdrawItemBean) {
        // A JSON round trip converts itemBean.tixian into a WithdrawInfoBean. If parsing yields
        // null, the safe call skips the block and nothing is submitted.
        GsonUtils.fromJson(GsonUtils.toJson(itemBean.tixian), WithdrawInfoBean::class.java)?.apply {
            txType = withdrawType
            big = itemBean.isBig ?: false
            // Uses an empty string when yzsm is absent.
            bigVerifyContent = viewModel.pageData.value?.yzsm ?: ""
            viewModel.submitBean(this)
        }
    }

    /**
     * isBig (false when there is no result) chooses the drawable argument and the callback branch.
     */
    private fun showWithdrawSuccessDialog(money: Float?) {
        selectPosition = 0
        val withdrawResultBean: WithdrawResult? = viewModel.withdrawResult.value
        val isBig = withdrawResultBean?.isIs_big ?: false
        val drawable = if (isBig) -1 else 2
        // Returns before building anything if the fragment is not attached to an activity.
        val actContext = activity ?: return
        val makePaymentDialog = XPopup.Builder(actContext)
            .shadowBgColor(Color.parseColor("#cc000000"))
            .asCustom(
            MakePaymentDialog(
                actContext,
                money.toString(),
                if (withdrawType == 2) 0 else 1,
                withdrawResultBean?.withdraw_tips2 ?: "",
                "提现成功弹窗底部", true,
                drawable,
                withdrawResultBean?.detx_btn_text ?: "",
                isBig, { type ->
                    Log.e("gaohua", "type:$type")
                    // For a big withdrawal with type 1, the dialog confirms the withdrawal and
                    // then opens a feedback web page at waiter_url. Every other case calls pay
                    // with 1011, but only when cpad_switch_gbdz is 1.
                    if (type == 1) {
                        if (isBig) {
                            viewModel.bigWithdrawConfirm()
                            val intent = Intent(getActivity(), WebViewActivity::class.java)
                            val bundle = Bundle()
                            bundle.putString("Url", withdrawResultBean?.waiter_url ?: "")
                            bundle.putString("Task", "Login")
                            bundle.putString("Title", "客服反馈")
                            intent.putExtras(bundle)
                            getActivity()?.startActivity(intent)
                        } else {
                            if (GlobalUtil.appConfig.cpad_switch_gbdz == 1) {
                                viewModel.pay(requireActivity(), 1011)
                            }
                        }
                    } else {
                        if (GlobalUtil.appConfig.cpad_switch_gbdz == 1) {
                            viewModel.pay(requireActivity(), 1011)
                        }
                    }
                    // Runs after every callback branch, so the balance and the list reload
                    // whichever button was pressed.
                    viewModel.loadData()
                })
        ).apply {
            show()
        }
    }

    /**
     * Shows the transition dialog only when guoduye_time parses to a value above 0. Its dismissal
     * starts the coin flow only for stage "coin". Example: a null or "0" guoduye_time goes
     * straight to handle with COIN.
     */
    private fun showAdTransitionDialog(stage: String) {
        val actContext = activity ?: return
        if ((GlobalUtil.appConfig?.guoduye_time?.toFloat() ?: 0f) > 0) {
            val adDialog = XPopup.Builder(actContext).asCustom(
                ADTransitionDialog(
                    actContext,
                    onGoneListener = {
                        if (stage == "coin") {
                            viewModel.handle(requireActivity(), WithdrawType.COIN)
                        }
                    },
                ),
            )
            adDialog.show()
        } else {
            viewModel.handle(requireActivity(), WithdrawType.COIN)
        }
    }

    /**
     * The first callback opens the group stored as JSON under "group_info", if it parses, and then
     * dismisses this fragment in either case. The second callback fills and shows the overlay and
     * plays the animation, whose end listener from initView hides the overlay and reloads.
     */
    private fun showRedResultDialog(money: String) {
        val actContext = activity ?: return
        RewardLoader.finish(RewardLoader.begin())
        val rewardDialog = XPopup.Builder(actContext).asCustom(
            WithdrawRedResultDialog(
                actContext, money,
                // 进入群聊
                {
                    GsonUtils.fromJson(
                        SpUtils.getString("group_info", ""),
                        DDHLMainModel.Result.MyList::class.java
                    )?.let { myList ->
                        GroupChatManager.openGroup(getActivity(), myList.type, myList.name)
                    }
                    dismissWithResult()
                },
                {
                    RewardLoader.finish(RewardLoader.end())
                    mDatabind.redLayout.redAddText.text = "+$money"
                    // Shows the balance from the current pageData. The reload happens only after
                    // the animation ends.
                    mDatabind.redLayout.redTotalText.text = viewModel.pageData.value?.money.toString()
                    mDatabind.redLayout.root.visibility = View.VISIBLE
                    mDatabind.redLayout.redAnim.playAnimation()
                }
            ),
        )
        rewardDialog.show()
    }

}
