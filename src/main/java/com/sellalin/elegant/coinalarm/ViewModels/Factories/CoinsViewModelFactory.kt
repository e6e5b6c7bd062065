/*
 * Lets ViewModelProvider build a CoinsViewModel that reads through the DatabaseController given to
 * this factory.
 */
package com.sellalin.elegant.coinalarm.ViewModels.Factories

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import com.sellalin.elegant.coinalarm.ExchangeMarketsSQLite.DatabaseController
import com.sellalin.elegant.coinalarm.ViewModels.CoinsViewModel

class CoinsViewModelFactory(private val databaseController: DatabaseController) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // modelClass is never checked: any requested class gets a CoinsViewModel back, so request
        // only that type.
        return CoinsViewModel(databaseController) as T
    }
}
