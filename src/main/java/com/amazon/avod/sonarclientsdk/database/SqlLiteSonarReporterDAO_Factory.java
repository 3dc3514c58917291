/*
 * Supplies SqlLiteSonarReporterDAO instances. get() pulls a ReadWriteLock from the held Provider
 * and hands it to newInstance, which runs the DAO constructor; create and the public constructor
 * both only wrap the Provider.
 */
package com.amazon.avod.sonarclientsdk.database;

import dagger.internal.Factory;

import java.util.concurrent.locks.ReadWriteLock;

import javax.inject.Provider;

public final class SqlLiteSonarReporterDAO_Factory
    implements Factory<SqlLiteSonarReporterDAO> {
  private final Provider<ReadWriteLock> dbLockProvider;

  public SqlLiteSonarReporterDAO_Factory(Provider<ReadWriteLock> dbLockProvider) {
    this.dbLockProvider = dbLockProvider;
  }

  @Override
  public SqlLiteSonarReporterDAO get() {
    return newInstance(dbLockProvider.get());
  }

  public static SqlLiteSonarReporterDAO_Factory create(Provider<ReadWriteLock> dbLockProvider) {
    return new SqlLiteSonarReporterDAO_Factory(dbLockProvider);
  }

  /**
   * Builds a DAO from a lock already in hand, without going through the Provider.
   */
  public static SqlLiteSonarReporterDAO newInstance(ReadWriteLock dbLock) {
    return new SqlLiteSonarReporterDAO(dbLock);
  }
}
