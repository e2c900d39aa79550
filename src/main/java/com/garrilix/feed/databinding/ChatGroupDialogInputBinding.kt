package com.garrilix.feed.databinding

import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.garrilix.feed.R
import com.garrilix.mvvm.base.BaseBinding

/** The input dialog: `content` is the field's text both ways. */
class ChatGroupDialogInputBinding(root: View) : BaseBinding(root) {
    val etContent: EditText = find(R.id.etContent)
    val tvSend: TextView = find(R.id.tvSend)

    fun getContent(): String? = etContent.text.toString()

    /**
     * A null content clears the field.
     */
    fun setContent(content: String?) = etContent.setText(content)
}
