package com.garrilix.mvvm.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.activity.result.ActivityResultLauncher
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment

/** A page that hosts one fragment, named with its arguments by the Intent that starts it. */
class BaseReplaceFragmentActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // On recreation the fragment manager restores the fragment itself; adding it again would
        // stack a second copy.
        if (savedInstanceState != null) return
        // A missing fragment extra throws. The class is built by name, so it needs a no-argument
        // constructor.
        val fragment = supportFragmentManager.fragmentFactory.instantiate(classLoader, intent.getStringExtra(FRAGMENT)!!)
        fragment.arguments = intent.getBundleExtra(ARGUMENTS)
        // The fragment fills the content view; the page has no layout of its own.
        supportFragmentManager.beginTransaction().replace(android.R.id.content, fragment).commit()
    }

    companion object {
        private const val FRAGMENT = "fragment"
        private const val ARGUMENTS = "arguments"

        /** Through the launcher when given, so that the page's result comes back to it. */
        fun start(fragment: Fragment, activity: Activity?, launcher: ActivityResultLauncher<Intent>?) {
            // Without an activity nothing starts.
            activity ?: return
            // Only the fragment's class name and arguments travel. Any other state of the passed
            // instance is lost.
            val intent = Intent(activity, BaseReplaceFragmentActivity::class.java)
                .putExtra(FRAGMENT, fragment.javaClass.name)
                .putExtra(ARGUMENTS, fragment.arguments)
            if (launcher != null) launcher.launch(intent) else activity.startActivity(intent)
        }
    }
}
