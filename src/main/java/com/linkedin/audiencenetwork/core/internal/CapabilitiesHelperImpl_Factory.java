/*
 * Builds CapabilitiesHelperImpl objects from an app context and an uncaught-exception handler.
 * create only stores the two providers, and get resolves both before handing them to newInstance,
 * which calls the constructor.
 */
package com.linkedin.audiencenetwork.core.internal;

import android.content.Context;

import com.linkedin.audiencenetwork.core.exceptionhandler.LiUncaughtExceptionHandler;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class CapabilitiesHelperImpl_Factory implements Factory<CapabilitiesHelperImpl> {
    private final Provider<Context> appContextProvider;
    private final Provider<LiUncaughtExceptionHandler> exceptionHandlerProvider;

    public CapabilitiesHelperImpl_Factory(Provider<Context> appContextProvider, Provider<LiUncaughtExceptionHandler> exceptionHandlerProvider) {
        this.appContextProvider = appContextProvider;
        this.exceptionHandlerProvider = exceptionHandlerProvider;
    }

    public static CapabilitiesHelperImpl_Factory create(Provider<Context> appContextProvider, Provider<LiUncaughtExceptionHandler> exceptionHandlerProvider) {
        return new CapabilitiesHelperImpl_Factory(appContextProvider, exceptionHandlerProvider);
    }

    /**
     * Constructs the helper directly from values that are already resolved, so callers holding
     * both objects need no factory instance.
     */
    public static CapabilitiesHelperImpl newInstance(Context context, LiUncaughtExceptionHandler liUncaughtExceptionHandler) {
        return new CapabilitiesHelperImpl(context, liUncaughtExceptionHandler);
    }

    @Override
    public CapabilitiesHelperImpl get() {
        // Both providers are queried on every call and newInstance always uses new, so two get
        // calls never return the same object.
        return newInstance(this.appContextProvider.get(), this.exceptionHandlerProvider.get());
    }
}
