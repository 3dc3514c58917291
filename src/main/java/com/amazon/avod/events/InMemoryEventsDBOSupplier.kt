package com.amazon.avod.events

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import com.amazon.avod.db.ADatabaseInstance
import com.amazon.avod.db.DBOpenHelperSupplier
import com.amazon.avod.events.db.InMemoryEventsDatabase
import com.amazon.avod.events.db.upgrade.DBEventUpgradeManager
import com.amazon.avod.upgrade.UpgradeManager
import com.google.common.base.Suppliers

/**
 * Supplies an [DBOpenHelperSupplier] instance for creating an in-memory instance of our SQLite database in a specific context.
 *
 */
class InMemoryEventsDBOSupplier(context: Context) {
    /**
     * The memoized suppliers create the upgrade manager and fetch the database singleton on first
     * use, at most once, not at construction.
     */
    private val inMemoryDBSupplier = DBOpenHelperSupplier(
        context,
        Suppliers.memoize<UpgradeManager<SQLiteDatabase>> {DBEventUpgradeManager()},
        Suppliers.memoize<ADatabaseInstance> { InMemoryEventsDatabase.getInstance() }
    )

    /**
     * Returns the same helper supplier on every call.
     */
    fun inMemoryDBSupplier(): DBOpenHelperSupplier = inMemoryDBSupplier
}
