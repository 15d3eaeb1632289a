package com.linkedin.audiencenetwork.core.internal.bindings;

import ga.c_2;
import ga.e_2;

import java.util.concurrent.locks.ReentrantLock;

/**
 * The factory is shared but holds no lock of its own. Whether callers share one ReentrantLock
 * depends on what the module returns.
 */
public final class CoreComponent_MainModule_Companion_ProvideReentrantLockFactory implements c_2<ReentrantLock> {
  @Override
  public ReentrantLock get() {
    return provideReentrantLock();
  }

  public static CoreComponent_MainModule_Companion_ProvideReentrantLockFactory create() {
    return InstanceHolder.getInstance();
  }

  public static ReentrantLock provideReentrantLock() {
    return e_2.c(CoreComponent.MainModule.Companion_2.provideReentrantLock());
  }

  /**
   * INSTANCE is created once, on first use.
   */
  private static final class InstanceHolder {
    private static final CoreComponent_MainModule_Companion_ProvideReentrantLockFactory INSTANCE = new CoreComponent_MainModule_Companion_ProvideReentrantLockFactory();

    static CoreComponent_MainModule_Companion_ProvideReentrantLockFactory getInstance() {
      return INSTANCE;
    }
  }
}
