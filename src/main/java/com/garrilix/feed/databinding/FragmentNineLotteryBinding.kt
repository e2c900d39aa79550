/*
 * Plain holder for the nine-cell lottery page: it looks up the grid, start button, countdown,
 * bottom area and close button once, and has no setters or listeners of its own.
 */
package com.garrilix.feed.databinding

import android.view.View
import android.widget.GridView
import android.widget.ImageView
import android.widget.TextView
import com.garrilix.feed.R
import com.garrilix.mvvm.base.BaseBinding

class FragmentNineLotteryBinding(root: View) : BaseBinding(root) {
    val rootLayout: View = find(R.id.rootLayout)
    val gridView: GridView = find(R.id.gridView)
    val startIv: ImageView = find(R.id.startIv)
    val countDownTv: TextView = find(R.id.countDownTv)
    val bottomView: View = find(R.id.bottomView)
    val closeIv: View = find(R.id.closeIv)
}
