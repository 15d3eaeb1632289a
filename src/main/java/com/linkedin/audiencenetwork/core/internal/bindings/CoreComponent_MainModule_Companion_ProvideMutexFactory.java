/*
 * Supplies a coroutine Mutex from CoreComponent.MainModule.Companion.provideMutex through a single
 * stateless factory instance held in InstanceHolder.
 */
package com.linkedin.audiencenetwork.core.internal.bindings;

import kotlinx.coroutines.sync.Mutex;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class CoreComponent_MainModule_Companion_ProvideMutexFactory implements Factory<Mutex> {
  @Override
  public Mutex get() {
    // Every get() calls the module again. Whether consumers such as the key-value store factory
    // share one Mutex depends on the module and on any scoping around this factory.
    return provideMutex();
  }

  public static CoreComponent_MainModule_Companion_ProvideMutexFactory create() {
    return InstanceHolder.getInstance();
  }

  public static Mutex provideMutex() {
    return Preconditions.checkNotNullFromProvides(CoreComponent.MainModule.Companion.provideMutex());
  }

  private static final class InstanceHolder {
    private static final CoreComponent_MainModule_Companion_ProvideMutexFactory INSTANCE = new CoreComponent_MainModule_Companion_ProvideMutexFactory();

    static CoreComponent_MainModule_Companion_ProvideMutexFactory getInstance() {
      return INSTANCE;
    }
  }
}
