package com.linkedin.audiencenetwork.core.internal.bindings;

import android.content.Context;

import ga.c_2;
import ga.e_2;

import mb.a_2;

/**
 * Derives the application id String from the app Context. The Context is fetched from its provider
 * on every get(), and nothing is cached here.
 */
public final class CoreComponent_MainModule_Companion_ProvideClientApplicationIdFactory implements c_2<String> {
  private final a_2<Context> appContextProvider;

  public CoreComponent_MainModule_Companion_ProvideClientApplicationIdFactory(
      a_2<Context> appContextProvider) {
    this.appContextProvider = appContextProvider;
  }

  @Override
  public String get() {
    return provideClientApplicationId(appContextProvider.get());
  }

  /**
   * Returns a new factory on every call, unlike the factories without arguments, which share one
   * instance.
   */
  public static CoreComponent_MainModule_Companion_ProvideClientApplicationIdFactory create(
      a_2<Context> appContextProvider) {
    return new CoreComponent_MainModule_Companion_ProvideClientApplicationIdFactory(appContextProvider);
  }

  public static String provideClientApplicationId(Context appContext) {
    return e_2.c(CoreComponent.MainModule.Companion_2.provideClientApplicationId(appContext));
  }
}
