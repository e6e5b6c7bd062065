/*
 * Shows the first onboarding screen in Compose: a title at the top, a centred block with a picture
 * and two texts, and a Next button at the bottom right that opens WelcomePushActivity. The
 * activity draws edge to edge and passes the Scaffold's top and bottom insets down as padding, so
 * content is kept clear of the system bars. The picture's height is worked out from the space
 * actually available, so the layout fits short and tall screens alike.
 */
package com.sellalin.elegant.coinalarm.UI.IntialScreens

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.foundation.Image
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
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.view.WindowCompat

import com.sellalin.elegant.coinalarm.R
import com.sellalin.elegant.coinalarm.Settings.SettingsModel
import com.sellalin.elegant.coinalarm.UI.theme.ComposePracticeTheme
import com.sellalin.elegant.coinalarm.UI.theme.CustomTypography

/**
 * First welcome screen: title, what the app does, a picture, and Next to the push screen.
 */
class WelcomeAppActivity : ComponentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs before setContent, so whatever it changes on this activity is in place before the
        // first composition reads any string resources.
        SettingsModel.initLanguage(this)
        // Both this and the next call let the window draw under the system bars; the insets are
        // then applied through the Scaffold padding below.
        enableEdgeToEdge()
        WindowCompat.setDecorFitsSystemWindows(window, false)

        setContent {
            ComposePracticeTheme {
                // Only the top and bottom insets are used; start and end are set to 0 and the
                // horizontal spacing comes from the inner paddings instead.
                Scaffold { innerPadding ->
                    WelcomeAppContent(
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

    @Composable
    fun WelcomeAppContent(modifier: Modifier = Modifier) {
        val context = LocalContext.current
        // BoxWithConstraints supplies maxHeight, which the image size below depends on.
        BoxWithConstraints(modifier = modifier.fillMaxSize()) {
            // The image takes 35% of the available height, capped at 350dp: 700dp gives 245dp,
            // while 1200dp would give 420dp and is cut to 350dp.
            val imageHeight = (maxHeight * 0.35f).coerceAtMost(350.dp)
            // SpaceBetween together with the weighted middle column keeps the title at the top and
            // the button row at the bottom.
            Column(
                modifier = Modifier.fillMaxSize(),
                verticalArrangement = Arrangement.SpaceBetween,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Text(
                    text = stringResource(R.string.welcome_app_title),
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(top = 24.dp, bottom = 16.dp),
                    style = CustomTypography.generalTitleLarge,
                    textAlign = TextAlign.Center
                )
                // weight(1f) lets this column take all height between the title and the button,
                // and its content is centred inside that space.
                Column(
                    modifier = Modifier
                        .weight(1f)
                        .fillMaxWidth()
                        .padding(horizontal = 24.dp),
                    verticalArrangement = Arrangement.Center,
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    // The vertical padding comes after height in the chain, so it sits inside
                    // imageHeight and shrinks the drawn picture by 16dp.
                    Image(
                        painter = painterResource(R.drawable.man_asleep_with_alarm),
                        contentDescription = "Welcome image",
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(imageHeight)
                            .padding(vertical = 8.dp)
                    )
                    Spacer(modifier = Modifier.height(16.dp))
                    Text(
                        text = stringResource(R.string.welcome_app_description_title),
                        style = MaterialTheme.typography.titleLarge,
                        textAlign = TextAlign.Center
                    )
                    Spacer(modifier = Modifier.height(8.dp))
                    Text(
                        text = stringResource(R.string.welcome_app_description),
                        fontSize = 16.sp,
                        textAlign = TextAlign.Center
                    )
                }
                // Arrangement.End places the single button at the right edge.
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(16.dp),
                    horizontalArrangement = Arrangement.End,
                    verticalAlignment = Alignment.Top
                ) {
                    // The context is taken from LocalContext during composition and used when the
                    // button is clicked.
                    Button(
                        onClick = { openNextActivity(context) },
                        colors = ButtonDefaults.buttonColors(
                            containerColor = colorResource(R.color.bg_button_initial_screens),
                            contentColor = colorResource(R.color.button_initial_text)
                        )
                    ) {
                        Text(stringResource(id = R.string.next_button), style = CustomTypography.generalTextLarge)
                    }
                }
            }
        }
    }

    /**
     * A plain Intent with no extras or flags; this activity is not finished, so Back returns to
     * it.
     */
    fun openNextActivity(context: Context) {
        context.startActivity(Intent(context, WelcomePushActivity::class.java))
    }
}
