package com.sellalin.elegant.coinalarm.UI.CreateAlarmCompose

import android.view.View

/**
 * Ignores every click. It can be used wherever a non-null listener is required.
 */
class NoOpClickListener : View.OnClickListener {
    override fun onClick(v: View?) {
        // Do nothing
    }
}
