/*
 * Loads the home screen's data in viewModelScope and exposes private LiveData fields through
 * accessor methods. refreshUserInfo saves any returned user id and then posts the whole result,
 * whether it succeeded or failed. fetchAdConfig hands a non-null config to AppConfigManager and
 * posts nothing. This class never sets the name, money or kefu fields, but their accessors return
 * the mutable objects.
 */
package com.garrilix.feed.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.garrilix.common.bean.DDHLMainModel
import com.garrilix.common.network.ApiClient
import com.garrilix.common.network.ApiResult
import com.garrilix.common.network.HomeApi
import com.garrilix.common.network.request
import kotlinx.coroutines.launch
import androidx.lifecycle.ViewModel
import unnamed.AppConfigManager
import unnamed.UserInfoStore

class FeedHomeViewModel : ViewModel() {
    private val api = ApiClient.create(HomeApi::class.java)
    private val result = MutableLiveData<ApiResult<DDHLMainModel.Result>>()
    private val userName = MutableLiveData<String>()
    private val userMoney = MutableLiveData<String>()
    private val kefuEnabled = MutableLiveData<Boolean?>()

    fun resultData() = result
    fun userNameData() = userName
    fun userMoneyData() = userMoney
    fun kefuEnabledData() = kefuEnabled

    /** Loads the user and the red-paper groups; the user's id is stored, which signs the user in. */
    fun refreshUserInfo() {
        viewModelScope.launch {
            val r = request { api.index() }
            // The id is stored before the result is posted, so observers already find it in
            // UserInfoStore. With no id in the data, the stored id is left as it was.
            r.data?.userId?.let { UserInfoStore.getInstance().userId = it }
            result.value = r
        }
    }

    fun fetchAdConfig() {
        viewModelScope.launch {
            // With no config data, AppConfigManager is not called at all and no error is shown.
            request { api.config() }.data?.let { AppConfigManager.setConfig(it) }
        }
    }
}
