/*
 * A bottom popup for typing a message: every edit goes to one callback, and trimmed non-empty text
 * goes to a send callback before the popup dismisses itself. The companion keeps a single tracked
 * popup. show() dismisses any instance that is still showing, then builds and shows a new one.
 * onCreate binds the layout and then wires the text watcher, the keyboard send action, the send
 * button and a layout listener on the activity's decor view. That listener closes the popup when
 * the keyboard disappears, and onDestroy removes it and clears the tracked reference.
 */
package com.garrilix.feed.chat_group.ui.dialog

import android.annotation.SuppressLint
import android.app.Activity
import android.graphics.Rect
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.ViewTreeObserver
import android.view.inputmethod.EditorInfo
import androidx.databinding.DataBindingUtil
import com.garrilix.common.helper.ToastHelper
import com.garrilix.feed.R
import com.garrilix.feed.databinding.ChatGroupDialogInputBinding
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.BasePopupView
import com.lxj.xpopup.core.BottomPopupView
import unnamed.DimensionUtil
import unnamed.LogUtil
import unnamed.onSingleClick

@SuppressLint("ViewConstructor")
class ChatGroupInputDialog private constructor(
    private val activity: Activity,
    private val afterTextChangedListener: (String) -> Unit,
    private val sendListener: (String) -> Unit
) : BottomPopupView(activity) {

    companion object{
        private var currentPopup : BasePopupView?=null
        
        /**
         * Although the parameter is nullable, a null activity throws at the activity!! below.
         */
        fun show(activity: Activity?, afterTextChangedListener: (String) -> Unit, sendListener: (String) -> Unit):BasePopupView{

            // Only a popup that is still showing is dismissed; a reference to one that is no
            // longer showing is simply overwritten.
            if(currentPopup?.isShow == true){
                currentPopup?.dismiss()
            }
            
            val builder = XPopup.Builder(activity)
                .ፍ(false)
                .இ(true)
                .ϩ(true)
                .ᐓ(false)
                .ވ(false)
                .ھ(true)
                .ߔ(true)
                .ࡦ(true)
            val dialog = ChatGroupInputDialog(
                activity!!,
                afterTextChangedListener,
                sendListener,
            )
            // asCustom attaches the builder's settings to this dialog, so it must run before
            // show().
            builder.asCustom(dialog)
            currentPopup = dialog
                
            currentPopup?.show()

            return currentPopup!!
        }
    }
    
    private var binding : ChatGroupDialogInputBinding?=null
    private var layoutListener : ViewTreeObserver.OnGlobalLayoutListener?=null
    
    override fun getImplLayoutId(): Int {
        return R.layout.chat_group_dialog_input
    }

    override fun onCreate() {
        super.onCreate()
        // Every later use of binding goes through ?., so if binding fails, initEvents and
        // submitText do nothing and raise no error. initEvents must run after this assignment.
        binding = DataBindingUtil.bind(popupImplView)
        initEvents()
    }
    
    private fun submitText(){
        // A null binding or null content becomes an empty string. For example, "  hi " is sent as
        // "hi", and "   " shows the toast instead.
        val text=binding?.getContent()?.trim() ?: ""
        
        if(TextUtils.isEmpty(text)){
            ToastHelper.show(context.getString(R.string.chat_group_what_you_say))
            return
        }

        sendListener(text)
        
        // The field is cleared only after sendListener has the text, so a rejected empty submit
        // leaves the typed whitespace in place.
        binding?.setContent("")

        dismiss()
    }

    private fun initEvents(){
        binding?.run {
            etContent.addTextChangedListener(object : TextWatcher{
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

                }

                override fun afterTextChanged(s: Editable?) {
                    // The send button's state follows the raw text, not the trimmed text. So "   "
                    // activates it, but submitText still rejects it.
                    binding?.tvSend?.isActivated = !s.isNullOrEmpty()
                    afterTextChangedListener(s.toString())
                }

            })

            etContent.setOnEditorActionListener { v, actionId, event ->
                LogUtil.d("ChatGroupInputDialog","actionId_is_${actionId}")
                // The keyboard's send key submits the same way the send button does.
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    submitText()
                    return@setOnEditorActionListener true
                }
                
                // Returning false for other actions lets the default editor handling run.
                return@setOnEditorActionListener false
            }
            
            tvSend.onSingleClick {
                submitText()
            }
        }

        // Dismiss once the soft keyboard is hidden
        layoutListener = ViewTreeObserver.OnGlobalLayoutListener {
            val rect = Rect()
            activity.window.decorView.getWindowVisibleDisplayFrame(rect)

            // Hidden height is window height minus the visible frame, converted to dp before
            // the comparison; under 100 means the keyboard is treated as closed.
            val heightDifference = DimensionUtil.px2dp(
                activity.window.decorView.height - (
                        rect.bottom - rect.top
                        )
            )

            // This listener fires on every layout pass of the decor view until the dialog is
            // destroyed.
            if (heightDifference < 100) {
                // For example, a 2400 px decor view with a visible frame of 2370 px gives a 30 px
                // difference. At density 3 that is 10 dp, which is under 100, so the popup
                // dismisses.
                dismiss()
            }
        }
        // The listener lives on the activity's decor view, not on this popup. It outlives the
        // popup unless onDestroy removes it.
        activity.window.decorView.viewTreeObserver?.addOnGlobalLayoutListener(layoutListener)
    }

    override fun onDestroy() {
        super.onDestroy()
        activity.window.decorView.viewTreeObserver?.removeOnGlobalLayoutListener(layoutListener)
        // The reference is cleared only if it still points here. When show() has already replaced
        // this popup, the newer one stays tracked while the old one is destroyed.
        if (currentPopup == this) currentPopup = null
    }
}
