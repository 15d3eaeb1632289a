/*
 * Supplies ClockImpl objects through one shared factory, and get and newInstance each build a
 * fresh ClockImpl.
 */
package com.linkedin.audiencenetwork.core.internal;

import dagger.internal.Factory;

public final class ClockImpl_Factory implements Factory<ClockImpl> {

    /**
     * The nested holder creates the shared factory only when create first touches it.
     */
    private static final class InstanceHolder {
        private static final ClockImpl_Factory INSTANCE = new ClockImpl_Factory();
    }

    public static ClockImpl_Factory create() {
        return InstanceHolder.INSTANCE;
    }

    public static ClockImpl newInstance() {
        return new ClockImpl();
    }

    @Override
    public ClockImpl get() {
        return newInstance();
    }
}
