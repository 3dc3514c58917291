/*
 * Hands the paging library a factory whose create returns the single CollectionDataSource it was
 * built with.
 */
package com.norrivan.presentation.core

import androidx.paging.DataSource

import com.norrivan.domain.interactor.HasTotalCount

class CollectionDataSourceFactory<T : Any, E : HasTotalCount>(
    private val collectionDataSource: CollectionDataSource<T, E>
) : DataSource.Factory<Int, T>() {
    override fun create(): DataSource<Int, T> {
        return collectionDataSource
    }
}
