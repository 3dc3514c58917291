/*
 * Room access to the welcome_page_item table, with every query limited to rows whose
 * myListCollectionType equals filter.
 */
package com.norrivan.presentation.core

import androidx.paging.DataSource
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

import com.norrivan.presentationcommon.entities.MyListCollectionItemEntity

@Dao
interface MyListCollectionItemDao {

    /**
     * Returns a paged factory of the rows in ascending id order.
     */
    @Query("SELECT * FROM welcome_page_item WHERE myListCollectionType = :filter ORDER BY id")
    fun all(filter: String): DataSource.Factory<Int, MyListCollectionItemEntity>

    /**
     * Rows that clash with existing ones are overwritten rather than making the insert fail.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(posts: List<MyListCollectionItemEntity>)

    /**
     * Deletes only the row with that id inside the filtered collection.
     */
    @Query("DELETE FROM welcome_page_item WHERE id = :deleteId AND myListCollectionType = :filter")
    fun deleteByDeleteId(deleteId: String, filter: String)

    @Query("DELETE FROM welcome_page_item WHERE myListCollectionType = :filter")
    fun deleteAll(filter: String)

    @Query("SELECT COUNT(*) FROM welcome_page_item WHERE myListCollectionType = :filter")
    fun count(filter: String): Int
}
