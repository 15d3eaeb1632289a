package com.linkedin.audiencenetwork.core.internal.bindings;

import android.content.Context;

import com.linkedin.audiencenetwork.core.logging.LogcatLoggingLevel;
import com.linkedin.audiencenetwork.core.logging.Logger;

import ga.c_2;
import ga.e_2;

import mb.a_2;

import rb.g_2;

/**
 * Builds the Logger from the context, the logging level, a tag prefix and the coroutine context.
 */
public final class CoreComponent_MainModule_Companion_ProvideCoreLogcatLoggerFactory implements c_2<Logger> {
  private final a_2<Context> appContextProvider;

  private final a_2<LogcatLoggingLevel> logcatLoggingLevelProvider;

  private final a_2<String> prefixTagProvider;

  private final a_2<g_2> ioCoroutineContextProvider;

  public CoreComponent_MainModule_Companion_ProvideCoreLogcatLoggerFactory(
      a_2<Context> appContextProvider, a_2<LogcatLoggingLevel> logcatLoggingLevelProvider,
      a_2<String> prefixTagProvider, a_2<g_2> ioCoroutineContextProvider) {
    this.appContextProvider = appContextProvider;
    this.logcatLoggingLevelProvider = logcatLoggingLevelProvider;
    this.prefixTagProvider = prefixTagProvider;
    this.ioCoroutineContextProvider = ioCoroutineContextProvider;
  }

  @Override
  public Logger get() {
    // All four providers are resolved on every get(). Nothing is cached, so each call reaches the
    // module again.
    return provideCoreLogcatLogger(appContextProvider.get(), logcatLoggingLevelProvider.get(), prefixTagProvider.get(), ioCoroutineContextProvider.get());
  }

  /**
   * Returns a new factory on each call, wrapping whichever providers are passed in.
   */
  public static CoreComponent_MainModule_Companion_ProvideCoreLogcatLoggerFactory create(
      a_2<Context> appContextProvider, a_2<LogcatLoggingLevel> logcatLoggingLevelProvider,
      a_2<String> prefixTagProvider, a_2<g_2> ioCoroutineContextProvider) {
    return new CoreComponent_MainModule_Companion_ProvideCoreLogcatLoggerFactory(appContextProvider, logcatLoggingLevelProvider, prefixTagProvider, ioCoroutineContextProvider);
  }

  public static Logger provideCoreLogcatLogger(Context appContext,
      LogcatLoggingLevel logcatLoggingLevel, String prefixTag, g_2 ioCoroutineContext) {
    return e_2.c(CoreComponent.MainModule.Companion_2.provideCoreLogcatLogger(appContext, logcatLoggingLevel, prefixTag, ioCoroutineContext));
  }
}
