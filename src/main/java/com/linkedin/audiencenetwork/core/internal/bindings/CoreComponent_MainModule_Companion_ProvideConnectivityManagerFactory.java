package com.linkedin.audiencenetwork.core.internal.bindings;

import android.content.Context;
import android.net.ConnectivityManager;

import ga.c_2;
import ga.e_2;

import mb.a_2;

/**
 * Supplies ConnectivityManager from the app Context. Nothing is cached, so every get() resolves
 * the Context again and calls the module again.
 */
public final class CoreComponent_MainModule_Companion_ProvideConnectivityManagerFactory implements c_2<ConnectivityManager> {
  private final a_2<Context> appContextProvider;

  public CoreComponent_MainModule_Companion_ProvideConnectivityManagerFactory(
      a_2<Context> appContextProvider) {
    this.appContextProvider = appContextProvider;
  }

  @Override
  public ConnectivityManager get() {
    return provideConnectivityManager(appContextProvider.get());
  }

  public static CoreComponent_MainModule_Companion_ProvideConnectivityManagerFactory create(
      a_2<Context> appContextProvider) {
    return new CoreComponent_MainModule_Companion_ProvideConnectivityManagerFactory(appContextProvider);
  }

  /**
   * Static form for callers that already hold a Context and need no provider.
   */
  public static ConnectivityManager provideConnectivityManager(Context appContext) {
    return e_2.c(CoreComponent.MainModule.Companion_2.provideConnectivityManager(appContext));
  }
}
