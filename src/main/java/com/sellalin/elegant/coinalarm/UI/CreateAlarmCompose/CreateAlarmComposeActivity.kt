package com.sellalin.elegant.coinalarm.UI.CreateAlarmCompose

import android.os.Bundle
import android.util.Log
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.activity.viewModels
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import androidx.core.view.WindowCompat
import com.sellalin.elegant.coinalarm.ExchangeMarketsSQLite.DatabaseController
import com.sellalin.elegant.coinalarm.ExchangeMarketsSQLite.Models.AlarmTable
import com.sellalin.elegant.coinalarm.Settings.SettingsModel
import com.sellalin.elegant.coinalarm.ViewModels.AlarmsViewModel
import com.sellalin.elegant.coinalarm.ViewModels.CoinsViewModel
import com.sellalin.elegant.coinalarm.ViewModels.Factories.AlarmsViewModelFactory
import com.sellalin.elegant.coinalarm.ViewModels.Factories.CoinsViewModelFactory

class CreateAlarmComposeActivity : ComponentActivity() {

    /**
     * Stays true unless the extras select the edit screen type (161). In that case alarmID stays
     * -1.
     */
    var isNewAlarm: Boolean = true
    var alarmID: Int = -1

    var coinSymbol: String? = null
    var pairSymbol: String? = null
    var exchangeName: String? = null

    var currAlarmModel: AlarmTable? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        SettingsModel.initLanguage(this)
        enableEdgeToEdge()
        WindowCompat.setDecorFitsSystemWindows(window, false)

        setContent {

            val context = LocalContext.current

            // The factory producer is remembered; the factory itself is only built when the view model is first read.
            val databaseController = remember(context) {
                {
                    CoinsViewModelFactory(
                        DatabaseController(context)
                    )
                }
            }

            // viewModels is lazy, so the factory is built on first read. The ViewModelStore then
            // keeps the instance across recreation.
            val coinsViewModel: CoinsViewModel by viewModels(factoryProducer = databaseController)

            // This runs inside the composition, so it repeats on every recomposition. The fields
            // are set before ThirdActivityScreen receives this activity.
            initExtras()

            val alarmsDatabaseController = remember(context) {
                {
                    AlarmsViewModelFactory(
                        DatabaseController(context)
                    )
                }
            }

            val alarmsViewModel: AlarmsViewModel by viewModels(factoryProducer = alarmsDatabaseController)



            ThirdActivityScreen(coinsViewModel, alarmsViewModel, this)
        }
    }

    fun initExtras() {
        intent?.let { intent ->
            intent.extras?.let { bundle ->
                if (bundle.containsKey("alarm_screen_type")) {
                    // Any other type value leaves the defaults: a new alarm with null symbols.
                    when (bundle.getInt("alarm_screen_type")) {
                        161 -> {
                            // Edit Alarm Screen Type
                            isNewAlarm = false  // It means that we won't add new alarm.
                            // Bundle.getInt returns 0, not -1, when alarmID is absent.
                            alarmID = bundle.getInt("alarmID")
                            Log.d("CreateAlarmComposeActivity", "---------> alarmID = $alarmID | isNewAlarm = $isNewAlarm")
                        }
                        // If any of these string extras is missing, !! throws a
                        // NullPointerException.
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
