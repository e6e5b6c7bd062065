/*
 * Shows a first-run screen where the user picks exchange markets from a list supplied by
 * ExchangesViewModel, then moves on to MainCoinsActivity. onCreate gets the view model through a
 * factory built on DatabaseController and hands it to WelcomeSelectMarketsScreen, which wraps
 * WelcomeSelectMarketsContent in the theme and a Scaffold. The content reads four State values
 * from the view model (exchanges, loading flag, error text, selected ids) and recomposes when they
 * change, choosing one of four middle sections. The start button calls saveSelectedExchanges and
 * then openNextActivity, which records that the welcome screens were shown and replaces the task
 * with the main screen. The two previews feed the same content a PreviewExchangesViewModel with a
 * fixed list.
 */
package com.sellalin.elegant.coinalarm.UI.IntialScreens

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.activity.viewModels
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.core.view.WindowCompat
import com.sellalin.elegant.coinalarm.ExchangeMarketsSQLite.DatabaseController
import com.sellalin.elegant.coinalarm.ExchangeMarketsSQLite.Models.ExchangeMarketTable
import com.sellalin.elegant.coinalarm.R
import com.sellalin.elegant.coinalarm.Settings.SettingsModel
import com.sellalin.elegant.coinalarm.UI.MainCoinsActivity
import com.sellalin.elegant.coinalarm.UI.theme.ComposePracticeTheme
import com.sellalin.elegant.coinalarm.UI.theme.CustomTypography
import com.sellalin.elegant.coinalarm.UI.theme.Typography
import com.sellalin.elegant.coinalarm.Utils.AppPreferences
import com.sellalin.elegant.coinalarm.ViewModels.ExchangesViewModel
import com.sellalin.elegant.coinalarm.ViewModels.Factories.ExchangesViewModelFactory
import com.sellalin.elegant.coinalarm.ViewModels.PreviewExchangesViewModel
import kotlin.ranges.coerceAtMost
import my.nanihadesuka.compose.LazyColumnScrollbar
import my.nanihadesuka.compose.ScrollbarSettings

/**
 * Activity that hosts the market selection composables as member functions; it keeps no fields of
 * its own, so the screen's data lives in the view model and in remembered Compose state.
 */
class WelcomeSelectMarketsActivity : ComponentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs before enableEdgeToEdge and setContent, so whatever it sets up is already in place
        // when the screen first resolves its string resources.
        SettingsModel.initLanguage(this)
        enableEdgeToEdge()

        // Lets content draw under the status and navigation bars; the Scaffold's inner padding is
        // then applied top and bottom in WelcomeSelectMarketsScreen to keep the title and start
        // button clear of them.
        WindowCompat.setDecorFitsSystemWindows(window, false)
        setContent {
            val context = LocalContext.current
            // viewModels looks the instance up in the activity's ViewModelStore, so the factory
            // only creates an ExchangesViewModel when none exists yet; on recomposition or a
            // configuration change the existing instance is returned.
            val viewModel: ExchangesViewModel by viewModels {
                ExchangesViewModelFactory(DatabaseController(context))
            }

            WelcomeSelectMarketsScreen(viewModel = viewModel)

        }

    }

    data class Market(val name: String, var isChecked: Boolean)

    @Composable
    fun WelcomeSelectMarketsScreen(viewModel: ExchangesViewModel) {
        ComposePracticeTheme {
            // With no top or bottom bar set, innerPadding comes from the Scaffold's window insets;
            // only its top and bottom are used, while start and end are forced to zero.
            Scaffold { innerPadding ->
                WelcomeSelectMarketsContent(


                    modifier = Modifier
                        .padding(
                            start = 0.dp,
                            top = innerPadding.calculateTopPadding(),
                            end = 0.dp,
                            bottom = innerPadding.calculateBottomPadding()),
                    viewModel = viewModel

                )
            }

        }

    }

    @Composable
    fun WelcomeSelectMarketsContent(modifier: Modifier = Modifier, viewModel: ExchangesViewModel){
        val context = LocalContext.current


        val exchanges: State<List<ExchangeMarketTable>> = viewModel.exchanges
        val isLoading: State<Boolean> = viewModel.isLoading
        val errorMessage: State<String?> = viewModel.error
        val selectedExchangeIds: State<Set<Int>> = viewModel.selectedIds

        // Remembered at this level, outside the branch that shows the list, so the scroll position
        // is kept when a loading or error state temporarily replaces the list.
        val lazyListState = rememberLazyListState()

        BoxWithConstraints(modifier = modifier.fillMaxSize()) {

            // The image takes 35% of the available height but never more than 350dp: at 891dp it
            // gets 311.85dp, while at 1100dp the product 385dp is capped to 350dp.
            val imageHeight = (maxHeight * 0.35f).coerceAtMost(350.dp)

            // SpaceBetween pins the title to the top and the button row to the bottom, with the
            // weighted middle column absorbing whatever height is left.
            Column (
                modifier = Modifier
                    .fillMaxSize(),
                verticalArrangement = Arrangement.SpaceBetween,
                horizontalAlignment = Alignment.CenterHorizontally
            ){

                Text(
                    text = stringResource(R.string.welcome_app_title),
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(top = 24.dp, bottom = 16.dp),
                    textAlign = TextAlign.Center,
                    style = CustomTypography.generalTitleLarge
                )



                // weight(1f) gives this column all height not used by the title and button row;
                // its children are centered vertically inside that space.
                Column(
                    modifier = Modifier
                        .weight(1f)
                        .fillMaxWidth()
                        .padding(horizontal = 24.dp),
                    verticalArrangement = Arrangement.Center,
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    // Its height comes from imageHeight, derived from the constraints above, and
                    // the 8dp vertical padding is taken from inside that height.
                    Image(
                        painter = painterResource(id = R.drawable.man_select_cryptomarket),
                        contentDescription = "Welcome image",
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(imageHeight)
                            .padding(vertical = 8.dp)
                    )

                    Spacer(modifier = Modifier.height(16.dp))


                    Text(
                        text = stringResource(R.string.welcome_select_markets_description),
                        style = Typography.titleLarge,
                        textAlign = TextAlign.Center
                    )

                    Spacer(modifier = Modifier.height(16.dp))


                    // The branches are checked in this order, so loading wins over an error and an
                    // error wins over an empty list; the list only shows when none of the three
                    // applies. Example: isLoading true with an error set still shows only the
                    // spinner.
                    if (isLoading.value) {
                        // weight(1f) lets this box take the middle column's leftover height below
                        // the description, so the spinner is centered in that space; the error and
                        // empty boxes do the same.
                        Box(
                            modifier = Modifier
                                .fillMaxWidth()
                                .weight(1f),
                            contentAlignment = Alignment.Center
                        ) {
                            CircularProgressIndicator()
                        }
                    } else if (errorMessage.value != null) {
                        // Horizontal padding keeps long error text away from the screen edges; the
                        // Column inside stacks the message above the retry button.
                        Box(
                            modifier = Modifier
                                .fillMaxWidth()
                                .weight(1f)
                                .padding(horizontal = 24.dp), // Padding para a mensagem de erro
                            contentAlignment = Alignment.Center
                        ) {
                            Column(
                                horizontalAlignment = Alignment.CenterHorizontally,
                                verticalArrangement = Arrangement.Top
                            ) {
                                Text(
                                    text = errorMessage.value ?: "Unknown error",
                                    color = MaterialTheme.colorScheme.error,
                                    textAlign = TextAlign.Center
                                )
                                Spacer(modifier = Modifier.height(8.dp))
                                // Retry calls loadData on the view model; the screen keeps no
                                // retry state of its own and only reacts through the loading,
                                // error and exchange States it reads.
                                Button(onClick = { viewModel.loadData() }) {
                                    Text(stringResource(id = R.string.repeat_button))
                                }
                            }
                        }
                    } else if (exchanges.value.isEmpty()) {
                        Box (
                            modifier = Modifier
                                .fillMaxWidth()
                                .weight(1f),
                            contentAlignment = Alignment.Center
                        ){
                            Text(
                                text = stringResource(R.string.no_available_markets)
                            )
                        }

                    } else {

                        // Unlike the other branches, the list gets a fixed 150dp height rather
                        // than a weight, so it scrolls inside this box instead of growing with the
                        // number of markets.
                        Box(
                            modifier = Modifier
                                .fillMaxWidth()
                                .height(150.dp)
                                .padding(horizontal = 24.dp),
                            contentAlignment = Alignment.TopStart
                        ) {

                            // The scrollbar and the LazyColumn share lazyListState, which is how
                            // the thumb follows the list; alwaysShowScrollbar keeps the thumb
                            // visible even while the user is not scrolling.
                            LazyColumnScrollbar(
                                state = lazyListState,
                                settings = ScrollbarSettings.Default.copy(
                                    alwaysShowScrollbar = true,
                                    thumbUnselectedColor = Color.Gray, // Cor do indicador quando não selecionado
                                    thumbSelectedColor = MaterialTheme.colorScheme.primary, // Cor do indicador quando selecionado,
                                    thumbThickness = 6.dp

                                )
                            ) {


                                LazyColumn(
                                    modifier = Modifier.fillMaxSize(),
                                    state = lazyListState,
                                    verticalArrangement = Arrangement.spacedBy(8.dp)
                                ) {
                                    // No key is given to items below, so rows are identified by
                                    // position; if the list is reordered, item state follows the
                                    // index rather than the exchange.
                                    val currentExchanges = exchanges.value

                                    // The State object is passed, not its current value, so this
                                    // block itself does not read the selected-id set and does not
                                    // subscribe to selection changes.
                                    items(currentExchanges) { exchange ->


                                        ExchangeMarketItem(
                                            exchange = exchange,
                                            viewModel = viewModel,
                                            selectedExchangeIds = selectedExchangeIds
                                        )
                                    }
                                }
                            }
                        }
                    }

                    Spacer(modifier = Modifier.height(8.dp))

                }

                // End arrangement places the single start button at the trailing edge, which is
                // the right side in left-to-right layouts.
                Row (
                    modifier = Modifier.fillMaxWidth().padding(16.dp),
                    horizontalArrangement = Arrangement.End,
                    verticalAlignment = Alignment.Top
                ){
                    // Saves first, then navigates, so the selection is handed to the view model
                    // before this activity is removed from the task.
                    Button(
                        onClick = {
                            viewModel.saveSelectedExchanges()
                            openNextActivity(context)

                        },
                        enabled = selectedExchangeIds.value.isNotEmpty(),

                        colors = ButtonDefaults.buttonColors(
                            containerColor = colorResource( R.color.bg_button_initial_screens),
                            contentColor = colorResource( R.color.button_initial_text)
                        )

                    ) {
                        Text(stringResource(id = R.string.start_button))
                    }
                }


            }

        }

    }

    /**
     * Marks the welcome flow as seen, then starts MainCoinsActivity with the given context, which
     * from the start button is the LocalContext of this activity's composition.
     */
    fun openNextActivity(context: Context) {
        val appPreferences = AppPreferences.getInstance()
        // Written before startActivity, so the flag is already set when this activity is cleared
        // from the task.
        appPreferences.setIsWelcomeScreensShowed(true)
        val intent = Intent(context, MainCoinsActivity::class.java)
        // CLEAR_TASK only takes effect together with NEW_TASK; combined, they drop this activity
        // and everything under it, so Back from the main screen does not return to the welcome
        // screens.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)

        context.startActivity(intent)
    }

    /**
     * Both previews use the same 411 by 891dp device spec at 420dpi; they differ only in the
     * initial isChecked of the Binance entry.
     */
    @Preview(
        name = "Welcome Select Markets (With Data)",
        showBackground = true,
        showSystemUi = true,
        widthDp = 411,
        heightDp = 891,
        device = "spec:width=411dp,height=891dp,dpi=420"
    )
    /**
     * Renders the content with a fixed list of eight markets; isLoading false and error null send
     * the middle section to the list branch. PreviewExchangesViewModel is passed where an
     * ExchangesViewModel is expected, so the same content function runs without a database.
     */
    @Composable
    fun WelcomeSelectMarketsPreview_WithData() {
        // 1. Crie a lista de sua escolha diretamente aqui
        val previewExchanges = listOf(
            ExchangeMarketTable().apply { id = 1; name = "Binance"; isChecked = true },
            ExchangeMarketTable().apply { id = 2; name = "Coinbase"; isChecked = true },
            ExchangeMarketTable().apply { id = 3; name = "Kraken"; isChecked = false },
            ExchangeMarketTable().apply { id = 4; name = "KuCoin"; isChecked = false },
            ExchangeMarketTable().apply { id = 5; name = "Bitfinex"; isChecked = true },
            ExchangeMarketTable().apply { id = 6; name = "Huobi"; isChecked = false },
            ExchangeMarketTable().apply { id = 7; name = "OKX"; isChecked = false },
            ExchangeMarketTable().apply { id = 8; name = "Bybit"; isChecked = true }
        )

        // 2. Crie o ViewModel de fake com a lista que você definiu
        val previewViewModel = PreviewExchangesViewModel(
            exchangesList = previewExchanges,
            isLoadingState = false,
            errorState = null
        )

        // Light theme with dynamic color off, so the preview's colors do not depend on the system
        // theme or wallpaper of the machine rendering it.
        ComposePracticeTheme(darkTheme = false, dynamicColor = false) {
            Scaffold { innerPadding ->
                // 3. Passe o ViewModel com a lista específica para o conteúdo da tela
                WelcomeSelectMarketsContent(
                    modifier = Modifier
                        .padding(
                            start = 0.dp,
                            top = innerPadding.calculateTopPadding(),
                            end = 0.dp,
                            bottom = innerPadding.calculateBottomPadding()
                        ),
                    viewModel = previewViewModel
                )
            }
        }
    }

    @Preview(
        name = "Welcome Select Markets (Small)",
        showBackground = true,
        showSystemUi = true,
        widthDp = 411,
        heightDp = 891,
        device = "spec:width=411dp,height=891dp,dpi=420"
    )
    /**
     * Same setup as the preview above but with Binance unchecked; whether the start button shows
     * enabled depends on what PreviewExchangesViewModel exposes as selectedIds.
     */
    @Composable
    fun WelcomeSelectMarketsPreviewSmall_WithData() {
        // 1. Crie a lista de sua escolha diretamente aqui
        val previewExchanges = listOf(
            ExchangeMarketTable().apply { id = 1; name = "Binance"; isChecked = false },
            ExchangeMarketTable().apply { id = 2; name = "Coinbase"; isChecked = true },
            ExchangeMarketTable().apply { id = 3; name = "Kraken"; isChecked = false },
            ExchangeMarketTable().apply { id = 4; name = "KuCoin"; isChecked = false },
            ExchangeMarketTable().apply { id = 5; name = "Bitfinex"; isChecked = true },
            ExchangeMarketTable().apply { id = 6; name = "Huobi"; isChecked = false },
            ExchangeMarketTable().apply { id = 7; name = "OKX"; isChecked = false },
            ExchangeMarketTable().apply { id = 8; name = "Bybit"; isChecked = true }
        )

        // 2. Crie o ViewModel de fake com a lista que você definiu
        val previewViewModel = PreviewExchangesViewModel(
            exchangesList = previewExchanges,
            isLoadingState = false,
            errorState = null
        )

        ComposePracticeTheme(darkTheme = false, dynamicColor = false) {
            Scaffold { innerPadding ->
                // 3. Passe o ViewModel com a lista específica para o conteúdo da tela
                WelcomeSelectMarketsContent(
                    modifier = Modifier
                        .padding(
                            start = 0.dp,
                            top = innerPadding.calculateTopPadding(),
                            end = 0.dp,
                            bottom = innerPadding.calculateBottomPadding()
                        ),
                    viewModel = previewViewModel
                )
            }
        }
    }
}
