package com.linkedin.audiencenetwork.core.internal.bindings;

import android.content.Context;

import com.linkedin.audiencenetwork.core.exceptionhandler.LiUncaughtExceptionHandler;
import com.linkedin.audiencenetwork.core.logging.Logger;
import com.linkedin.audiencenetwork.core.persistence.KeyValueStore;

import d9.e_2;

import ga.c_2;

import mb.a_2;

import rb.g_2;

/**
 * Assembles the KeyValueStore from six dependencies, all resolved on each get() before the module
 * is called.
 */
public final class CoreComponent_MainModule_Companion_ProvideCoreKeyValueStoreImplFactory implements c_2<KeyValueStore> {
  private final a_2<Context> appContextProvider;

  private final a_2<Logger> loggerProvider;

  private final a_2<g_2> ioCoroutineContextProvider;

  private final a_2<LiUncaughtExceptionHandler> liUncaughtExceptionHandlerProvider;

  /**
   * Written as cf.a_2 because the plain name a_2 in this file already means mb.a_2, the provider
   * type.
   */
  private final a_2<cf.a_2> mutexProvider;

  /**
   * The plain e_2 in this file is d9.e_2 from the import, not ga.e_2.
   */
  private final a_2<e_2> gsonProvider;

  public CoreComponent_MainModule_Companion_ProvideCoreKeyValueStoreImplFactory(
      a_2<Context> appContextProvider, a_2<Logger> loggerProvider,
      a_2<g_2> ioCoroutineContextProvider,
      a_2<LiUncaughtExceptionHandler> liUncaughtExceptionHandlerProvider, a_2<cf.a_2> mutexProvider,
      a_2<e_2> gsonProvider) {
    this.appContextProvider = appContextProvider;
    this.loggerProvider = loggerProvider;
    this.ioCoroutineContextProvider = ioCoroutineContextProvider;
    this.liUncaughtExceptionHandlerProvider = liUncaughtExceptionHandlerProvider;
    this.mutexProvider = mutexProvider;
    this.gsonProvider = gsonProvider;
  }

  @Override
  public KeyValueStore get() {
    // Argument order must match provideCoreKeyValueStoreImpl exactly. The providers are called
    // from left to right.
    return provideCoreKeyValueStoreImpl(appContextProvider.get(), loggerProvider.get(), ioCoroutineContextProvider.get(), liUncaughtExceptionHandlerProvider.get(), mutexProvider.get(), gsonProvider.get());
  }

  public static CoreComponent_MainModule_Companion_ProvideCoreKeyValueStoreImplFactory create(
      a_2<Context> appContextProvider, a_2<Logger> loggerProvider,
      a_2<g_2> ioCoroutineContextProvider,
      a_2<LiUncaughtExceptionHandler> liUncaughtExceptionHandlerProvider, a_2<cf.a_2> mutexProvider,
      a_2<e_2> gsonProvider) {
    return new CoreComponent_MainModule_Companion_ProvideCoreKeyValueStoreImplFactory(appContextProvider, loggerProvider, ioCoroutineContextProvider, liUncaughtExceptionHandlerProvider, mutexProvider, gsonProvider);
  }

  public static KeyValueStore provideCoreKeyValueStoreImpl(Context appContext, Logger logger,
      g_2 ioCoroutineContext, LiUncaughtExceptionHandler liUncaughtExceptionHandler,
      cf.a_2 mutex, e_2 gson) {
    // Written as ga.e_2 because the import makes plain e_2 refer to d9.e_2.
    return ga.e_2.c(CoreComponent.MainModule.Companion_2.provideCoreKeyValueStoreImpl(appContext, logger, ioCoroutineContext, liUncaughtExceptionHandler, mutex, gson));
  }
}
