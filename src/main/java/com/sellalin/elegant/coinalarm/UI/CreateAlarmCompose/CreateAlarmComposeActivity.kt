/*
 * Hosts a Compose editor for one price alarm: it either creates an alarm for a coin, pair and
 * exchange passed in the intent extras, or edits a stored alarm given by id. onCreate builds two
 * activity-scoped view models over a DatabaseController, copies the extras into this activity's
 * public fields, and hands everything to ThirdActivityScreen. The screen reads those fields once
 * to either preselect a coin or load the alarm. It fills the form from the loaded alarm, builds an
 * AlarmTable on save, and finishes when the server answers "success". currAlarmModel is the shared
 * link: the screen sets it when an edited alarm loads, and both delete and save read it back.
 */
package com.sellalin.elegant.coinalarm.UI.CreateAlarmCompose

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.provider.Settings
import android.util.Log
import android.view.View
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalContext
import androidx.core.view.WindowCompat
import com.sellalin.elegant.coinalarm.ExchangeMarketsSQLite.DatabaseController
import com.sellalin.elegant.coinalarm.ExchangeMarketsSQLite.Models.AlarmTable
import com.sellalin.elegant.coinalarm.R
import com.sellalin.elegant.coinalarm.Settings.SettingsModel
import com.sellalin.elegant.coinalarm.UI.AlarmsListFragment
import com.sellalin.elegant.coinalarm.UI.theme.ComposePracticeTheme
import com.sellalin.elegant.coinalarm.Utils.AppConstants
import com.sellalin.elegant.coinalarm.Utils.NotificationUtils
import com.sellalin.elegant.coinalarm.Utils.formatCryptoPrice
import com.sellalin.elegant.coinalarm.widgets.QuestionDialog
import com.sellalin.elegant.coinalarm.ViewModels.AlarmsViewModel
import com.sellalin.elegant.coinalarm.ViewModels.CoinsViewModel
import com.sellalin.elegant.coinalarm.ViewModels.Factories.AlarmsViewModelFactory
import com.sellalin.elegant.coinalarm.ViewModels.Factories.CoinsViewModelFactory

class CreateAlarmComposeActivity : ComponentActivity() {

    /**
     * Starts true and only an alarm_screen_type of 161 turns it off, so missing or unknown extras
     * open the screen as a new alarm.
     */
    var isNewAlarm: Boolean = true
    /**
     * Stays -1 unless type 161 supplies an id.
     */
    var alarmID: Int = -1

    /**
     * These three are set only for type 162; otherwise they stay null and are passed to preselect
     * as null.
     */
    var coinSymbol: String? = null
    var pairSymbol: String? = null
    var exchangeName: String? = null

    /**
     * Null until an edited alarm loads; while it is null, delete does nothing and save builds an
     * alarm without copying an id.
     */
    var currAlarmModel: AlarmTable? = null

    companion object {
        /** Request code of the overlay permission asked for wake alarms (AlarmsListAdapter). */
        const val ACTION_MANAGE_OVERLAY_PERMISSION_REQUEST_CODE = 5469
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        SettingsModel.initLanguage(this)
        enableEdgeToEdge()
        WindowCompat.setDecorFitsSystemWindows(window, false)

        setContent {

            val context = LocalContext.current

            // The factory producer is remembered; the factory itself is only built when the view model is first read.
            val coinsViewModelFactory = remember(context) {
                {
                    CoinsViewModelFactory(
                        DatabaseController(context)
                    )
                }
            }

            // The viewModels delegate scopes the model to this activity and calls factoryProducer
            // only on first access, so the remembered lambda builds at most one factory per model
            // instance.
            val coinsViewModel: CoinsViewModel by viewModels(factoryProducer = coinsViewModelFactory)

            // Runs during composition, before ThirdActivityScreen reads isNewAlarm and the
            // symbols. It may run again on recomposition, but it only re-reads the same intent, so
            // the fields end up the same.
            initExtras()

            val alarmsViewModelFactory = remember(context) {
                {
                    AlarmsViewModelFactory(
                        DatabaseController(context)
                    )
                }
            }

            val alarmsViewModel: AlarmsViewModel by viewModels(factoryProducer = alarmsViewModelFactory)



            ThirdActivityScreen(coinsViewModel, alarmsViewModel, this)
        }
    }

    fun initExtras() {
        intent?.let { intent ->
            intent.extras?.let { bundle ->
                if (bundle.containsKey("alarm_screen_type")) {
                    when (bundle.getInt("alarm_screen_type")) {
                        // 161 means edit an existing alarm, 162 means add one for a given coin;
                        // any other value leaves the defaults.
                        161 -> {
                            // Edit Alarm Screen Type
                            isNewAlarm = false  // It means that we won't add new alarm.
                            // Bundle.getInt returns 0 when "alarmID" is absent, so a missing id
                            // becomes 0, not -1.
                            alarmID = bundle.getInt("alarmID")
                            Log.d("CreateAlarmComposeActivity", "---------> alarmID = $alarmID | isNewAlarm = $isNewAlarm")
                        }
                        162 -> {
                            // Add Alarm Screen Type
                            coinSymbol = bundle.getString("coin_symbol")!!
                            pairSymbol = bundle.getString("pair_symbol")!!
                            exchangeName = bundle.getString("exchange_name")!!
                        }
                    }
                }
            }
        }
    }
}

/**
 * The alarm editor: a new alarm, one preselected from a coin (type 162) or an existing one to edit
 * (type 161). Save sends the alarm to the server and stores it locally; delete removes it on both.
 */
@Composable
fun ThirdActivityScreen(
    coinsViewModel: CoinsViewModel,
    alarmsViewModel: AlarmsViewModel,
    activity: CreateAlarmComposeActivity
) {
    val context = LocalContext.current
    // Each collectAsState call turns a view model flow into Compose state, so any emission
    // recomposes the screen with the new value.
    val exchanges by coinsViewModel.exchanges.collectAsState()
    val coins by coinsViewModel.coins.collectAsState()
    val selectedExchange by coinsViewModel.selectedExchange.collectAsState()
    val selectedCoin by coinsViewModel.selectedCoin.collectAsState()
    val searchQuery by coinsViewModel.searchQuery.collectAsState()
    val isLoading by coinsViewModel.isLoading.collectAsState()
    val error by coinsViewModel.error.collectAsState()
    val coinPercents by coinsViewModel.coinPercents.collectAsState()
    val currentAlarm by alarmsViewModel.currentAlarm.collectAsState()
    val saveResponse by alarmsViewModel.saveAlarmResponse.collectAsState()
    val deleteResponse by alarmsViewModel.deleteAlarmResponse.collectAsState()

    // rememberSaveable keeps the typed text across activity recreation. An empty field is passed
    // to AlarmTable as is.
    var priceRisesAbove by rememberSaveable { mutableStateOf("") }
    var priceDropsBelow by rememberSaveable { mutableStateOf("") }
    var percentChange by rememberSaveable { mutableStateOf("") }
    // Holds the localised label, not a code; save compares it back against R.string.up.
    var selectedDirection by rememberSaveable { mutableStateOf(context.getString(R.string.up)) }
    var selectedTimeInterval by rememberSaveable { mutableStateOf("24H") }
    var isWakeAlarm by rememberSaveable { mutableStateOf(false) }

    // The result callback is empty; the launcher only opens the settings screen, and the outcome
    // is ignored.
    val settingsLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.StartActivityForResult()
    ) { }

    // Keyed on Unit, so it runs once each time this composition is created, not on every
    // recomposition.
    LaunchedEffect(Unit) {
        if (activity.isNewAlarm) {
            coinsViewModel.preselect(activity.exchangeName, activity.coinSymbol, activity.pairSymbol)
        } else {
            alarmsViewModel.loadAlarm(activity.alarmID)
        }
        // Alarms arrive as pushes: offer the notification settings when they are off.
        if (!NotificationUtils.checkPushSettingsEnabled(activity)) {
            // The positive button opens notification settings; cancel and dismiss only close the
            // dialog.
            QuestionDialog.create().setMessage(R.string.turnOnNotifications)
                .setPositiveButton(R.string.ok, OpenNotificationSettingsClickListener(context, settingsLauncher))
                .setNegativeButton(R.string.cancel, NoOpClickListener())
                .setDismissListener(NoOpClickListener())
                .show(activity.fragmentManager, "permission-dialog")
        }
    }

    // The alarm to edit fills the form once it is loaded.
    LaunchedEffect(currentAlarm) {
        // Null means no alarm is loaded yet, so nothing is filled in.
        currentAlarm?.let { alarm ->
            activity.currAlarmModel = alarm
            coinsViewModel.preselect(alarm.exchangeName, alarm.coinTrackSymbol, alarm.pairSymbol)
            // Only tracked limits overwrite a field; an untracked limit leaves its field as it
            // was.
            if (alarm.isTrackHighPrice) priceRisesAbove = alarm.highPriceLimit.formatCryptoPrice()
            if (alarm.isTrackLowPrice) priceDropsBelow = alarm.lowPriceLimit.formatCryptoPrice()
            if (alarm.isTrackPercent) percentChange = alarm.percentChangeLimit.formatCryptoPrice()
            // Any sign other than ">" shows as down.
            selectedDirection = context.getString(if (alarm.percentLimitSign == ">") R.string.up else R.string.down)
            // For example, HOURS_1 shows as "1H" and DAYS_7 as "7D"; every other period, including
            // an unknown one, falls back to "24H".
            selectedTimeInterval = when (alarm.percentLimitPeriod) {
                AppConstants.HOURS_1 -> "1H"
                AppConstants.DAYS_7 -> "7D"
                else -> "24H"
            }
            isWakeAlarm = alarm.isWakeAlarm
        }
    }

    // Each effect restarts only when its response value changes, so an identical response arriving
    // again is not handled twice.
    LaunchedEffect(saveResponse) { onServerResponse(saveResponse, activity) }
    LaunchedEffect(deleteResponse) { onServerResponse(deleteResponse, activity) }

    ComposePracticeTheme {
        CreateAlarmContent(
            isNewAlarm = activity.isNewAlarm,
            exchanges = exchanges,
            coins = coins,
            selectedExchange = selectedExchange,
            selectedCoin = selectedCoin,
            isLoading = isLoading,
            error = error,
            coinPercents = coinPercents,
            onBackClick = { activity.finish() },
            onDeleteClick = { activity.currAlarmModel?.let { alarmsViewModel.deleteAlarmOnServer(it, context) } },
            onExchangeSelected = { coinsViewModel.selectExchange(it) },
            onCoinSelected = { coinsViewModel.selectCoin(it) },
            onSearchQueryChanged = { coinsViewModel.onSearchQueryChanged(it) },
            searchQuery = searchQuery,
            onPriceRisesAboveChanged = { priceRisesAbove = it },
            priceRisesAbove = priceRisesAbove,
            onPriceDropsBelowChanged = { priceDropsBelow = it },
            priceDropsBelow = priceDropsBelow,
            onPercentChanged = { percentChange = it },
            percentChange = percentChange,
            onDirectionChanged = { selectedDirection = it },
            selectedDirection = selectedDirection,
            onTimeIntervalChanged = { selectedTimeInterval = it },
            selectedTimeInterval = selectedTimeInterval,
            isAlarmChecked = isWakeAlarm,
            onAlarmCheckedChange = { isWakeAlarm = it },
            onSaveClick = {
                val coin = selectedCoin
                val exchange = selectedExchange
                if (coin == null || exchange == null) {
                    // Save stops here until both an exchange and a coin are selected.
                    Toast.makeText(context, R.string.empty_selected_coin, Toast.LENGTH_SHORT).show()
                } else {
                    // AlarmTable reads only "UP" as up, so the localised label is not handed over.
                    val direction = if (selectedDirection == context.getString(R.string.up)) "UP" else "DOWN"
                    // The price and percent strings go in exactly as typed, and empty fields are
                    // allowed.
                    val alarm = AlarmTable(coin.symbol, coin.pairSymbol, exchange.name, priceRisesAbove,
                        priceDropsBelow, percentChange, direction, selectedTimeInterval, isWakeAlarm)
                    alarm.setTitle("${coin.symbol}/${coin.pairSymbol}")
                    // Percent tracking is on only when the percent field has text.
                    alarm.setIsTrackPercent(percentChange.isNotEmpty())
                    alarm.setHighLimitCurrencySymbol(coin.pairSymbol)
                    alarm.setLowLimitCurrencySymbol(coin.pairSymbol)
                    // When editing, the id and active flag come from the loaded alarm; a new alarm
                    // keeps the values AlarmTable gives it.
                    activity.currAlarmModel?.let { old ->
                        alarm.setId(old.id)
                        alarm.setIsAlarmActive(old.isActive)
                    }
                    // The screen closes only later, when saveAlarmResponse changes and reaches
                    // onServerResponse.
                    alarmsViewModel.sendAlarmToServer(alarm)
                }
            },
            dbController = remember { DatabaseController(context) }
        )
    }
}

/**
 * "success" closes the editor and makes the alarms list reload; anything else is shown.
 */
private fun onServerResponse(response: String?, activity: CreateAlarmComposeActivity) {
    // Null means no response yet and is ignored.
    if (response == null) return
    if (response == "success") {
        // The flag is set before finish so it is already in place when the alarms list runs again.
        AlarmsListFragment.setUpdateListView(true)
        activity.finish()
    } else {
        // Any non-success text, such as a server error message, is shown unchanged.
        Toast.makeText(activity, response, Toast.LENGTH_LONG).show()
    }
}

/**
 * Opens this app's notification settings; the result comes back to launcher.
 */
fun openNotificationSettings(context: Context, launcher: ManagedActivityResultLauncher<Intent, ActivityResult>) {
    // ACTION_APP_NOTIFICATION_SETTINGS needs EXTRA_APP_PACKAGE to know which app's settings page
    // to open.
    val intent = Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
    intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.packageName)
    launcher.launch(intent)
}

/**
 * Adapts the view-based click listener that QuestionDialog takes to the Compose result launcher.
 * It keeps the composition's context to read the package name.
 */
class OpenNotificationSettingsClickListener(
    private val context: Context,
    private val settingsLauncher: ManagedActivityResultLauncher<Intent, ActivityResult>
) : View.OnClickListener {
    override fun onClick(v: View?) {
        openNotificationSettings(context, settingsLauncher)
    }
}

/**
 * Used for both the negative button and the dismiss listener, so those actions only close the
 * dialog.
 */
class NoOpClickListener : View.OnClickListener {
    override fun onClick(v: View?) {
        // Do nothing
    }
}
