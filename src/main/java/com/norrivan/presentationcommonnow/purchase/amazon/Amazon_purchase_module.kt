/*
 * Registers the Amazon in-app purchase dependencies with Koin: a new view model per request, plus
 * one shared purchasing listener, purchase service and Room database.
 */
package com.norrivan.presentationcommonnow.purchase.amazon

import androidx.room.Room
import com.amazon.device.iap.PurchasingListener
import com.norrivan.presentationcommonnow.purchase.PurchaseContract
import com.norrivan.presentationcommonnow.purchase.amazon.db.AmazonPurchaseDB
import org.koin.android.ext.koin.androidContext
import org.koin.dsl.binds
import org.koin.dsl.module

val amazonPurchaseModule = module {
  //view model
  factory<AmazonPurchaseContract.AmazonViewModel> {
    // Koin fills each get() by the constructor's parameter types, so every type needs a definition
    // in a loaded module or injection throws.
    AmazonPurchaseViewModel(
      get(),
      get(),
      get(),
      get(),
      get(),
      get(),
      get()
    )
  }

  //Purchasing listener
  single { AmazonPurchasingListener(get(), get()) } binds arrayOf(
    PurchaseContract.PurchaseListener::class,
    PurchasingListener::class
  )

  //Purchase service
  single<PurchaseContract.PurchaseService> { AmazonPurchaseService(get()) }

  //Db
  single {
    // Destructive fallback drops and recreates the tables when the schema version changes without
    // a migration, which loses stored purchase rows.
    Room.databaseBuilder(
      androidContext(),
      AmazonPurchaseDB::class.java, "amazon_purchase.db"
    )
      .fallbackToDestructiveMigration()
      .build()
  }
}
