package com.linkedin.audiencenetwork.core.internal.bindings;

import android.content.Context;
import android.os.PowerManager;

import ga.c_2;
import ga.e_2;

import mb.a_2;

/**
 * Supplies PowerManager from the app Context, which is resolved on each get().
 */
public final class CoreComponent_MainModule_Companion_ProvidePowerManagerFactory implements c_2<PowerManager> {
  private final a_2<Context> appContextProvider;

  public CoreComponent_MainModule_Companion_ProvidePowerManagerFactory(
      a_2<Context> appContextProvider) {
    this.appContextProvider = appContextProvider;
  }

  @Override
  public PowerManager get() {
    return providePowerManager(appContextProvider.get());
  }

  /**
   * Returns one new factory per call. Only the factories without arguments use a shared holder.
   */
  public static CoreComponent_MainModule_Companion_ProvidePowerManagerFactory create(
      a_2<Context> appContextProvider) {
    return new CoreComponent_MainModule_Companion_ProvidePowerManagerFactory(appContextProvider);
  }

  public static PowerManager providePowerManager(Context appContext) {
    return e_2.c(CoreComponent.MainModule.Companion_2.providePowerManager(appContext));
  }
}
