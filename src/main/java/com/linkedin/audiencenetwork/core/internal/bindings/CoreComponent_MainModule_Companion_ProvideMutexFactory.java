package com.linkedin.audiencenetwork.core.internal.bindings;

import cf.a_2;

import ga.c_2;
import ga.e_2;

/**
 * Here a_2 is cf.a_2 from the import, not the provider type used by the other factories.
 */
public final class CoreComponent_MainModule_Companion_ProvideMutexFactory implements c_2<a_2> {
  @Override
  public a_2 get() {
    return provideMutex();
  }

  public static CoreComponent_MainModule_Companion_ProvideMutexFactory create() {
    return InstanceHolder.getInstance();
  }

  /**
   * Each call reaches the module again, so this class does not decide whether callers share one
   * object.
   */
  public static a_2 provideMutex() {
    return e_2.c(CoreComponent.MainModule.Companion_2.provideMutex());
  }

  private static final class InstanceHolder {
    private static final CoreComponent_MainModule_Companion_ProvideMutexFactory INSTANCE = new CoreComponent_MainModule_Companion_ProvideMutexFactory();

    static CoreComponent_MainModule_Companion_ProvideMutexFactory getInstance() {
      return INSTANCE;
    }
  }
}
