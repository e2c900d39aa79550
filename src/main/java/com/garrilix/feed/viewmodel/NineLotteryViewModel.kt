package com.garrilix.feed.viewmodel

import android.app.Activity
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.common.withdraw.tixian.WithdrawTwoBaseViewModel
import com.garrilix.common.bean.LotteryData
import com.garrilix.common.bean.LotteryDrawBean
import com.garrilix.common.bean.LotteryInfoBean
import com.garrilix.common.bean.LotteryRedBean
import com.garrilix.common.bean.RequestFailModel
import com.garrilix.common.event.WithdrawType
import com.garrilix.common.helper.ToastHelper
import com.garrilix.common.network.Status
import com.garrilix.common.network.request
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import unnamed.AppConfigHolder
import unnamed.RewardListener
import unnamed.TaskUtils

/**
 * The nine-grid lottery. A draw asks the server, which picks the cell; once the grid is reloaded
 * the cells light one after another (a lap, then on to the picked cell) and drawFinished tells the
 * screen, which goes on to that cell's prize.
 */
class NineLotteryViewModel : WithdrawTwoBaseViewModel() {
    val drawData = MutableLiveData<LotteryDrawBean>()
    val lotteryInfo = MutableLiveData<LotteryInfoBean>()
    val redBeanLiveData = MutableLiveData<LotteryRedBean>()
    /** The lit cell while the draw runs. */
    val adapterRefresh = MutableLiveData<Int>()
    /** The cell the draw landed on. */
    val drawFinished = MutableLiveData<Int>()
    /** Seconds left before the automatic draw. */
    val countDown = MutableLiveData<Long>()
    /** After a reward video: true for the gold prize, the withdrawal's amount otherwise. */
    val rewardResult = MutableLiveData<Any>()
    val goldResult = MutableLiveData<Any>()
    val closeEvent = MutableLiveData<Boolean>()

    private var selectedIndex = 0
    private var goType = 0
    private var fromType = "0"
    /** From a draw request until its run has landed; draws asked for meanwhile are dropped. */
    private var drawing = false
    private var pickedIndex = -1
    private var countDownJob: Job? = null
    private var runJob: Job? = null

    fun setGoType(type: Int) {
        goType = type
    }

    fun getSelectedIndex() = selectedIndex

    fun setSelectedIndex(index: Int) {
        selectedIndex = index
    }

    fun getWithdrawMoney(): Double = lotteryInfo.value?.tixian?.money ?: 0.0

    /** Step "1" reads the lottery, step "2" draws. A refused call (no draws left) closes the lottery. */
    fun requestLottery(fromType: String, step: String, goType: Int) {
        // Only draws are guarded; step "1" reads may overlap.
        if (step == "2") {
            if (drawing) return
            drawing = true
        }
        // Kept for the automatic draw that ends the countdown.
        this.fromType = fromType
        viewModelScope.launch {
            val r = request { api.lottery(fromType, step, goType) }
            val info = r.data
            if (info == null) {
                // drawing is released so that a later draw can be asked for.
                drawing = false
                ToastHelper.showToast(r.msg)
                closeEvent.value = true
                return@launch
            }
            // Kept until the next grid reload, which runs the lights to this cell.
            if (step == "2") pickedIndex = info.index
            lotteryInfo.value = info
        }
    }

    fun loadDrawData() {
        viewModelScope.launch {
            val data = request { api.grid() }.data ?: return@launch
            drawData.value = data
            // pickedIndex is cleared once the run starts, so a later reload without a new draw
            // does not replay it.
            if (pickedIndex >= 0) {
                runTo(data.dataList.orEmpty(), pickedIndex)
                pickedIndex = -1
            }
        }
    }

    private fun runTo(cells: List<LotteryData>, target: Int) {
        runJob = viewModelScope.launch {
            // One lap plus target. With 9 cells and target 4, steps 0..13 light 14 cells, the last
            // at 13 % 9 = 4, about 1.1 s at 80 ms each. cells must not be empty, and target must
            // be below cells.size for the run to stop on it.
            for (step in 0..cells.size + target) {
                // The previously lit index may be out of range for this grid; getOrNull skips it
                // then.
                cells.getOrNull(selectedIndex)?.isSelect = false
                selectedIndex = step % cells.size
                cells[selectedIndex].isSelect = true
                adapterRefresh.value = selectedIndex
                delay(80)
            }
            // Released only after landing, so a draw asked for during the run is dropped.
            drawing = false
            drawFinished.value = selectedIndex
        }
    }

    /** Counts the config's auto_jump_time seconds down, then draws. */
    fun startCountDown() {
        // A new countdown replaces any one still running.
        stopCountDown()
        countDownJob = viewModelScope.launch {
            // With auto_jump_time 3, this posts 3, 2 and 1 a second apart, then 0, and draws. With
            // 0 or less it posts 0 and draws at once.
            for (left in AppConfigHolder.config.auto_jump_time downTo 1) {
                countDown.value = left.toLong()
                delay(1000)
            }
            countDown.value = 0L
            // Uses the last fromType and goType; the draw is dropped if one is already running.
            requestLottery(fromType, "2", goType)
        }
    }

    fun stopCountDown() {
        countDownJob?.cancel()
    }

    fun release() {
        stopCountDown()
        runJob?.cancel()
    }

    /** The reward video a prize asks for; onFail runs when it closes without its reward. */
    fun showRewardVideo(activity: Activity, type: Int, onFail: () -> Unit) {
        playRewardVideo(activity, 1012) { rewarded ->
            if (!rewarded) onFail() else viewModelScope.launch {
                val r = request { api.video(type) }
                // A failed server call runs onFail, just as an unrewarded video does.
                if (r.status != Status.SUCCESS) onFail()
                else rewardResult.value = if (getWithdrawMoney() <= 0f) true else getWithdrawMoney()
            }
        }
    }

    fun fetchGoldReward() {
        viewModelScope.launch {
            val r = request { api.gold() }
            // A success without data still posts true; a failure goes to withdrawResult instead.
            if (r.status == Status.SUCCESS) goldResult.value = r.data ?: true else withdrawResult.value = RequestFailModel(r.msg)
        }
    }

    /** The gold dialog's video: watched, the gold turns into a red envelope; closed early, the lottery closes. */
    fun handleGoldReward(activity: Activity, type: WithdrawType) {
        // Closed without its reward, only dismissListener is told and the server is not asked.
        playRewardVideo(activity, 1013) { rewarded ->
            if (!rewarded) dismissListener?.onDismiss() else viewModelScope.launch {
                val r = request { api.goldRed(type.toString()) }
                r.data?.let { redBeanLiveData.value = it } ?: run { withdrawResult.value = RequestFailModel(r.msg) }
            }
        }
    }

    private fun playRewardVideo(activity: Activity, code: Int, done: (Boolean) -> Unit) {
        // done runs on each ad close, with whether onReward came before it. If the ad never
        // closes, done never runs.
        var rewarded = false
        TaskUtils.showReward(activity, code, object : RewardListener {
            override fun onReward() {
                rewarded = true
            }

            override fun onAdClose() {
                done(rewarded)
            }
        })
    }
}
