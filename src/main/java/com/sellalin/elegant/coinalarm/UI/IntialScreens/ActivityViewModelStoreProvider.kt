package com.sellalin.elegant.coinalarm.UI.IntialScreens

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelStore

class ActivityViewModelStoreProvider(
    private val activity: ComponentActivity
) : () -> ViewModelStore {

    /**
     * Fetches the activity's store on each call instead of holding a reference.
     */
    override fun invoke(): ViewModelStore = activity.viewModelStore
}
