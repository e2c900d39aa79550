/*
 * Loads the settings entries and checks for updates in viewModelScope, showing a toast with the
 * message on failure. requestData judges by non-null data. checkUpdate judges by status instead,
 * so a successful answer with null data is posted as null.
 */
package com.garrilix.feed.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.garrilix.common.bean.UpdateInfoBean
import com.garrilix.common.bean.UserSettingModel
import com.garrilix.common.network.ApiClient
import com.garrilix.common.network.HomeApi
import com.garrilix.common.network.Status
import com.garrilix.common.network.request
import kotlinx.coroutines.launch
import androidx.lifecycle.ViewModel
import unnamed.ToastUtils

class UserSettingViewModel : ViewModel() {
    private val api = ApiClient.create(HomeApi::class.java)
    val aboutListResult = MutableLiveData<UserSettingModel.Result>()
    /** null: no newer version. */
    val updateInfoResult = MutableLiveData<UpdateInfoBean?>()

    fun requestData() {
        viewModelScope.launch {
            val r = request { api.settings() }
            // Only the entries are posted; a response without data leaves the previous list in
            // place.
            r.data?.let { aboutListResult.value = it } ?: ToastUtils.showShort(r.msg)
        }
    }

    fun checkUpdate(versionCode: String) {
        viewModelScope.launch {
            val r = request { api.checkUpdate(versionCode) }
            // A null posted on success means no newer version, and observers must handle that
            // value.
            if (r.status == Status.SUCCESS) updateInfoResult.value = r.data else ToastUtils.showShort(r.msg)
        }
    }
}
