/*
 * Declares the history view model as a plain my-list view model.
 */
package com.norrivan.presentation.myList.history

import com.norrivan.presentation.myList.MyListContract

interface HistoryContract {
    interface ViewModel : MyListContract.ListViewModel
}
