package com.sellalin.elegant.coinalarm.ViewModels

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

import com.sellalin.elegant.coinalarm.ExchangeMarketsSQLite.Models.ExchangeMarketTable

// Наследуемся от оригинального, но подменяем все данные
class PreviewExchangesViewModel(
    exchangesList: List<ExchangeMarketTable> = emptyList(),
    isLoadingState: Boolean = false,
    errorState: String? = null
) : ExchangesViewModel(databaseController = FakeDatabaseController()) { // Передаем "пустышку" controller

    /**
     * State comes straight from the constructor arguments, so a preview can show any list, loading
     * or error case.
     */
    override val exchanges = mutableStateOf(exchangesList)
    override val isLoading = mutableStateOf(isLoadingState)
    override val error = mutableStateOf(errorState)
    /**
     * A separate empty set replaces the exposed selection, so ids loaded into the base class's
     * private set never show here.
     */
    override val selectedIds: MutableState<Set<Int>> = mutableStateOf(emptySet())

    // The base init calls this before the fields above exist; the preview keeps its constructor
    // state instead of loading.
    override fun loadData() {
    }

    // Переопределяем переключение выбора: на превью оно ничего не меняет
    override fun toggleSelection(exchangeId: Int) {
        // Ничего не делаем
    }
}
