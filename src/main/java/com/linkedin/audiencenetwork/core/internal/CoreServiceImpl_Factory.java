/*
 * Builds CoreServiceImpl from eight providers: the app context, a logger, three coroutine
 * contexts, a mutex, a connectivity manager and a capabilities helper. create only stores the
 * providers. Each get resolves all eight in constructor order and passes them to newInstance, so
 * every call yields a new service built from whatever the providers return at that moment.
 */
package com.linkedin.audiencenetwork.core.internal;

import android.content.Context;
import android.net.ConnectivityManager;

import com.linkedin.audiencenetwork.core.CapabilitiesHelper;
import com.linkedin.audiencenetwork.core.logging.Logger;

import dagger.internal.Factory;

import javax.inject.Provider;

import kotlin.coroutines.CoroutineContext;

import kotlinx.coroutines.sync.Mutex;

public final class CoreServiceImpl_Factory implements Factory<CoreServiceImpl> {
    private final Provider<Context> appContextProvider;
    private final Provider<CapabilitiesHelper> capabilitiesHelperProvider;
    private final Provider<ConnectivityManager> connectivityManagerProvider;
    /**
     * Three providers share the CoroutineContext type, so the compiler cannot catch two of them
     * being swapped; only their position in each argument list tells default, io and main apart.
     */
    private final Provider<CoroutineContext> defaultCoroutineContextProvider;
    private final Provider<CoroutineContext> ioCoroutineContextProvider;
    private final Provider<Logger> loggerProvider;
    private final Provider<CoroutineContext> mainCoroutineContextProvider;
    private final Provider<Mutex> mutexProvider;

    /**
     * The parameter order here differs from the field declaration order. create, this constructor,
     * newInstance and get all use the same sequence: context, logger, default, io, main, mutex,
     * connectivity, capabilities.
     */
    public CoreServiceImpl_Factory(Provider<Context> appContextProvider, Provider<Logger> loggerProvider, Provider<CoroutineContext> defaultCoroutineContextProvider, Provider<CoroutineContext> ioCoroutineContextProvider, Provider<CoroutineContext> mainCoroutineContextProvider, Provider<Mutex> mutexProvider, Provider<ConnectivityManager> connectivityManagerProvider, Provider<CapabilitiesHelper> capabilitiesHelperProvider) {
        this.appContextProvider = appContextProvider;
        this.loggerProvider = loggerProvider;
        this.defaultCoroutineContextProvider = defaultCoroutineContextProvider;
        this.ioCoroutineContextProvider = ioCoroutineContextProvider;
        this.mainCoroutineContextProvider = mainCoroutineContextProvider;
        this.mutexProvider = mutexProvider;
        this.connectivityManagerProvider = connectivityManagerProvider;
        this.capabilitiesHelperProvider = capabilitiesHelperProvider;
    }

    public static CoreServiceImpl_Factory create(Provider<Context> appContextProvider, Provider<Logger> loggerProvider, Provider<CoroutineContext> defaultCoroutineContextProvider, Provider<CoroutineContext> ioCoroutineContextProvider, Provider<CoroutineContext> mainCoroutineContextProvider, Provider<Mutex> mutexProvider, Provider<ConnectivityManager> connectivityManagerProvider, Provider<CapabilitiesHelper> capabilitiesHelperProvider) {
        return new CoreServiceImpl_Factory(appContextProvider, loggerProvider, defaultCoroutineContextProvider, ioCoroutineContextProvider, mainCoroutineContextProvider, mutexProvider, connectivityManagerProvider, capabilitiesHelperProvider);
    }

    /**
     * Builds the service from already resolved values without any providers, passing them to the
     * CoreServiceImpl constructor in the same order it receives them.
     */
    public static CoreServiceImpl newInstance(Context context, Logger logger, CoroutineContext defaultCoroutineContext, CoroutineContext ioCoroutineContext, CoroutineContext mainCoroutineContext, Mutex mutex, ConnectivityManager connectivityManager, CapabilitiesHelper capabilitiesHelper) {
        return new CoreServiceImpl(context, logger, defaultCoroutineContext, ioCoroutineContext, mainCoroutineContext, mutex, connectivityManager, capabilitiesHelper);
    }

    @Override
    public CoreServiceImpl get() {
        // Each provider is called once per get, left to right, before the constructor runs; if a
        // provider throws, no service is created.
        return newInstance(this.appContextProvider.get(), this.loggerProvider.get(), this.defaultCoroutineContextProvider.get(), this.ioCoroutineContextProvider.get(), this.mainCoroutineContextProvider.get(), this.mutexProvider.get(), this.connectivityManagerProvider.get(), this.capabilitiesHelperProvider.get());
    }
}
