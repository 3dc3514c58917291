/*
 * Supplies the SqlLiteSonarReporterDAO through the held module's provideSqlLiteSonarReportsDAO.
 * The instance get and the static method share one path, so the null check applies whichever is
 * used.
 */
package com.amazon.avod.sonarclientsdk.platform;

import com.amazon.avod.sonarclientsdk.database.SqlLiteSonarReporterDAO;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Dagger factory for SqlLiteSonarReporterDAO: asks the module's provideSqlLiteSonarReportsDAO.
 */
public final class SonarModule_Dagger_ProvideSqlLiteSonarReportsDAOFactory implements Factory<SqlLiteSonarReporterDAO> {
  private final SonarModule_Dagger module;

  public SonarModule_Dagger_ProvideSqlLiteSonarReportsDAOFactory(SonarModule_Dagger module) {
    this.module = module;
  }

  @Override
  public SqlLiteSonarReporterDAO get() {
    return provideSqlLiteSonarReportsDAO(module);
  }

  public static SonarModule_Dagger_ProvideSqlLiteSonarReportsDAOFactory create(SonarModule_Dagger module) {
    return new SonarModule_Dagger_ProvideSqlLiteSonarReportsDAOFactory(module);
  }

  public static SqlLiteSonarReporterDAO provideSqlLiteSonarReportsDAO(SonarModule_Dagger module) {
    // No instance is kept here, so repeated calls each go back to the module; a null result throws
    // NullPointerException.
    return Preconditions.checkNotNullFromProvides(module.provideSqlLiteSonarReportsDAO());
  }
}
