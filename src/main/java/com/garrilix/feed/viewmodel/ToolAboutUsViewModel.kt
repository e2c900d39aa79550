/*
 * Holds the about page's version and app name as LiveData, which this class never sets.
 */
package com.garrilix.feed.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

class ToolAboutUsViewModel : ViewModel() {
    val version = MutableLiveData<String>()
    val appName = MutableLiveData<String>()
}
