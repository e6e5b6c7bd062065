/*
 * Shows an onboarding screen that asks the user to turn on push notifications, then opens
 * WelcomeSelectMarketsActivity. onCreate sets up the window and composes WelcomePushScreen, which
 * wraps WelcomePushContent in the app theme and a Scaffold. The content registers two result
 * launchers, one for the runtime notification permission and one for the system notification
 * settings screen, and hands both to enablePushPermission, which picks one by API level. On either
 * path, success calls openNextActivity, while refusal shows a toast and leaves the user here. Skip
 * and Next move on without asking, and the previews render the same content with the day theme
 * forced.
 */
package com.sellalin.elegant.coinalarm.UI.IntialScreens

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.Image
import androidx.compose.foundation.LocalIndication
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.view.WindowCompat
import com.sellalin.elegant.coinalarm.R
import com.sellalin.elegant.coinalarm.Settings.SettingsModel
import com.sellalin.elegant.coinalarm.UI.theme.ComposePracticeTheme
import com.sellalin.elegant.coinalarm.UI.theme.CustomTypography
import com.sellalin.elegant.coinalarm.Utils.ActivityUtils
import com.sellalin.elegant.coinalarm.Utils.NotificationUtils
import com.sellalin.elegant.coinalarm.widgets.QuestionDialog

/**
 * Hosts the whole screen; all composables are member functions, so they can call openNextActivity
 * and enablePushPermission directly.
 */
class WelcomePushActivity : ComponentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Runs before setContent, so whatever it sets up is done by the time the first composition
        // reads string resources.
        SettingsModel.initLanguage(this)

        enableEdgeToEdge()
        // The app draws behind the system bars here; WelcomePushScreen pads the content back in
        // using the Scaffold's insets.
        WindowCompat.setDecorFitsSystemWindows(window, false)

        setContent {
            WelcomePushScreen()
        }
    }

    // Welcome Title Function
    @Composable
    fun WelcomeTitle(modifier: Modifier = Modifier) {
        Text(
            text = "Welcome to Coin Alarm",
            modifier = modifier,
            style = MaterialTheme.typography.titleLarge,
            textAlign = TextAlign.Center
        )
    }

    @Composable
    fun WelcomePushContent(modifier: Modifier = Modifier) {
        val context = LocalContext.current

        // Safe cast, so activity is null whenever the composition's context is not an Activity;
        // the toasts, getString and the dialog's fragment manager all go through this nullable
        // value.
        val activity = context as? Activity

        // Launchers must be registered unconditionally during composition, before any launch, so
        // both are created on every recomposition and remembered. This callback gets only whether
        // POST_NOTIFICATIONS was granted; a denial keeps the user on this screen.
        val notificationPermissionLauncher = rememberLauncherForActivityResult(
            contract = ActivityResultContracts.RequestPermission()
        ) { isGranted: Boolean ->

            if (isGranted) {
                openNextActivity(context)
            } else {
                Toast.makeText(
                    activity,
                    activity?.getString(R.string.notif_permission_reject),
                    Toast.LENGTH_SHORT
                ).show()
            }
        }

        // The settings screen returns no useful result, so result is ignored. When the user comes
        // back, the callback rechecks the actual notification state through NotificationUtils and
        // only moves on if it is now enabled.
        val settingsLauncher = rememberLauncherForActivityResult(
            contract = ActivityResultContracts.StartActivityForResult()
        ) { result ->

            val isPushSettingsEnabled = NotificationUtils.checkPushSettingsEnabled(activity)

            Log.d(
                "WelcomePushActivity",
                "------------> settingsLauncher() isPushSettingsEnabled = $isPushSettingsEnabled"
            )
            if (isPushSettingsEnabled) {
                openNextActivity(context)
            } else {
                Toast.makeText(
                    activity,
                    activity?.getString(R.string.notif_permission_reject),
                    Toast.LENGTH_SHORT
                ).show()
            }
        }

        // BoxWithConstraints exposes maxHeight for the image size. Example: at 891dp tall, 891 ×
        // 0.35 = 311.85dp, which stays under the cap. At 1100dp tall, 385dp is cut down to 350dp.
        BoxWithConstraints(modifier = modifier.fillMaxSize()) {
            // Tính toán height ảnh: không quá 350dp, tối đa 35% màn hình
            val imageHeight = (maxHeight * 0.35f).coerceAtMost(350.dp)

            // SpaceBetween keeps the title at the top and the Next row at the bottom, and the
            // weighted middle column takes the rest.
            Column(
                modifier = Modifier
                    .fillMaxSize(),
                verticalArrangement = Arrangement.SpaceBetween,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {

                val welcomeTitle = stringResource(R.string.welcome_app_title)
                // Welcome Text (cố định ở top)
                Text(
                    text = welcomeTitle,
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(
                            top = 24.dp,
                            bottom = 16.dp
                        ),
                    style = CustomTypography.generalTitleLarge,
                    textAlign = TextAlign.Center
                )

                // Middle content
                Column(
                    modifier = Modifier
                        .weight(1f)  // Chiếm hết không gian còn lại
                        .fillMaxWidth()
                        .padding(horizontal = 24.dp),
                    verticalArrangement = Arrangement.Center,
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {

                    // Image Function
                    Image(
                        painter = painterResource(R.drawable.man_enable_push),
                        contentDescription = "Welcome image",
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(imageHeight)
                            .padding(vertical = 8.dp)
                    )

                    // The spacers put a fixed 16dp gap between the image, the description, the
                    // Allow button and the skip link.
                    Spacer(modifier = Modifier.height(16.dp))

                    // Description Text
                    Text(
                        text = stringResource(R.string.welcome_push_description),
                        fontSize = 16.sp,
                        textAlign = TextAlign.Center,
                    )

                    Spacer(modifier = Modifier.height(16.dp))

                    // Enable Push Button
                    Button(
                        onClick = {
                            enablePushPermission(
                                activity,
                                context,
                                notificationPermissionLauncher,
                                settingsLauncher
                            )
                        },
                        modifier = Modifier.fillMaxWidth(),
                        colors = ButtonDefaults.buttonColors(
                            containerColor = colorResource(
                                R.color.bg_button_initial_screens
                            ),
                            contentColor = colorResource(R.color.button_initial_text)
                        )
                    ) {
                        // Label of the Allow button. Its onClick passes both launchers to
                        // enablePushPermission, which decides which one, if any, gets launched.
                        Text(
                            stringResource(id = R.string.allow_button),
                            style = CustomTypography.generalTextLarge,
                        )
                    }

                    Spacer(modifier = Modifier.height(16.dp))

                    // The skip link is styled text rather than a Button. It uses a remembered
                    // interaction source and the theme's default indication, so it still shows
                    // click feedback.
                    val skipButton = stringResource(R.string.skip_button)

                    // Skip Button
                    Text(
                        skipButton,
                        modifier = Modifier.clickable(
                            interactionSource = remember { MutableInteractionSource() },
                            indication = LocalIndication.current
                        ) {
                            // Skipping goes straight to the next screen without requesting
                            // anything, the same as the Next button.
                            openNextActivity(context)
                        },
                        color = colorResource(R.color.textGrayOnSurface),
                        fontSize = 14.sp,
                    )

                    Spacer(modifier = Modifier.height(16.dp))
                }

                // Button to Navigate to the Next Activity
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(16.dp),
                    horizontalArrangement = Arrangement.End,
                    verticalAlignment = Alignment.Top
                ) {

                    // Next never checks the notification state, so the user can move on whether or
                    // not push is enabled.
                    Button(
                        onClick = { openNextActivity(context) },
                        colors = ButtonDefaults.buttonColors(
                            containerColor = colorResource(
                                R.color.bg_button_initial_screens
                            ),
                            contentColor = colorResource(R.color.button_initial_text)
                        )
                    ) {
                        Text(
                            stringResource(id = R.string.next_button),
                            style = CustomTypography.generalTextLarge,
                        )
                    }
                }
            }
        }
    }

    // Composable where everything above Function is integrated
    @Composable
    fun WelcomePushScreen() {

        // The theme is picked without forceTheme here, unlike the previews, which force the day
        // theme.
        ComposePracticeTheme {

            // Only the top and bottom insets are applied; start and end are set to 0dp, so the
            // content reaches the side edges.
            Scaffold { innerPadding ->

                WelcomePushContent(
                    Modifier.padding(
                        start = 0.dp,
                        top = innerPadding.calculateTopPadding(),
                        end = 0.dp,
                        bottom = innerPadding.calculateBottomPadding()
                    )
                )
            }
        }
    }

    /**
     * Starts the next onboarding activity with a plain intent and no flags. This activity is not
     * finished, so Back returns to it. It is reached from four places: permission granted,
     * settings enabled, skip and Next.
     */
    fun openNextActivity(context: Context) {
        val intent = Intent(context, WelcomeSelectMarketsActivity::class.java)
        context.startActivity(intent)
    }

    /**
     * Takes the launchers as arguments because they can only be created inside a composable, and
     * this is a plain method called from the button's onClick.
     */
    fun enablePushPermission(
        activity: Activity?,
        context: Context,
        notificationPermissionLauncher: ManagedActivityResultLauncher<String, Boolean>,
        settingsLauncher: ManagedActivityResultLauncher<Intent, ActivityResult>
    ) {
        // TIRAMISU is API 33, the first level where POST_NOTIFICATIONS is a runtime permission
        // that can be requested.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            notificationPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
        } else {
            // Below API 33 there is nothing to request, so a confirmation dialog is shown first.
            // Only the positive button leads to the settings screen; cancel and dismiss do nothing
            // and leave the user here.
            QuestionDialog.create().setMessage(R.string.turnOnNotifications)
                .setPositiveButton(R.string.ok, object : View.OnClickListener {
                    override fun onClick(v: View) {
                        openNotificationSettings(context, settingsLauncher)
                    }
                }).setNegativeButton(R.string.cancel, object : View.OnClickListener {
                    override fun onClick(v: View) {}
                }).setDismissListener(object : View.OnClickListener {
                    // The dialog is shown through the Activity's fragmentManager, reached via the
                    // nullable activity.
                    override fun onClick(v: View) { }
                }).show(activity?.fragmentManager, "permission-dialog")

        }
    }

    /**
     * Builds an intent for this app's notification settings page and opens it through the given
     * launcher, so that coming back triggers settingsLauncher's callback in WelcomePushContent.
     */
    fun openNotificationSettings(
        context: Context,
        launcher: ActivityResultLauncher<Intent>
    ) {
        val intent = Intent()
        intent.action = android.provider.Settings.ACTION_APP_NOTIFICATION_SETTINGS

        // Check API Level
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) { // API 26+
            // From API 26 the settings screen reads the package from the standard
            // EXTRA_APP_PACKAGE key.
            intent.putExtra(
                android.provider.Settings.EXTRA_APP_PACKAGE,
                context.packageName
            )
        } else {
            // Below API 26 the package goes under the plain "app_package" key instead of the
            // standard extra.
            intent.putExtra("app_package", context.packageName)
        }
        // The app's uid is added on every API level, next to whichever package extra was set
        // above.
        intent.putExtra("app_uid", context.applicationInfo.uid)

        // Launching through the launcher, rather than calling startActivity, is what makes the
        // result callback fire when the user returns.
        launcher.launch(intent)
    }

    // Preview
    @Preview(
        name = "Pixel 9",
        group = "Device",
        device = "spec:width=411dp,height=891dp,dpi=420,isRound=false,chinSize=0dp,orientation=portrait",
        showBackground = true
    )
    /**
     * Uses the day theme and the same content as WelcomePushScreen, with the device spec set
     * above.
     */
    @Composable
    fun WelcomePushPushActivityPreview() {

        // The day theme is forced so the preview does not depend on the theme that would otherwise
        // be chosen.
        ComposePracticeTheme(
            forceTheme = ActivityUtils.DAY_THEME
        ) {

            Scaffold { innerPadding ->

                WelcomePushContent(
                    Modifier.padding(
                        start = 0.dp,
                        top = innerPadding.calculateTopPadding(),
                        end = 0.dp,
                        bottom = innerPadding.calculateBottomPadding()
                    )
                )
            }
        }
    }

    // Preview
    @Preview(
        name = "Galaxy S6",
        group = "Device",
        showBackground = true
    )
    /**
     * Renders the same content as the previous preview, but with no device spec, so the preview
     * tool's default device size is used.
     */
    @Composable
    fun WelcomePushPushActivityPreviewSmall() {

        ComposePracticeTheme(
            forceTheme = ActivityUtils.DAY_THEME
        ) {

            Scaffold { innerPadding ->

                WelcomePushContent(
                    Modifier.padding(
                        start = 0.dp,
                        top = innerPadding.calculateTopPadding(),
                        end = 0.dp,
                        bottom = innerPadding.calculateBottomPadding()
                    )
                )
            }
        }
    }
}
