/*
 * Shows the about-us screen: initData fills the view model's version and app name, and initView
 * binds that view model and a ProxyClick handler into the data-binding layout. ProxyClick opens
 * agreement pages in WebViewActivity. Once privacy consent exists, it also shows a
 * withdraw-privacy popup whose callback opens the system app details settings. The title bar's
 * left button finishes the host activity.
 */
package com.garrilix.feed.ui.fragment

import android.content.Intent
import android.net.Uri
import android.os.Bundle

import com.hjq.bar.OnTitleBarListener
import com.hjq.bar.TitleBar
import com.garrilix.common.webview.WebViewActivity
import com.garrilix.feed.databinding.ToolAboutUsFragmentBinding
import com.garrilix.feed.ui.dialog.WithdrawPrivacyDialog
import com.garrilix.feed.viewmodel.ToolAboutUsViewModel
import com.garrilix.mvvm.base.BaseDbFragment
import com.lxj.xpopup.XPopup

import unnamed.AppInfoUtil
import unnamed.PrivacyAgreement
import unnamed.WebUrlUtil

class ToolAboutUsFragment : BaseDbFragment<ToolAboutUsViewModel, ToolAboutUsFragmentBinding>() {

    override fun initData() {
        // Prefixes the version name with v, so 1.2.0 becomes v1.2.0.
        mViewModel.version.value = "v${AppInfoUtil.getVersionName()}"
        mViewModel.appName.value = "惊喜点点"
    }

    override fun initView(savedInstanceState: Bundle?) {
        mDatabind.viewModel = mViewModel
        mDatabind.click = ProxyClick()
        mDatabind.include.titleBar.setTitle("关于我们")
        mDatabind.include.titleBar.setOnTitleBarListener(object : OnTitleBarListener {
            override fun onLeftClick(titleBar: TitleBar?) {
                // activity is null once the fragment is detached, so the safe call turns a late
                // tap into a no-op.
                activity?.finish()
            }
        })
    }

    inner class ProxyClick {
        //用户协议
        fun openUserAgreement() {
            WebViewActivity.start(mActivity, WebUrlUtil.getUrl("用户协议"), "用户协议",true)
        }

        //第三方SDK列表
        fun openThirdPartySdkList() {
            WebViewActivity.start(mActivity, WebUrlUtil.getUrl("第三方SDK列表"), "第三方SDK列表",true)
        }

        //查看隐私设置
        fun toBackUserAgreement() {
            // Without earlier consent the tap does nothing, so no withdraw dialog appears.
            if (!PrivacyAgreement.isAgreed()) {
                return
            }
            XPopup.Builder(activity)
                .asCustom(
                    WithdrawPrivacyDialog(mActivity) {
                        mActivity.startActivity(Intent().apply {
                            action =
                                "android.settings.APPLICATION_DETAILS_SETTINGS"
                            // The package: URI points the settings page at this app's own details.
                            data = Uri.parse("package:${mActivity.packageName}")
                        })
                    }
                )
                .show()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
