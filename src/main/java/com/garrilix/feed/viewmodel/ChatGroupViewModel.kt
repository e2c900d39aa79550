/*
 * Holds the chat group screen's server state. Each request runs in viewModelScope, sets a busy
 * flag that the screen reads through the is-accessors, and posts its outcome to its own LiveData.
 * Most requests go through call, which clears the flag and the loading indicator before posting,
 * and on failure shows a toast instead. fetchRed, requestRandomMessage and loadInitialRed post
 * directly, so their failures reach observers as kept or null data.
 */
package com.garrilix.feed.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.garrilix.common.bean.chat_group.ChatGroupFeedMessageBean
import com.garrilix.common.bean.chat_group.ChatGroupGetNextRedBean
import com.garrilix.common.bean.chat_group.ChatGroupMessageBackBean
import com.garrilix.common.bean.chat_group.ChatGroupNewerRedExpireBean
import com.garrilix.common.bean.chat_group.ChatGroupPageBean
import com.garrilix.common.bean.chat_group.ChatGroupPageRefreshBean
import com.garrilix.common.bean.chat_group.ChatGroupRandomMessageBean
import com.garrilix.common.bean.chat_group.ChatGroupResultBean
import com.garrilix.common.helper.ToastHelper
import com.garrilix.common.network.ApiClient
import com.garrilix.common.network.ApiResource
import com.garrilix.common.network.ApiResponse
import com.garrilix.common.network.ApiResult
import com.garrilix.common.network.ChatGroupApi
import com.garrilix.common.network.Status
import com.garrilix.common.network.request
import kotlinx.coroutines.launch
import unnamed.LoadingHelper

class ChatGroupViewModel : ViewModel() {
    /**
     * Every request below goes through this single ChatGroupApi proxy.
     */
    private val api = ApiClient.create(ChatGroupApi::class.java)

    val pageLiveData = MutableLiveData<ApiResource<ChatGroupPageBean>>()
    val messageBackLiveData = MutableLiveData<ChatGroupMessageBackBean>()
    val resultLiveData = MutableLiveData<ChatGroupResultBean>()
    val randomExpireLiveData = MutableLiveData<Boolean>()
    val refreshLiveData = MutableLiveData<ChatGroupPageRefreshBean>()
    val newerExpireLiveData = MutableLiveData<ChatGroupNewerRedExpireBean>()
    val newerRedLiveData = MutableLiveData<ChatGroupResultBean>()
    val feedLiveData = MutableLiveData<ChatGroupFeedMessageBean>()
    val randomLiveData = MutableLiveData<ChatGroupRandomMessageBean>()
    val nextRedLiveData = MutableLiveData<ChatGroupGetNextRedBean>()
    val moneyLiveData = MutableLiveData<String>()

    /** The footer's text. The fragment clears it before sendMessage, so the last text typed is kept. */
    val inputLiveData = object : MutableLiveData<String>() {
        override fun setValue(value: String?) {
            // Only non-empty values are remembered. For example, setting "hi" and then "" posts
            // both, but typed stays "hi".
            if (!value.isNullOrEmpty()) typed = value
            super.setValue(value)
        }
    }
    private var typed = ""

    /**
     * Each flag is set before its request and cleared when the result arrives. Nothing here stops
     * a second request while a flag is set, so callers must check the accessors.
     */
    private var pageLoading = false
    private var loadingRandom = false
    private var checkingRed = false
    private var receivingRed = false

    fun isPageLoading() = pageLoading
    fun isLoadingRandom() = loadingRandom
    fun isCheckingRed() = checkingRed
    fun isReceivingRed() = receivingRed

    /** No withdrawal runs here: the chat's withdraw button opens the withdraw dialog. */
    fun isWithdrawing() = false

    /** Position 1 loads the page, 2 the older messages above it; a failure keeps the last page's data. */
    fun fetchRed(position: String, groupType: String, type: Int?) {
        pageLoading = true
        viewModelScope.launch {
            val r = request { api.page(groupType, position) }
            pageLoading = false
            if (r.status != Status.SUCCESS) ToastHelper.show(r.msg ?: "")
            // On failure, the failed status and message are posted together with the previous
            // page's data. Observers see the error without losing the list. On success, the
            // response is posted as it is.
            pageLiveData.value = if (r.status == Status.SUCCESS) r else ApiResult(r.status, pageLiveData.value?.data, r.msg)
        }
    }

    /** The balance and tasks again, while an envelope is being opened. */
    fun loadPage() {
        pageLoading = true
        // pageLoading is cleared in done, which runs whether the refresh succeeds or fails.
        call(refreshLiveData, { api.refresh() }) { pageLoading = false }
    }

    /** The balance and tasks again, once money has arrived. */
    fun requestNewerRedInfo() = call(refreshLiveData, { api.refresh() })

    /**
     * This sends typed, the last non-empty input, so it still works after the field was cleared.
     */
    fun sendMessage(groupType: String) = call(messageBackLiveData, { api.send(groupType, typed) })

    fun requestFeedMessage() = call(feedLiveData, { api.feed() })

    fun getRedEnvelope(redId: String, groupType: String) {
        receivingRed = true
        // The flag and the shared loading indicator are released before the result or the toast,
        // as with the two newer-envelope calls below.
        call(resultLiveData, { api.take(redId, groupType) }) { receivingRed = false; LoadingHelper.dismiss() }
    }

    fun checkNewerRed() {
        checkingRed = true
        call(newerExpireLiveData, { api.newerCheck() }) { checkingRed = false; LoadingHelper.dismiss() }
    }

    fun getNewerRed() {
        receivingRed = true
        call(newerRedLiveData, { api.newerTake() }) { receivingRed = false; LoadingHelper.dismiss() }
    }

    /** A failure is handed on as null: the fragment then asks again (random) or owes the load (next envelope). */
    fun requestRandomMessage(groupType: String, status: String) {
        loadingRandom = true
        viewModelScope.launch {
            // A failed request leaves data null, and the null is still posted below.
            val data = request { api.random(groupType, status) }.data
            loadingRandom = false
            // Only a non-null result with expire true raises this LiveData. Nothing here ever
            // resets it to false.
            if (data?.expire == true) randomExpireLiveData.value = true
            randomLiveData.value = data
        }
    }

    fun loadInitialRed(groupType: String) {
        // There is no busy flag and no toast. The result is posted as it is, null on failure.
        viewModelScope.launch { nextRedLiveData.value = request { api.nextRed(groupType) }.data }
    }

    /**
     * done runs before anything is posted, so flags are already clear when observers react. On
     * SUCCESS the data is posted, even if it is null; otherwise only the message is shown as a
     * toast.
     */
    private fun <T> call(live: MutableLiveData<T>, block: suspend () -> ApiResponse<T>, done: () -> Unit = {}) {
        viewModelScope.launch {
            val r = request(block)
            done()
            if (r.status == Status.SUCCESS) live.value = r.data else ToastHelper.show(r.msg ?: "")
        }
    }
}
