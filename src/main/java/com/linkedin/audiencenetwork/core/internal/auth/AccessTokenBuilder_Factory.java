/*
 * Builds AccessTokenBuilder from a logger and a clock. create keeps the two providers, and get
 * resolves them on each call before newInstance invokes the constructor.
 */
package com.linkedin.audiencenetwork.core.internal.auth;

import com.linkedin.audiencenetwork.core.Clock;
import com.linkedin.audiencenetwork.core.logging.Logger;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AccessTokenBuilder_Factory implements Factory<AccessTokenBuilder> {
    private final Provider<Clock> clockProvider;
    private final Provider<Logger> loggerProvider;

    /**
     * Takes the logger provider first and the clock second, the reverse of the field order; create
     * and newInstance follow the same logger-then-clock order.
     */
    public AccessTokenBuilder_Factory(Provider<Logger> loggerProvider, Provider<Clock> clockProvider) {
        this.loggerProvider = loggerProvider;
        this.clockProvider = clockProvider;
    }

    public static AccessTokenBuilder_Factory create(Provider<Logger> loggerProvider, Provider<Clock> clockProvider) {
        return new AccessTokenBuilder_Factory(loggerProvider, clockProvider);
    }

    public static AccessTokenBuilder newInstance(Logger logger, Clock clock) {
        return new AccessTokenBuilder(logger, clock);
    }

    @Override
    public AccessTokenBuilder get() {
        return newInstance(this.loggerProvider.get(), this.clockProvider.get());
    }
}
