package com.linkedin.audiencenetwork.core.internal.bindings;

import ga.c_2;
import ga.e_2;

/**
 * Has no state, so create() hands out one shared factory.
 */
public final class CoreComponent_MainModule_Companion_ProvideLanSdkVersionFactory implements c_2<String> {
  @Override
  public String get() {
    return provideLanSdkVersion();
  }

  public static CoreComponent_MainModule_Companion_ProvideLanSdkVersionFactory create() {
    return InstanceHolder.getInstance();
  }

  public static String provideLanSdkVersion() {
    return e_2.c(CoreComponent.MainModule.Companion_2.provideLanSdkVersion());
  }

  /**
   * INSTANCE is created on the first create() call, and class initialization makes that safe
   * across threads.
   */
  private static final class InstanceHolder {
    private static final CoreComponent_MainModule_Companion_ProvideLanSdkVersionFactory INSTANCE = new CoreComponent_MainModule_Companion_ProvideLanSdkVersionFactory();

    static CoreComponent_MainModule_Companion_ProvideLanSdkVersionFactory getInstance() {
      return INSTANCE;
    }
  }
}
