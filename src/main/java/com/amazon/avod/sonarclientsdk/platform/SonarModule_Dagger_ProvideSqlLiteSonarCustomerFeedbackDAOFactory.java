/*
 * Supplies the SqlLiteSonarCustomerFeedbackDAO by calling provideSqlLiteSonarCustomerFeedbackDAO
 * on the held module. get delegates to the static method of the same name, so both paths share one
 * null check.
 */
package com.amazon.avod.sonarclientsdk.platform;

import com.amazon.avod.sonarclientsdk.database.SqlLiteSonarCustomerFeedbackDAO;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Dagger factory for SqlLiteSonarCustomerFeedbackDAO: asks the module's provideSqlLiteSonarCustomerFeedbackDAO.
 */
public final class SonarModule_Dagger_ProvideSqlLiteSonarCustomerFeedbackDAOFactory implements Factory<SqlLiteSonarCustomerFeedbackDAO> {
  private final SonarModule_Dagger module;

  public SonarModule_Dagger_ProvideSqlLiteSonarCustomerFeedbackDAOFactory(SonarModule_Dagger module) {
    this.module = module;
  }

  @Override
  public SqlLiteSonarCustomerFeedbackDAO get() {
    return provideSqlLiteSonarCustomerFeedbackDAO(module);
  }

  public static SonarModule_Dagger_ProvideSqlLiteSonarCustomerFeedbackDAOFactory create(SonarModule_Dagger module) {
    return new SonarModule_Dagger_ProvideSqlLiteSonarCustomerFeedbackDAOFactory(module);
  }

  public static SqlLiteSonarCustomerFeedbackDAO provideSqlLiteSonarCustomerFeedbackDAO(SonarModule_Dagger module) {
    // Each call asks the module again; a null from the module becomes a NullPointerException
    // instead of reaching the caller.
    return Preconditions.checkNotNullFromProvides(module.provideSqlLiteSonarCustomerFeedbackDAO());
  }
}
