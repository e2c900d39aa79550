/*
 * Shows a settings screen whose rows come from the view model's about list and whose clicks are
 * dispatched by row id, with an extra switch for background voice. createObserver wires two
 * LiveData results to handlers: the list result fills the adapter and records where the version
 * row (id 1) sits, and the update result shows a toast or popup and sets that row's red dot. That
 * stored index is state shared between the list handler, the update handler and setVersionNotice.
 */
package com.garrilix.feed.ui.fragment

import android.annotation.SuppressLint
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.recyclerview.widget.GridLayoutManager
import com.hjq.bar.OnTitleBarListener
import com.hjq.bar.TitleBar
import com.garrilix.common.bean.UpdateInfoBean
import com.garrilix.common.bean.UserSettingModel
import com.garrilix.common.destroy.LogOutFragment
import com.garrilix.common.webview.WebViewActivity
import com.garrilix.feed.databinding.FragmentUserSettingBinding
import com.garrilix.feed.ui.adapter.UserSettingAdapter
import com.garrilix.feed.ui.dialog.WithdrawPrivacyDialog
import com.garrilix.feed.viewmodel.UserSettingViewModel
import com.garrilix.mvvm.base.BaseDbFragment
import com.garrilix.mvvm.ext.init
import com.lxj.xpopup.XPopup
import unnamed.ActionGuard
import unnamed.CacheUtil
import unnamed.InterceptClick
import unnamed.ToastUtils
import unnamed.XPopupManager
import unnamed.getVersionCode

class UserSettingFragment : BaseDbFragment<UserSettingViewModel, FragmentUserSettingBinding>() {

    private val userSettingAdapter:UserSettingAdapter by lazy { UserSettingAdapter() }
    /**
     * Position of the row with id 1 in the adapter data, or -1 when there is no such row; every
     * write to a row checks it first.
     */
    private var versionItemIndex = -1


    /**
     * 关于
     */
    private fun onAboutListChanged(result: UserSettingModel.Result) {
        // A null list and a list with no id 1 both give -1; for ids [3, 1, 8] the index is 1.
        versionItemIndex = result.aboutList?.indexOfFirst { return@indexOfFirst it.id == 1 } ?: -1
        userSettingAdapter.setList(result.aboutList)
    }

    @SuppressLint("NotifyDataSetChanged")
    private fun initAdapter() {
        mDatabind.rvSetting.run {
            init(GridLayoutManager(this@UserSettingFragment.context, 1), userSettingAdapter, false)
            // Each row's id picks its action, and any id not matched here opens the row's url in a
            // web view with its text as title.
            userSettingAdapter.setOnItemClickListener @InterceptClick { _, _, position ->
                val item: UserSettingModel.Result.About = userSettingAdapter.data[position]
                when(item.id){
                    1-> mViewModel.checkUpdate(getVersionCode().toString())//版本更新
                    3-> startFragment(ToolAboutUsFragment())//关于我们
                    8-> ProxyClick().toBackUserAgreement()
                    9-> ProxyClick().logOut()//注销账号
                    else -> WebViewActivity.start(mActivity, item.url, item.text, true)
                }

            }
        }
    }

    /**
     * 检查版本更新
     */
    private fun onUpdateInfoChanged(bean: UpdateInfoBean?) {
        // Results can arrive after the page is closed, so they are dropped then.
        if (isPageClosed()) return

        if(bean == null){
            ToastUtils.showShort("当前已是最新版本")
            // The red dot is only cleared when it is shown, so an up-to-date result does not
            // trigger an extra row refresh.
            if (versionItemIndex != -1 && userSettingAdapter.data[versionItemIndex].notice == true) {
                setVersionNotice(false)
            }
            return
        }

        if (bean.version != getVersionCode()) {
            XPopupManager().showUpdateInfoPopup(this, bean)
        }else{
            ToastUtils.showShort("当前已是最新版本")
        }

        //如果当前有更新，就显示红点，有新版本添加红点
        setVersionNotice(bean.version != getVersionCode())

    }

    /**
     * Writes the notice flag into the stored row and redraws only that position; it does nothing
     * when the version row is missing.
     */
    private fun setVersionNotice(b: Boolean?) {
        if (versionItemIndex != -1) {
            userSettingAdapter.data[versionItemIndex].notice = b
            userSettingAdapter.notifyItemChanged(versionItemIndex)
        }

    }


    override fun createObserver() {
        super.createObserver()
        // Observing on viewLifecycleOwner stops the handlers once the fragment's view is gone.
        mViewModel.aboutListResult.observe(viewLifecycleOwner){ onAboutListChanged(it) }
        mViewModel.updateInfoResult.observe(viewLifecycleOwner){ onUpdateInfoChanged(it) }
    }

    override fun initData() {
        mViewModel.requestData()

        val isOpenBgVoice: Boolean = CacheUtil.getBoolean("IS_OPEN_BACKGROUND_VOICE")
        // The switch's selected state stands for on or off and starts from the saved value.
        mDatabind.switchBackgroundVoice.isSelected = isOpenBgVoice
    }

    override fun initView(savedInstanceState: Bundle?) {
        mDatabind.vm = mViewModel
        // The layout's click bindings call into this object.
        mDatabind.click = ProxyClick()

        mDatabind.titleBarLayout.titleBar.setTitle("设置")
        mDatabind.titleBarLayout.titleBar.setOnTitleBarListener(object : OnTitleBarListener{
            @InterceptClick
            override fun onLeftClick(titleBar: TitleBar) {
                activity?.finish()
            }
        })

        initAdapter()

    }

    inner class ProxyClick{

        fun toggleBackgroundVoice(){
            // The saved value is read back from the switch after it flips, so the new state is
            // stored.
            mDatabind.switchBackgroundVoice.isSelected = !mDatabind.switchBackgroundVoice.isSelected
            CacheUtil.setBoolean("IS_OPEN_BACKGROUND_VOICE", mDatabind.switchBackgroundVoice.isSelected)
        }

        fun toBackUserAgreement() {
            // When canProceed returns false, the dialog is not shown.
            if (!ActionGuard.canProceed()) {
                return
            }

            XPopup.Builder(activity)
                .asCustom(
                    WithdrawPrivacyDialog(mActivity) {
                        val intent = Intent()
                        // The dialog's confirm action opens the system details page for this app's
                        // package.
                        intent.action = "android.settings.APPLICATION_DETAILS_SETTINGS"
                        intent.setData(Uri.parse("package:" + mActivity.getPackageName()))
                        mActivity.startActivity(intent)
                    }
                ).show()
        }

        fun logOut(){
            startFragment(LogOutFragment())
        }
    }

}
