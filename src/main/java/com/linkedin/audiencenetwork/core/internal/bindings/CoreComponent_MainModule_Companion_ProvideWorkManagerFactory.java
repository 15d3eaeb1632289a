package com.linkedin.audiencenetwork.core.internal.bindings;

import android.content.Context;

import androidx.work.g0_2;

import com.linkedin.audiencenetwork.core.logging.LogcatLoggingLevel;
import com.linkedin.audiencenetwork.core.logging.Logger;

import ga.c_2;

import mb.a_2;

/**
 * Builds g0_2 from the app Context, a Logger and the logcat level. All three are resolved on every
 * get(), and nothing is cached.
 */
public final class CoreComponent_MainModule_Companion_ProvideWorkManagerFactory implements c_2<g0_2> {
  private final a_2<Context> appContextProvider;

  private final a_2<Logger> loggerProvider;

  private final a_2<LogcatLoggingLevel> logcatLoggingLevelProvider;

  public CoreComponent_MainModule_Companion_ProvideWorkManagerFactory(
      a_2<Context> appContextProvider, a_2<Logger> loggerProvider,
      a_2<LogcatLoggingLevel> logcatLoggingLevelProvider) {
    this.appContextProvider = appContextProvider;
    this.loggerProvider = loggerProvider;
    this.logcatLoggingLevelProvider = logcatLoggingLevelProvider;
  }

  @Override
  public g0_2 get() {
    return provideWorkManager(appContextProvider.get(), loggerProvider.get(), logcatLoggingLevelProvider.get());
  }

  public static CoreComponent_MainModule_Companion_ProvideWorkManagerFactory create(
      a_2<Context> appContextProvider, a_2<Logger> loggerProvider,
      a_2<LogcatLoggingLevel> logcatLoggingLevelProvider) {
    return new CoreComponent_MainModule_Companion_ProvideWorkManagerFactory(appContextProvider, loggerProvider, logcatLoggingLevelProvider);
  }

  public static g0_2 provideWorkManager(Context appContext, Logger logger,
      LogcatLoggingLevel logcatLoggingLevel) {
    // Unlike the other factories here, this one returns the module result directly, without
    // passing it through e_2.c.
    return CoreComponent.MainModule.Companion_2.provideWorkManager(appContext, logger, logcatLoggingLevel);
  }
}
