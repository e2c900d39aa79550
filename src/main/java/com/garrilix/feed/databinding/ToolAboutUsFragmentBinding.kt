/*
 * Binding for the about-us page: viewModel shows the version and app name, and click wires the
 * three rows to the fragment's actions.
 */
package com.garrilix.feed.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.databinding.DataBindingUtil
import com.garrilix.feed.R
import com.garrilix.feed.ui.fragment.ToolAboutUsFragment
import com.garrilix.feed.viewmodel.ToolAboutUsViewModel
import com.garrilix.mvvm.base.BaseBinding

class ToolAboutUsFragmentBinding(root: View) : BaseBinding(root) {
    /**
     * Reuses the same title bar holder as the settings page.
     */
    val include = HomeTitleBarInclude(find(R.id.include))

    var viewModel: ToolAboutUsViewModel? = null
        set(value) {
            field = value
            // A null viewModel binds nothing, and each non-null one calls showIn again on the same
            // two views.
            value?.version?.showIn(find<TextView>(R.id.tvAboutVersion))
            value?.appName?.showIn(find<TextView>(R.id.tvAboutName))
        }

    var click: ToolAboutUsFragment.ProxyClick? = null
        set(value) {
            field = value
            // The listeners capture this value, so assigning null leaves the rows inert.
            find<View>(R.id.rowUserAgreement).setOnClickListener { value?.openUserAgreement() }
            find<View>(R.id.rowSdkList).setOnClickListener { value?.openThirdPartySdkList() }
            // The privacy-setting row calls toBackUserAgreement, not a privacy-named action.
            find<View>(R.id.rowPrivacySetting).setOnClickListener { value?.toBackUserAgreement() }
        }

    companion object {
        @JvmStatic fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attach: Boolean): ToolAboutUsFragmentBinding =
            DataBindingUtil.inflate(inflater, R.layout.tool_about_us_fragment, parent, attach)
    }
}
