/*
 * Builds LanSdkDataProviderImpl from a client app id, a client version, an SDK version and an
 * AuthenticationService. get resolves all four providers on every call and newInstance calls the
 * constructor, so each call returns a new object.
 */
package com.linkedin.audiencenetwork.core.internal.auth;

import com.linkedin.audiencenetwork.core.auth.AuthenticationService;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class LanSdkDataProviderImpl_Factory implements Factory<LanSdkDataProviderImpl> {
    private final Provider<AuthenticationService> authenticationServiceProvider;
    /**
     * All three string providers share the type Provider<String>, so swapping two of them compiles
     * and would silently mix up the app id and the versions; only argument position distinguishes
     * them.
     */
    private final Provider<String> clientAppIdProvider;
    private final Provider<String> clientVersionProvider;
    private final Provider<String> lanSdkVersionProvider;

    public LanSdkDataProviderImpl_Factory(Provider<String> clientAppIdProvider, Provider<String> clientVersionProvider, Provider<String> lanSdkVersionProvider, Provider<AuthenticationService> authenticationServiceProvider) {
        this.clientAppIdProvider = clientAppIdProvider;
        this.clientVersionProvider = clientVersionProvider;
        this.lanSdkVersionProvider = lanSdkVersionProvider;
        this.authenticationServiceProvider = authenticationServiceProvider;
    }

    public static LanSdkDataProviderImpl_Factory create(Provider<String> clientAppIdProvider, Provider<String> clientVersionProvider, Provider<String> lanSdkVersionProvider, Provider<AuthenticationService> authenticationServiceProvider) {
        return new LanSdkDataProviderImpl_Factory(clientAppIdProvider, clientVersionProvider, lanSdkVersionProvider, authenticationServiceProvider);
    }

    public static LanSdkDataProviderImpl newInstance(String clientAppId, String clientVersion, String lanSdkVersion, AuthenticationService authenticationService) {
        return new LanSdkDataProviderImpl(clientAppId, clientVersion, lanSdkVersion, authenticationService);
    }

    @Override
    public LanSdkDataProviderImpl get() {
        // The AuthenticationService is resolved immediately here, whereas
        // AuthenticationServiceImpl_Factory passes its LanSdkDataProvider on as an unresolved
        // provider.
        return newInstance(this.clientAppIdProvider.get(), this.clientVersionProvider.get(), this.lanSdkVersionProvider.get(), this.authenticationServiceProvider.get());
    }
}
