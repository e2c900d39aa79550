/*
 * A centered tip popup that shows an amount and a count through data binding, plus a continue
 * action that dismisses the popup and then runs an optional callback. show() returns silently when
 * the activity is null. Otherwise it dismisses the tracked popup if it is still showing,
 * configures the builder and shows a new instance. The companion tracks only the newest popup, and
 * onDestroy clears that reference only when it still points to the popup being destroyed.
 */
package com.garrilix.feed.chat_group.ui.dialog

import android.annotation.SuppressLint
import android.app.Activity
import android.graphics.Color
import androidx.databinding.DataBindingUtil
import com.garrilix.feed.R
import com.garrilix.feed.databinding.ChatGroupDialogMoneyWithdrawTipBinding
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.BasePopupView
import com.lxj.xpopup.core.CenterPopupView
import unnamed.LogUtil
import unnamed.ScreenUtil

/**
 * 提现提示弹窗
 */
@SuppressLint("ViewConstructor")
class ChatGroupMoneyWithdrawTipDialog private constructor(
    activity: Activity,
    private val amount: Int?,
    private val count: Int?,
    private val continueListener: (() -> Unit)?
) : CenterPopupView(activity) {

    companion object{
        /**
         * Inside the companion, this::class is the companion object, so TAG is "Companion" rather
         * than the dialog's class name.
         */
        private val TAG = this::class.simpleName
        private var currentPopup: BasePopupView?=null
        
        fun show(activity: Activity?,amount:Int?=0,count:Int?=0,continueListener:(()->Unit)?=null){
            activity ?: return
            
            if(currentPopup?.isShow == true){
                currentPopup?.dismiss()
            }
            
            val builder = XPopup.Builder(activity)
                .ፍ(false)
                .இ(false)
                .ϩ(true)
                .ھ(false)
                .shadowBgColor(Color.parseColor("#B3000000"))
                .maxWidth((ScreenUtil.getScreenWidth(activity) - ScreenUtil.dpToPx(activity,40f)))
            val popup: BasePopupView = ChatGroupMoneyWithdrawTipDialog(activity,amount,count,continueListener)
            builder.asCustom(popup)

            popup.show()
            currentPopup = popup
        }
    }

    private var binding : ChatGroupDialogMoneyWithdrawTipBinding?=null
    
    override fun getImplLayoutId(): Int {
        return R.layout.chat_group_dialog_money_withdraw_tip
    }

    override fun onCreate() {
        super.onCreate()
        binding = DataBindingUtil.bind(popupImplView)
        binding?.run {
            // The binding receives the handler, and the layout reaches onClick through it.
            setClickHandler(ContinueClickHandler())
            
            // The defaults of 0 apply only when the caller omits the arguments. An explicit null
            // reaches the binding as null.
            setAmount(amount)
            setCount(count)
        }
    }
    
    inner class ContinueClickHandler{
        fun onClick(){
            LogUtil.d(TAG,"continue_take_red")
            
            // Dismissing first means the callback runs after the popup has started closing.
            dismiss()
            continueListener?.invoke()
        }
        
    }

    override fun onDestroy() {
        super.onDestroy()
        // This guard keeps a newer popup's tracked reference from being cleared by an older one's
        // teardown.
        if (currentPopup == this) currentPopup = null
    }
}
