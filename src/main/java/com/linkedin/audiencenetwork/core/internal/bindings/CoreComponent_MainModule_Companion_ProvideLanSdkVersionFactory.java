/*
 * Supplies the SDK version String from CoreComponent.MainModule.Companion.provideLanSdkVersion.
 * The factory takes no inputs, so one shared instance from InstanceHolder serves every create()
 * call.
 */
package com.linkedin.audiencenetwork.core.internal.bindings;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class CoreComponent_MainModule_Companion_ProvideLanSdkVersionFactory implements Factory<String> {
  @Override
  public String get() {
    return provideLanSdkVersion();
  }

  public static CoreComponent_MainModule_Companion_ProvideLanSdkVersionFactory create() {
    return InstanceHolder.getInstance();
  }

  public static String provideLanSdkVersion() {
    // A null version from the module throws NullPointerException here, so get() never returns
    // null.
    return Preconditions.checkNotNullFromProvides(CoreComponent.MainModule.Companion.provideLanSdkVersion());
  }

  private static final class InstanceHolder {
    private static final CoreComponent_MainModule_Companion_ProvideLanSdkVersionFactory INSTANCE = new CoreComponent_MainModule_Companion_ProvideLanSdkVersionFactory();

    static CoreComponent_MainModule_Companion_ProvideLanSdkVersionFactory getInstance() {
      return INSTANCE;
    }
  }
}
