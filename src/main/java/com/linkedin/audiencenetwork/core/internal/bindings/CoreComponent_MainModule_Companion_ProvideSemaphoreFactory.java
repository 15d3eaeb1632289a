package com.linkedin.audiencenetwork.core.internal.bindings;

import cf.d_2;

import ga.c_2;
import ga.e_2;

/**
 * Has no state and is shared through InstanceHolder. Each get() calls the module again, so this
 * class does not decide whether callers share one d_2.
 */
public final class CoreComponent_MainModule_Companion_ProvideSemaphoreFactory implements c_2<d_2> {
  @Override
  public d_2 get() {
    return provideSemaphore();
  }

  public static CoreComponent_MainModule_Companion_ProvideSemaphoreFactory create() {
    return InstanceHolder.getInstance();
  }

  public static d_2 provideSemaphore() {
    return e_2.c(CoreComponent.MainModule.Companion_2.provideSemaphore());
  }

  private static final class InstanceHolder {
    private static final CoreComponent_MainModule_Companion_ProvideSemaphoreFactory INSTANCE = new CoreComponent_MainModule_Companion_ProvideSemaphoreFactory();

    static CoreComponent_MainModule_Companion_ProvideSemaphoreFactory getInstance() {
      return INSTANCE;
    }
  }
}
