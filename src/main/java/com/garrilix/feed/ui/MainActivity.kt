package com.garrilix.feed.ui

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.garrilix.feed.ui.fragment.FeedHomeFragment

/** The launcher: shows the home feed. */
class MainActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().replace(android.R.id.content, FeedHomeFragment()).commit()
        }
    }
}
