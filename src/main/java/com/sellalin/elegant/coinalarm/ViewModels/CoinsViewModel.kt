/*
 * Keeps the alarm editor's selection state in StateFlows that the UI collects: the exchange list,
 * the coins of the chosen exchange, the chosen exchange and coin, the search text, a loading flag,
 * the last error, and the chosen coin's percent changes. Data comes from DatabaseController,
 * except the percent changes, which are requested from the backend REST service. Choosing an
 * exchange clears the coin and its percents before its coins load, and choosing a coin clears the
 * old percents before new ones are requested. Errors are stored in error rather than thrown.
 */
package com.sellalin.elegant.coinalarm.ViewModels

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.sellalin.elegant.coinalarm.Application
import com.sellalin.elegant.coinalarm.ExchangeMarketsSQLite.DatabaseController
import com.sellalin.elegant.coinalarm.ExchangeMarketsSQLite.Models.CoinTable
import com.sellalin.elegant.coinalarm.ExchangeMarketsSQLite.Models.ExchangeMarketTable
import com.sellalin.elegant.coinalarm.api.models.exchanges.CoinPercentsDto

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

import retrofit2.awaitResponse

/**
 * What the alarm editor shows and picks: the exchanges, the selected exchange's coins, the search
 * text, the selected exchange and coin, and the selected coin's 1h/24h/7d changes.
 */
class CoinsViewModel(private val databaseController: DatabaseController) : ViewModel() {
    private val _exchanges = MutableStateFlow<List<ExchangeMarketTable>>(emptyList())
    val exchanges: StateFlow<List<ExchangeMarketTable>> = _exchanges.asStateFlow()

    private val _coins = MutableStateFlow<List<CoinTable>>(emptyList())
    val coins: StateFlow<List<CoinTable>> = _coins.asStateFlow()

    private val _selectedExchange = MutableStateFlow<ExchangeMarketTable?>(null)
    val selectedExchange: StateFlow<ExchangeMarketTable?> = _selectedExchange.asStateFlow()

    private val _selectedCoin = MutableStateFlow<CoinTable?>(null)
    val selectedCoin: StateFlow<CoinTable?> = _selectedCoin.asStateFlow()

    private val _searchQuery = MutableStateFlow("")
    val searchQuery: StateFlow<String> = _searchQuery.asStateFlow()

    private val _isLoading = MutableStateFlow(false)
    val isLoading: StateFlow<Boolean> = _isLoading.asStateFlow()

    private val _error = MutableStateFlow<String?>(null)
    val error: StateFlow<String?> = _error.asStateFlow()

    private val _coinPercents = MutableStateFlow<CoinPercentsDto?>(null)
    val coinPercents: StateFlow<CoinPercentsDto?> = _coinPercents.asStateFlow()

    /**
     * viewModelScope runs on the main thread, so this read of the exchange list through
     * databaseController happens there.
     */
    init {
        viewModelScope.launch {
            _isLoading.value = true
            try {
                _exchanges.value = databaseController.exchangeMarkets
            } catch (e: Exception) {
                _error.value = e.message
            } finally {
                _isLoading.value = false
            }
        }
    }

    /**
     * Selects the exchange, coin and pair the editor was opened with (an alarm to edit, or a coin
     * from its detail screen). Unknown names leave the selection as it is.
     */
    fun preselect(exchangeName: String?, coinSymbol: String?, pairSymbol: String?) {
        // Without an exchange name nothing is selected; an exchange found without a matching coin
        // leaves only the exchange selected.
        if (exchangeName == null) return
        viewModelScope.launch {
            val exchange = databaseController.getMarketDetails(exchangeName) ?: return@launch
            selectExchange(exchange, coinSymbol, pairSymbol)
        }
    }

    fun selectExchange(exchange: ExchangeMarketTable, coinSymbol: String? = null, pairSymbol: String? = null) {
        // The exchange is set and the old coin and percents are cleared at once, before the
        // launch, so the UI never pairs the new exchange with a coin from the previous one.
        _selectedExchange.value = exchange
        _selectedCoin.value = null
        _coinPercents.value = null
        viewModelScope.launch {
            _isLoading.value = true
            try {
                val coins = databaseController.getMarketCoins(exchange.name)
                _coins.value = coins
                // A coin is chosen only when both symbol and pair match, e.g. BTC with USDT picks
                // BTC/USDT and not BTC/BTC; with no match no coin is selected.
                coins.firstOrNull { it.symbol == coinSymbol && it.pairSymbol == pairSymbol }?.let { selectCoin(it) }
            } catch (e: Exception) {
                _error.value = e.message
            } finally {
                _isLoading.value = false
            }
        }
    }

    fun selectCoin(coin: CoinTable) {
        _selectedCoin.value = coin
        _coinPercents.value = null
        // Without a selected exchange the coin is still set, but no percents are requested.
        val exchangeName = _selectedExchange.value?.name ?: return
        viewModelScope.launch {
            try {
                val response = Application.getRestService()
                    .getCoinPercents(exchangeName, coin.symbol, coin.pairSymbol).awaitResponse()
                // Only the answer for the coin still selected is shown.
                if (_selectedCoin.value === coin) {
                    // A body without a result sets the percents to null, which the price row shows
                    // as "-".
                    _coinPercents.value = response.body()?.result
                }
            } catch (e: Exception) {
                _error.value = e.message
            }
        }
    }

    /**
     * Only the text is stored; coins is not filtered here.
     */
    fun onSearchQueryChanged(query: String) {
        _searchQuery.value = query
    }
}
