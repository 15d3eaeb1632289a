/*
 * Builds AuthenticationServiceImpl from thirteen dependencies, among them a logger, an exception
 * handler, two coroutine contexts, a mutex, a key-value store, the client API key, a network
 * service, an AccessTokenBuilder, telemetry and a clock. create only stores the providers. get
 * resolves twelve of them on each call and passes the LanSdkDataProvider provider itself,
 * unresolved, so the service can fetch that dependency later. Each get yields a new service.
 */
package com.linkedin.audiencenetwork.core.internal.auth;

import android.content.Context;

import com.linkedin.audiencenetwork.core.Clock;
import com.linkedin.audiencenetwork.core.data.LanSdkDataProvider;
import com.linkedin.audiencenetwork.core.exceptionhandler.LiUncaughtExceptionHandler;
import com.linkedin.audiencenetwork.core.logging.Logger;
import com.linkedin.audiencenetwork.core.networking.NetworkService;
import com.linkedin.audiencenetwork.core.persistence.KeyValueStore;
import com.linkedin.audiencenetwork.core.telemetry.TelemetryService;

import dagger.internal.Factory;

import javax.inject.Provider;

import kotlin.coroutines.CoroutineContext;

import kotlinx.coroutines.sync.Mutex;

public final class AuthenticationServiceImpl_Factory implements Factory<AuthenticationServiceImpl> {
    private final Provider<AccessTokenBuilder> accessTokenBuilderProvider;
    private final Provider<Context> appContextProvider;
    private final Provider<Clock> clockProvider;
    /**
     * This provider is typed only as String, so nothing but its position in the argument lists
     * marks it as the client API key.
     */
    private final Provider<String> clientApiKeyProvider;
    /**
     * The io and main providers share the CoroutineContext type, so swapping them in any argument
     * list still compiles.
     */
    private final Provider<CoroutineContext> ioCoroutineContextProvider;
    private final Provider<KeyValueStore> keyValueStoreProvider;
    /**
     * This provider is stored like the others, but this class never resolves it; get forwards the
     * provider object as it is.
     */
    private final Provider<LanSdkDataProvider> lanSdkDataProvider;
    private final Provider<LiUncaughtExceptionHandler> liUncaughtExceptionHandlerProvider;
    private final Provider<Logger> loggerProvider;
    private final Provider<CoroutineContext> mainCoroutineContextProvider;
    private final Provider<Mutex> mutexProvider;
    private final Provider<NetworkService> networkServiceProvider;
    private final Provider<TelemetryService> telemetryServiceProvider;

    /**
     * All three methods use this parameter order: context, logger, handler, io, main, mutex,
     * store, key, network, token builder, data provider, telemetry, clock. create, newInstance and
     * get must keep that sequence aligned.
     */
    public AuthenticationServiceImpl_Factory(Provider<Context> appContextProvider, Provider<Logger> loggerProvider, Provider<LiUncaughtExceptionHandler> liUncaughtExceptionHandlerProvider, Provider<CoroutineContext> ioCoroutineContextProvider, Provider<CoroutineContext> mainCoroutineContextProvider, Provider<Mutex> mutexProvider, Provider<KeyValueStore> keyValueStoreProvider, Provider<String> clientApiKeyProvider, Provider<NetworkService> networkServiceProvider, Provider<AccessTokenBuilder> accessTokenBuilderProvider, Provider<LanSdkDataProvider> lanSdkDataProvider, Provider<TelemetryService> telemetryServiceProvider, Provider<Clock> clockProvider) {
        this.appContextProvider = appContextProvider;
        this.loggerProvider = loggerProvider;
        this.liUncaughtExceptionHandlerProvider = liUncaughtExceptionHandlerProvider;
        this.ioCoroutineContextProvider = ioCoroutineContextProvider;
        this.mainCoroutineContextProvider = mainCoroutineContextProvider;
        this.mutexProvider = mutexProvider;
        this.keyValueStoreProvider = keyValueStoreProvider;
        this.clientApiKeyProvider = clientApiKeyProvider;
        this.networkServiceProvider = networkServiceProvider;
        this.accessTokenBuilderProvider = accessTokenBuilderProvider;
        this.lanSdkDataProvider = lanSdkDataProvider;
        this.telemetryServiceProvider = telemetryServiceProvider;
        this.clockProvider = clockProvider;
    }

    public static AuthenticationServiceImpl_Factory create(Provider<Context> appContextProvider, Provider<Logger> loggerProvider, Provider<LiUncaughtExceptionHandler> liUncaughtExceptionHandlerProvider, Provider<CoroutineContext> ioCoroutineContextProvider, Provider<CoroutineContext> mainCoroutineContextProvider, Provider<Mutex> mutexProvider, Provider<KeyValueStore> keyValueStoreProvider, Provider<String> clientApiKeyProvider, Provider<NetworkService> networkServiceProvider, Provider<AccessTokenBuilder> accessTokenBuilderProvider, Provider<LanSdkDataProvider> lanSdkDataProvider, Provider<TelemetryService> telemetryServiceProvider, Provider<Clock> clockProvider) {
        return new AuthenticationServiceImpl_Factory(appContextProvider, loggerProvider, liUncaughtExceptionHandlerProvider, ioCoroutineContextProvider, mainCoroutineContextProvider, mutexProvider, keyValueStoreProvider, clientApiKeyProvider, networkServiceProvider, accessTokenBuilderProvider, lanSdkDataProvider, telemetryServiceProvider, clockProvider);
    }

    /**
     * Unlike the other parameters, lanSdkDataProvider stays a Provider, so callers building the
     * service by hand must pass a provider rather than a resolved LanSdkDataProvider.
     */
    public static AuthenticationServiceImpl newInstance(Context context, Logger logger, LiUncaughtExceptionHandler liUncaughtExceptionHandler, CoroutineContext ioCoroutineContext, CoroutineContext mainCoroutineContext, Mutex mutex, KeyValueStore keyValueStore, String clientApiKey, NetworkService networkService, AccessTokenBuilder accessTokenBuilder, Provider<LanSdkDataProvider> lanSdkDataProvider, TelemetryService telemetryService, Clock clock) {
        return new AuthenticationServiceImpl(context, logger, liUncaughtExceptionHandler, ioCoroutineContext, mainCoroutineContext, mutex, keyValueStore, clientApiKey, networkService, accessTokenBuilder, lanSdkDataProvider, telemetryService, clock);
    }

    @Override
    public AuthenticationServiceImpl get() {
        // Passing the provider postpones building the data provider until the service calls get on
        // it. LanSdkDataProviderImpl_Factory itself requires an AuthenticationService, so
        // resolving the data provider here could require a service before this one exists.
        return newInstance(this.appContextProvider.get(), this.loggerProvider.get(), this.liUncaughtExceptionHandlerProvider.get(), this.ioCoroutineContextProvider.get(), this.mainCoroutineContextProvider.get(), this.mutexProvider.get(), this.keyValueStoreProvider.get(), this.clientApiKeyProvider.get(), this.networkServiceProvider.get(), this.accessTokenBuilderProvider.get(), this.lanSdkDataProvider, this.telemetryServiceProvider.get(), this.clockProvider.get());
    }
}
