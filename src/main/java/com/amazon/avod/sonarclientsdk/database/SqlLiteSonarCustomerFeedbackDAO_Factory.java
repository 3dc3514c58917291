/*
 * Supplies SqlLiteSonarCustomerFeedbackDAO instances for dependency injection. get() takes a
 * ReadWriteLock from the held Provider and passes it to newInstance, which calls the DAO
 * constructor.
 */
package com.amazon.avod.sonarclientsdk.database;

import dagger.internal.Factory;

import java.util.concurrent.locks.ReadWriteLock;

import javax.inject.Provider;

public final class SqlLiteSonarCustomerFeedbackDAO_Factory
    implements Factory<SqlLiteSonarCustomerFeedbackDAO> {
  private final Provider<ReadWriteLock> dbLockProvider;

  public SqlLiteSonarCustomerFeedbackDAO_Factory(Provider<ReadWriteLock> dbLockProvider) {
    this.dbLockProvider = dbLockProvider;
  }

  @Override
  public SqlLiteSonarCustomerFeedbackDAO get() {
    // The Provider is asked for a lock on every call, so whether DAOs share one lock depends on
    // how that Provider is bound.
    return newInstance(dbLockProvider.get());
  }

  public static SqlLiteSonarCustomerFeedbackDAO_Factory create(Provider<ReadWriteLock> dbLockProvider) {
    return new SqlLiteSonarCustomerFeedbackDAO_Factory(dbLockProvider);
  }

  public static SqlLiteSonarCustomerFeedbackDAO newInstance(ReadWriteLock dbLock) {
    return new SqlLiteSonarCustomerFeedbackDAO(dbLock);
  }
}
