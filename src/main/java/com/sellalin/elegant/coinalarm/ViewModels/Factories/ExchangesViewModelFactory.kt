/*
 * Lets ViewModelProvider build an ExchangesViewModel that reads through the DatabaseController
 * given to this factory.
 */
package com.sellalin.elegant.coinalarm.ViewModels.Factories

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import com.sellalin.elegant.coinalarm.ExchangeMarketsSQLite.DatabaseController
import com.sellalin.elegant.coinalarm.ViewModels.ExchangesViewModel

class ExchangesViewModelFactory(private val databaseController: DatabaseController) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // modelClass is never checked: any requested class gets an ExchangesViewModel back, so
        // request only that type.
        return ExchangesViewModel(databaseController) as T
    }
}
