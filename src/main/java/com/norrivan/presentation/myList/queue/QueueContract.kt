/*
 * Declares the queue screen's view model type as a plain list view model.
 */
package com.norrivan.presentation.myList.queue

import com.norrivan.presentation.myList.MyListContract

interface QueueContract {
    interface ViewModel: MyListContract.ListViewModel
}
