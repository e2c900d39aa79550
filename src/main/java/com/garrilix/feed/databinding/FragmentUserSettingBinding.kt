/*
 * Binding for the settings page: it finds the title bar include, the settings list and the
 * background-voice switch, and routes the switch's clicks through click.
 */
package com.garrilix.feed.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.RecyclerView
import com.garrilix.feed.R
import com.garrilix.feed.ui.fragment.UserSettingFragment
import com.garrilix.feed.viewmodel.UserSettingViewModel
import com.garrilix.mvvm.base.BaseBinding
import com.hjq.bar.TitleBar

class FragmentUserSettingBinding(root: View) : BaseBinding(root) {
    val titleBarLayout = HomeTitleBarInclude(find(R.id.titleBarLayout))
    val rvSetting: RecyclerView = find(R.id.rvSetting)
    val switchBackgroundVoice: View = find(R.id.switchBackgroundVoice)

    /**
     * A plain stored field; setting it binds nothing to the views.
     */
    var vm: UserSettingViewModel? = null

    var click: UserSettingFragment.ProxyClick? = null
        set(value) {
            field = value
            // Each assignment replaces the listener, and a null value leaves a tap with no effect.
            switchBackgroundVoice.setOnClickListener { value?.toggleBackgroundVoice() }
        }

    companion object {
        @JvmStatic fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attach: Boolean): FragmentUserSettingBinding =
            DataBindingUtil.inflate(inflater, R.layout.fragment_user_setting, parent, attach)
    }
}

/** The included home_title_bar layout (settings and about us). */
class HomeTitleBarInclude(val root: View) {
    /**
     * A missing titleBar id throws a NullPointerException here, because the platform result is
     * assigned to a non-null property.
     */
    val titleBar: TitleBar = root.findViewById(R.id.titleBar)
}
