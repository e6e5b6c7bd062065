package com.sellalin.elegant.coinalarm.ViewModels

import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.sellalin.elegant.coinalarm.ExchangeMarketsSQLite.DatabaseController
import com.sellalin.elegant.coinalarm.ExchangeMarketsSQLite.Models.ExchangeMarketTable

import kotlinx.coroutines.launch

open class ExchangesViewModel(
    private val databaseController: DatabaseController
) : ViewModel() {

    open val exchanges = mutableStateOf<List<ExchangeMarketTable>>(emptyList())
    open val isLoading = mutableStateOf(false)
    open val error = mutableStateOf<String?>(null)

    // 1. Переменная хранится в ViewModel
    private val _selectedIds = mutableStateOf<Set<Int>>(emptySet())

    // 2. Геттер для чтения (доступен и для мока)
    open val selectedIds: State<Set<Int>> = _selectedIds

    /**
     * Assigns a new set instead of mutating the old one, so the state sees a changed value and
     * recomposes. Toggling the same id twice restores the original selection.
     */
    open fun toggleSelection(exchangeId: Int) {
        val currentSet = _selectedIds.value
        val contains = currentSet.contains(exchangeId)

        // Если ID уже выбран — удаляем его, если нет — добавляем
        _selectedIds.value = if (contains) {
            currentSet.minus(exchangeId)
        } else {
            currentSet.plus(exchangeId)
        }
    }

    init {
        loadData()
    }

    // Заполняем список бирж
    // Список отмеченных (selectedIds) берём из того же результата запроса
    open fun loadData() {
        viewModelScope.launch {
            isLoading.value = true
            error.value = null

            try {
                // 1. Загружаем "базовый" список для отображения
                val ex = databaseController.getExchangeMarkets()
                // A null result throws here and is reported through error like any other load
                // failure. Exchanges and the selection then keep their previous values.
                exchanges.value = ex!!

                // 2. Из того же списка вытаскиваем галочки
                // Переводим объекты в Set с ID только тех бирж, где isChecked == true
                _selectedIds.value = ex
                    .filter { it.isChecked } // Оставляем только активные в БД
                    .map { it.id }           // Достаем их ID
                    .toSet()                 // Превращаем в Set

            } catch (e: Exception) {
                error.value = "Ошибка загрузки ${e.message}"
            } finally {
                // Cleared in finally so the indicator stops after both success and failure.
                isLoading.value = false
            }
        }
    }

    fun saveSelectedExchanges() {

        viewModelScope.launch {
            try {
                // Ids in selectedIds with no matching exchange are dropped. If two exchanges share
                // a name, the later one's flag wins.
                val checkData = exchanges.value.associate { exchange ->
                    // Ключ: Имя биржи, Значение: true, если её ID есть в списке selectedIds
                    exchange.name to selectedIds.value.contains(exchange.id)
                }
                // associate builds a LinkedHashMap, which is a HashMap subclass on the JVM, so
                // this cast holds. A save failure only sets error and leaves isLoading untouched.
                databaseController.saveExchangesCheckList(checkData as HashMap<String, Boolean>)

            } catch (e: Exception) {
                error.value = "Ошибка сохранения: ${e.message}"
            }
        }
    }


}
