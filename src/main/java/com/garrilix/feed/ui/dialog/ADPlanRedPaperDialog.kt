/*
 * A centred XPopup view that shows a group name and gives each button its own listener object. The
 * open button ends in open, which dismisses the popup and then opens the group chat for the stored
 * type and name. The close button only dismisses. show builds a fresh instance and displays it
 * through XPopup.Builder.
 */
package com.garrilix.feed.ui.dialog

import android.annotation.SuppressLint
import android.app.Activity
import android.widget.TextView
import com.garrilix.feed.R
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.CenterPopupView
import unnamed.GroupChatManager

/** Invites the user into a red-paper group: the open button enters the group chat, the close button closes. */
@SuppressLint("ViewConstructor")
class ADPlanRedPaperDialog(private val host: Activity, val type: Int, val name: String) : CenterPopupView(host) {

    override fun getImplLayoutId(): Int = R.layout.dialog_red_paper

    override fun onCreate() {
        super.onCreate()
        // The name given at construction fills the title.
        findViewById<TextView>(R.id.tvRedGroupName).text = name
        findViewById<TextView>(R.id.btnRedOpen).setOnClickListener(`ADPlanRedPaperDialog$1`(this))
        findViewById<TextView>(R.id.btnRedClose).setOnClickListener(`ADPlanRedPaperDialog$2`(this))
    }

    fun open() {
        // The popup is dismissed before the chat is opened, so the chat never opens with the popup
        // still showing. The chat opens from host, the activity given at construction.
        dismiss()
        GroupChatManager.openGroup(host, type, name)
    }

    companion object {
        /**
         * Each call makes a new dialog, so tapping twice can stack two popups.
         */
        fun show(activity: Activity, type: Int, name: String) {
            XPopup.Builder(activity).asCustom(ADPlanRedPaperDialog(activity, type, name)).show()
        }
    }
}
