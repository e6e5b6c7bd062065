package com.sellalin.elegant.coinalarm.UI.CreateAlarmCompose

import android.content.Context
import android.content.Intent
import android.view.View
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.result.ActivityResult

/**
 * Forwards the click to openNotificationSettings, with the launcher that receives the settings
 * screen's result.
 */
class OpenNotificationSettingsClickListener(
    private val context: Context,
    private val settingsLauncher: ManagedActivityResultLauncher<Intent, ActivityResult>
) : View.OnClickListener {
    override fun onClick(v: View?) {
        openNotificationSettings(context, settingsLauncher)
    }
}
