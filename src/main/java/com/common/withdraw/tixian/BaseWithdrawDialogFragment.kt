/*
 * A base dialog fragment for withdrawal screens that inflates a data-binding layout, creates its
 * view model, and routes view-model events into verify dialogs, account-binding popups, a phone
 * permission request and interstitial ads. onViewCreated fixes the order: create the view model,
 * then initView (EventBus registration, view-model activity attachment, permission launcher), then
 * createObserver and initData. A ContinueEvent with code 999 resumes a withdrawal by calling the
 * submit method that matches withdrawType. After the first resume, a delayed post starts
 * network-state observation, which subclasses receive through onNetworkStateChanged.
 */
package com.common.withdraw.tixian

import android.Manifest
import android.app.Activity
import android.content.DialogInterface
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Handler
import android.text.Html
import android.text.TextUtils
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.common.withdraw.R
import com.common.withdraw.dialog.PayBindDialog
import com.garrilix.ad.msdk.presenter.BestInterFullRewardAdPresenter
import com.garrilix.common.dialog.CommonAlertDialog
import com.garrilix.common.event.ContinueEvent
import com.lxj.xpopup.XPopup
import me.hgj.jetpackmvvm.ext.getVmClazz
import me.hgj.jetpackmvvm.network.manager.NetState
import me.hgj.jetpackmvvm.network.manager.NetworkStateManager
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import unnamed.AdLoadListener
import unnamed.AdSdkConfig
import unnamed.DismissListener

/**
 * DialogFragment的基类，其它Fragment在此基础上扩展
 */
abstract class BaseWithdrawDialogFragment<VM : WithdrawBaseViewModel, DB : ViewDataBinding> : DialogFragment() {
    /**
     * Assigned in onCreateView, so it cannot be read before the view exists.
     */
    lateinit var mDatabind: DB
    /**
     * Assigned in onViewCreated before initView and createObserver run; reading it earlier throws
     * because it is lateinit.
     */
    lateinit var mViewModel: VM
    val viewModel: VM get() = mViewModel
    /**
     * Only read by shouldSkipOnDismiss and never changed in this class, so subclasses override
     * that method instead.
     */
    private var skipOnDismiss: Boolean = false
    /**
     * Fetched once on the first interstitial request and reused afterwards.
     */
    private var adPresenter: BestInterFullRewardAdPresenter?=null

    /**
     * Stays null until initView runs, and checkPhonePermission quietly skips the request while it
     * is null.
     */
    private var permissionLauncher: ActivityResultLauncher<Array<String>>? = null

    /**
     * Carries the delayed network-observation post; onDestroy clears it so the post cannot run on
     * a destroyed fragment.
     */
    private val handler = Handler()
    /**
     * setupDialogWindow copies this into the window layout params.
     */
    private var gravity: Int = Gravity.CENTER
    private var dismissListener: DismissListener? = null
    /**
     * Set by dismissWithResult to the value the caller passed.
     */
    private var resultValue: Any? = null

    /**
     * 是否首次懒加载
     */
    private var shouldLazyLoad = true

    /**
     * note 懒加载时延默认为300，若界面存在insetsAnimation，此参数需要设置为等于或大于insetsAnimation的时长
     */
    open fun lazyLoadTime(): Long = 300

    /**
     * 是否需要懒加载
     */
    private fun onVisible() {
        // While onResume is running, a fragment's lifecycle is still STARTED, so the check passes
        // on that call; observeNetworkState then clears shouldLazyLoad, and later resumes skip
        // this block until a new view resets it.
        if (lifecycle.currentState == Lifecycle.State.STARTED && shouldLazyLoad) {
            // With the default lazyLoadTime, observation starts 300 ms after the resume.
            handler.postDelayed({
                observeNetworkState()
            }, lazyLoadTime())
        }
    }
    /**
     *  网络变化监听 子类按需实现
     */
    open fun onNetworkStateChanged(netState: NetState) {

    }

    /**
     * 视图创建后回调，子类按需实现
     */
    open fun initData() {

    }

    abstract fun layoutId(): Int

    /**
     * 创建liveData观察者
     */
    open fun createObserver() {
        Log.e("WithdrawLog", "base-createObserver")
        mViewModel.showPayBindEvent.observe(this, Observer { type ->
            Log.e("WithdrawLog", "base-收到事件")
            showPayBindDialog(type)
        })
        mViewModel.withdrawEvent.observe(this, Observer {
            // A big withdrawal shows the verify dialog once (type 0); showVerifyDialog sets
            // verifyDialogShown, so the next withdrawEvent calls requestWithdraw directly. A null
            // bigVerifyContent throws here.
            if (mViewModel.withdrawInfo?.isBig == true && !mViewModel.verifyDialogShown) {
                showVerifyDialog(mViewModel.withdrawInfo?.bigVerifyContent!!, 0)
            } else {
                mViewModel.requestWithdraw()
            }
        })
        mViewModel.phoneWithdrawEvent.observe(this, Observer {
            // Same gate as the plain withdrawal, but with type 1, so the verify button leads to
            // the phone-permission check.
            if (mViewModel.withdrawInfo?.isBig == true && !mViewModel.verifyDialogShown) {
                showVerifyDialog(mViewModel.withdrawInfo?.bigVerifyContent!!, 1)
            } else {
                checkPhonePermission()
            }
        })
        mViewModel.withdrawStateEvent.observe(this, Observer { })
        mViewModel.showAdEvent.observe(this, Observer {
            // Speed code 999 is the same code onContinueEvent reacts to.
            showInterstitialAd(requireActivity(), 999)
        })
        mViewModel.withdrawSuccessEvent.observe(this, Observer {
            Log.e("WithdrawLog", "successDialogType:" + mViewModel.successDialogType)
            mViewModel.successDialogType
        })
    }

    /**
     * 初始化事件订阅、ViewModel 与权限请求
     */
    open fun initView(savedInstanceState: Bundle?) {
        // initView runs on every view creation, and onDestroyView unregisters, so the guard stops
        // a second registration.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        mViewModel.attachActivity(requireActivity())
        // Registering during onViewCreated happens before the fragment reaches STARTED, which the
        // Activity Result API requires.
        permissionLauncher =
            registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { result ->
                onPermissionResult(result)
            }
    }

    /**
     * Whether or not the permission was granted, the phone withdrawal request goes ahead.
     */
    private fun onPermissionResult(result: Map<String, Boolean>) {
        //可以通过 result 来判断哪些权限没有被授权并且做出对应处理
        mViewModel.requestPhoneWithdraw()
    }

    /*----------EventBus接收相关操作，如果有需要可以自己随意改----------*/
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onContinueEvent(event: ContinueEvent?) {
        val code = event?.code
        // A null event gives a null code and is ignored.
        if (code == 999) {
            // A withdrawType other than 0 or 1 does nothing.
            when (mViewModel.withdrawType) {
                0 -> {
                    mViewModel.submitWithdraw(mViewModel.withdrawInfo)
                }

                1 -> {
                    mViewModel.submitPhoneWithdraw(mViewModel.withdrawInfo)
                }
            }

        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Theme 0 keeps the default dialog theme.
        setStyle(STYLE_NO_TITLE, 0)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The window is adjusted only when both the dialog and the activity are present.
        setupDialogWindow()
        val binding: ViewDataBinding =
            DataBindingUtil.inflate(inflater, layoutId(), container, false)
        // Unchecked cast, which relies on layoutId() inflating the binding class that matches DB.
        mDatabind = binding as DB
        // Lets LiveData expressions in the layout follow this fragment's lifecycle.
        mDatabind.setLifecycleOwner(this)
        return mDatabind.root
    }

    override fun onDestroy() {
        super.onDestroy()
        handler.removeCallbacksAndMessages(null)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        EventBus.getDefault().unregister(this)
    }

    /**
     * When shouldSkipOnDismiss returns true, DialogFragment's own dismiss handling is bypassed.
     */
    override fun onDismiss(dialog: DialogInterface) {
        if (shouldSkipOnDismiss()) return
        super.onDismiss(dialog)
    }

    override fun onResume() {
        super.onResume()
        onVisible()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Resetting this lets a recreated view start network observation again on its next resume.
        shouldLazyLoad = true
        // The view model must exist before initView calls attachActivity and before createObserver
        // subscribes to it.
        mViewModel = createViewModel()
        initView(savedInstanceState)
        createObserver()
        initData()
    }

    override fun show(manager: FragmentManager, tag: String?) {
        try {
            // Any pending instance of this fragment is removed before showing it; exceptions such
            // as a commit after the state was saved are printed, and nothing is shown.
            manager.beginTransaction().remove(this).commit()
            super.show(manager, tag)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 用于设置不通过响应 onDismiss 方法实现关闭
     */
    open fun shouldSkipOnDismiss(): Boolean {
        return skipOnDismiss
    }
    /**
     * 检查页面及网络是否初始化完毕，并通知开始请求网络数据
     */
    private fun observeNetworkState() {
        // Stops work if the delayed post runs after the fragment has left its activity.
        if (isDetachedOrFinishing()) {
            return
        }
        NetworkStateManager.instance
            .mNetworkStateCallback.observeInFragment(this, Observer {
                if (!shouldLazyLoad) {
                    onNetworkStateChanged(it)
                }
            })
        shouldLazyLoad = false
    }

    /**
     * 使用BestInterFullRewardAdPresenter显示插屏广告
     * @param activity 当前Activity
     */
    fun showInterstitialAd(activity: Activity,speedCode:Int) {
        if (adPresenter == null) {
            adPresenter = BestInterFullRewardAdPresenter.getInstance(activity)
        }
        //下发插屏广告
        var mJLSdkConfig = AdSdkConfig(
            activity,
            5000
        )
        mJLSdkConfig.configure(
            speedCode,
            "", ""
        )
        mJLSdkConfig.bindListener(null)
        // The listener wraps the same config whose request params are passed to showAd.
        adPresenter?.showAd(
            activity,
            mJLSdkConfig.requestParams,
            AdLoadListener(mJLSdkConfig)
        )
    }

    private fun setupDialogWindow() {
        dialog?.window?.let { window ->
            activity?.let {

                // Touching outside the window or pressing back closes the dialog.
                dialog?.setCanceledOnTouchOutside(true)
                dialog?.setCancelable(true)
                val lp = window.attributes
                lp.gravity = gravity
                window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                // The window fills the screen on a transparent background, and content outside the
                // layout is dimmed by 0.82.
                window.decorView.setBackgroundColor(Color.TRANSPARENT)  // 防止白边出现
                window.setDimAmount(0.82f)// dialog以外的灰度
                lp.width = WindowManager.LayoutParams.MATCH_PARENT
                lp.height = WindowManager.LayoutParams.MATCH_PARENT
                window.attributes = lp
            }
        }
    }
    /**
     * 通过反射创建VM对象
     */
    private fun createViewModel(): VM {
        // getVmClazz resolves the VM class from this fragment's type arguments, and the provider
        // scopes the instance to this fragment.
        return ViewModelProvider(this).get(getVmClazz(this))
    }
    /**
     * 检测页面是否已脱离或正在关闭
     */
    open fun isDetachedOrFinishing(): Boolean {
        val activity = activity
        // Returns true if any of these holds: no activity, the activity is finishing or destroyed,
        // or the fragment is not added or is detached.
        return activity == null
                || activity.isFinishing
                || activity.isDestroyed
                || !isAdded
                || isDetached
    }
    fun setDismissListener(dismissListener: DismissListener) {
        this.dismissListener = dismissListener
    }
    /**
     * 关闭前可以通过接口回调响应处理
     */
    override fun dismiss() {
        // The listener is notified before the fragment is dismissed.
        this.dismissListener?.onDismiss()
        super.dismiss()
    }

    /**
     * 关闭前可以通过接口回调响应处理
     * @param result Any? 可选，用于监听做需要的处理
     */
    open fun dismissWithResult(result: Any? = null) {
        this.resultValue = result
        this.dismissListener?.onDismiss()
        try {
            // Dismissing while allowing state loss still works after onSaveInstanceState, and any
            // exception thrown is printed.
            dismissAllowingStateLoss()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun showPayBindDialog(type: Int) {
        activity?.let {
            val payBindDialog = PayBindDialog(it, type, { payType: Int ->
                if (payType == 2) {
                    mViewModel.bindAlternatePayAccount()
                } else {
                    mViewModel.bindDefaultPayAccount()
                }
            })
            XPopup.Builder(it).asCustom(payBindDialog)
            payBindDialog.show()
        }
    }

    open fun showVerifyDialog(verifyContent: String, type: Int) {
        val alertDialog = CommonAlertDialog(activity, true)
        alertDialog.setCanceledOnTouchOutside(true)
        val view = View.inflate(activity, R.layout.dialog_withdraw_verify, null)
        val tvMsg = view.findViewById<TextView>(R.id.tv_msg)
        val btnVerify = view.findViewById<TextView>(R.id.verify_btn)
        val closeIv = view.findViewById<ImageView>(R.id.closeIv)
        // Empty content leaves the layout's own text in tv_msg, and non-empty content is rendered
        // as HTML.
        if (!TextUtils.isEmpty(verifyContent)) {
            tvMsg.setText(Html.fromHtml(verifyContent))
        }
        btnVerify.setOnClickListener {
            alertDialog.dismiss()
            // Type 0 continues the plain withdrawal, and any other type goes through the
            // phone-permission path.
            if (type == 0) {
                mViewModel.requestWithdraw()
            } else {
                checkPhonePermission()
            }

        }
        closeIv.setOnClickListener { alertDialog.dismiss() }
        alertDialog.setView(view)
        if (!alertDialog.isShowing) {
            alertDialog.show()
        }
        // The flag is set as soon as the dialog is built, so closing it with the close icon still
        // lets the next event skip verification.
        mViewModel.verifyDialogShown = true
    }

    private fun checkPhonePermission() {
        activity?.let {
            val permissions = mutableListOf<String>()
            // READ_PHONE_STATE is the only permission checked, so the list holds either zero or
            // one entry.
            if (ContextCompat.checkSelfPermission(
                    it, Manifest.permission.READ_PHONE_STATE
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                permissions.add(Manifest.permission.READ_PHONE_STATE)
            }
            //所有权限都已经有了
            if (permissions.size == 0) {
                mViewModel.requestPhoneWithdraw()
            } else {
                permissionLauncher?.launch(permissions.toTypedArray())
            }
        }
    }

}
