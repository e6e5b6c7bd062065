package com.sellalin.elegant.coinalarm.UI.CreateAlarmCompose

import android.view.View

/**
 * Accepts clicks and ignores them, the same as NoOpClickListener.
 */
class AnotherNoOpClickListener : View.OnClickListener {
    override fun onClick(v: View?) {
        // also: do nothing
    }
}
