package com.linkedin.audiencenetwork.core.internal.bindings;

import kotlinx.coroutines.sync.Semaphore;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Has no state and is shared through InstanceHolder. Each get() calls the module again, so this
 * class does not decide whether callers share one Semaphore.
 */
public final class CoreComponent_MainModule_Companion_ProvideSemaphoreFactory implements Factory<Semaphore> {
  @Override
  public Semaphore get() {
    return provideSemaphore();
  }

  public static CoreComponent_MainModule_Companion_ProvideSemaphoreFactory create() {
    return InstanceHolder.getInstance();
  }

  public static Semaphore provideSemaphore() {
    return Preconditions.checkNotNullFromProvides(CoreComponent.MainModule.Companion.provideSemaphore());
  }

  private static final class InstanceHolder {
    private static final CoreComponent_MainModule_Companion_ProvideSemaphoreFactory INSTANCE = new CoreComponent_MainModule_Companion_ProvideSemaphoreFactory();

    static CoreComponent_MainModule_Companion_ProvideSemaphoreFactory getInstance() {
      return INSTANCE;
    }
  }
}
