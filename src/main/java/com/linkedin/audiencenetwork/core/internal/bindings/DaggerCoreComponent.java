/*
 * Builds the core graph by hand from providers. The factory checks the bound values and passes
 * them to CoreComponentImpl, whose initialize wires one provider per binding in dependency order.
 * InstanceFactory wraps the caller's objects, DoubleCheck makes a binding build once and then
 * return that instance, and DelegateFactory closes the cycle between the authentication service
 * and the data provider. The getters only call get on these providers or call static provide
 * methods, so no service is built until a getter or a dependent provider first asks for it.
 */
package com.linkedin.audiencenetwork.core.internal.bindings;

import android.content.Context;
import android.os.PowerManager;

import androidx.work.WorkManager;

import com.google.gson.Gson;
import com.linkedin.audiencenetwork.core.Clock;
import com.linkedin.audiencenetwork.core.CoreService;
import com.linkedin.audiencenetwork.core.auth.AuthenticationService;
import com.linkedin.audiencenetwork.core.data.LanSdkDataProvider;
import com.linkedin.audiencenetwork.core.exceptionhandler.LiUncaughtExceptionHandler;
import com.linkedin.audiencenetwork.core.internal.CapabilitiesHelperImpl_Factory;
import com.linkedin.audiencenetwork.core.internal.ClockImpl_Factory;
import com.linkedin.audiencenetwork.core.internal.CoreServiceImpl_Factory;
import com.linkedin.audiencenetwork.core.internal.auth.AccessTokenBuilder_Factory;
import com.linkedin.audiencenetwork.core.internal.auth.AuthenticationServiceImpl_Factory;
import com.linkedin.audiencenetwork.core.internal.auth.LanSdkDataProviderImpl_Factory;
import com.linkedin.audiencenetwork.core.internal.exceptionhandler.LiUncaughtExceptionHandlerImpl;
import com.linkedin.audiencenetwork.core.internal.telemetry.TelemetryServiceImpl;
import com.linkedin.audiencenetwork.core.internal.tracking.TrackingServiceImpl;
import com.linkedin.audiencenetwork.core.logging.LogcatLoggingLevel;
import com.linkedin.audiencenetwork.core.logging.Logger;
import com.linkedin.audiencenetwork.core.networking.HttpInterceptor;
import com.linkedin.audiencenetwork.core.networking.NetworkService;
import com.linkedin.audiencenetwork.core.persistence.KeyValueStore;
import com.linkedin.audiencenetwork.core.telemetry.TelemetryService;
import com.linkedin.audiencenetwork.core.tracking.TrackingService;

import dagger.internal.DelegateFactory;
import dagger.internal.DoubleCheck;
import dagger.internal.InstanceFactory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import java.util.Calendar;
import java.util.concurrent.locks.ReentrantLock;

import kotlin.coroutines.CoroutineContext;
import kotlinx.coroutines.sync.Mutex;
import kotlinx.coroutines.sync.Semaphore;

/**
 * CoreComponent's implementation, in the form Dagger generates (written by hand: the build runs no
 * annotation processor). It serves the graph through the factories beside the classes they build; the
 * bindings CoreServiceProvider asks for more than once are one instance per component.
 */
@SuppressWarnings({"unchecked", "rawtypes"})
public final class DaggerCoreComponent {
  private DaggerCoreComponent() {
  }

  // Each create call on a factory makes a separate graph with its own cached instances.
  public static CoreComponent.Factory factory() {
    return new Factory();
  }

  private static final class Factory implements CoreComponent.Factory {
    @Override
    public CoreComponent create(Context appContext, String clientVersion, String clientApiKey,
        NetworkService networkService, CoroutineContext defaultCoroutineContext,
        CoroutineContext mainCoroutineContext, CoroutineContext ioCoroutineContext,
        LogcatLoggingLevel logcatLoggingLevel, boolean handleSdkCrashesGracefully, Gson gson,
        String prefixTag) {
      // Every bound object except the primitive boolean, which cannot be null, is checked here. A
      // null throws NullPointerException before any provider exists.
      Preconditions.checkNotNull(appContext);
      Preconditions.checkNotNull(clientVersion);
      Preconditions.checkNotNull(clientApiKey);
      Preconditions.checkNotNull(networkService);
      Preconditions.checkNotNull(defaultCoroutineContext);
      Preconditions.checkNotNull(mainCoroutineContext);
      Preconditions.checkNotNull(ioCoroutineContext);
      Preconditions.checkNotNull(logcatLoggingLevel);
      Preconditions.checkNotNull(gson);
      Preconditions.checkNotNull(prefixTag);
      return new CoreComponentImpl(appContext, clientVersion, clientApiKey, networkService,
          defaultCoroutineContext, mainCoroutineContext, ioCoroutineContext, logcatLoggingLevel,
          handleSdkCrashesGracefully, gson, prefixTag);
    }
  }

  private static final class CoreComponentImpl implements CoreComponent {
    /**
     * The providers kept as fields are the ones that getters or the lambdas below read. Providers
     * needed only while wiring stay local to initialize, though the lambdas capture some of them.
     */
    private Provider<NetworkService> networkServiceProvider;

    private Provider<CoroutineContext> ioCoroutineContextProvider;

    private Provider<Logger> provideCoreLogcatLoggerProvider;

    private Provider<LiUncaughtExceptionHandler> liUncaughtExceptionHandlerProvider;

    private Provider<Clock> clockProvider;

    private Provider<Mutex> provideMutexProvider;

    private Provider<CoreService> coreServiceProvider;

    private Provider<KeyValueStore> provideCoreKeyValueStoreImplProvider;

    private Provider<AuthenticationService> authenticationServiceProvider;

    private Provider<LanSdkDataProvider> lanSdkDataProvider;

    private Provider<TelemetryService> telemetryServiceProvider;

    private Provider<HttpInterceptor> provideAuthHttpInterceptorProvider;

    private Provider<WorkManager> provideWorkManagerProvider;

    private Provider<PowerManager> providePowerManagerProvider;

    private CoreComponentImpl(Context appContextParam, String clientVersionParam,
        String clientApiKeyParam, NetworkService networkServiceParam,
        CoroutineContext defaultCoroutineContextParam, CoroutineContext mainCoroutineContextParam,
        CoroutineContext ioCoroutineContextParam, LogcatLoggingLevel logcatLoggingLevelParam,
        boolean handleSdkCrashesGracefullyParam, Gson gsonParam, String prefixTagParam) {
      initialize(appContextParam, clientVersionParam, clientApiKeyParam, networkServiceParam,
          defaultCoroutineContextParam, mainCoroutineContextParam, ioCoroutineContextParam,
          logcatLoggingLevelParam, handleSdkCrashesGracefullyParam, gsonParam, prefixTagParam);
    }

    private void initialize(Context appContextParam, String clientVersionParam,
        String clientApiKeyParam, NetworkService networkServiceParam,
        CoroutineContext defaultCoroutineContextParam, CoroutineContext mainCoroutineContextParam,
        CoroutineContext ioCoroutineContextParam, LogcatLoggingLevel logcatLoggingLevelParam,
        boolean handleSdkCrashesGracefullyParam, Gson gsonParam, String prefixTagParam) {
      // InstanceFactory returns the very object passed in, so these bindings are the caller's own
      // instances.
      Provider<Context> appContextProvider = InstanceFactory.create(appContextParam);
      Provider<CoroutineContext> defaultCoroutineContextProvider = InstanceFactory.create(defaultCoroutineContextParam);
      Provider<CoroutineContext> mainCoroutineContextProvider = InstanceFactory.create(mainCoroutineContextParam);
      Provider<LogcatLoggingLevel> logcatLoggingLevelProvider = InstanceFactory.create(logcatLoggingLevelParam);
      Provider<Boolean> handleSdkCrashesGracefullyProvider = InstanceFactory.create(handleSdkCrashesGracefullyParam);
      this.networkServiceProvider = InstanceFactory.create(networkServiceParam);
      this.ioCoroutineContextProvider = InstanceFactory.create(ioCoroutineContextParam);
      // DoubleCheck builds the logger on the first get, under a lock, and returns that same
      // instance afterwards. Almost every later binding takes this provider, so they all share one
      // logger.
      this.provideCoreLogcatLoggerProvider = DoubleCheck.provider(CoreComponent_MainModule_Companion_ProvideCoreLogcatLoggerFactory.create(appContextProvider, logcatLoggingLevelProvider, InstanceFactory.create(prefixTagParam), ioCoroutineContextProvider));
      // The lambda is wrapped in DoubleCheck, so one exception handler is built on first use and
      // then shared by the core service, key-value store, telemetry, tracking and authentication.
      this.liUncaughtExceptionHandlerProvider = DoubleCheck.provider(() -> new LiUncaughtExceptionHandlerImpl(appContextProvider.get(), provideCoreLogcatLoggerProvider.get(), handleSdkCrashesGracefullyProvider.get()));
      // This provider is not wrapped in DoubleCheck, so any caching is left to the factory. The
      // raw cast lets the implementation's factory stand for Clock.
      this.clockProvider = (Provider) ClockImpl_Factory.create();
      // Unscoped: the core service, the key-value store and the authentication service each
      // receive a separate Mutex, not a shared one.
      this.provideMutexProvider = CoreComponent_MainModule_Companion_ProvideMutexFactory.create();
      // The connectivity manager and the capabilities helper are passed as providers, so they are
      // made only when the core service asks for them.
      this.coreServiceProvider = DoubleCheck.provider((Provider) CoreServiceImpl_Factory.create(appContextProvider, provideCoreLogcatLoggerProvider, defaultCoroutineContextProvider, ioCoroutineContextProvider, mainCoroutineContextProvider, provideMutexProvider, CoreComponent_MainModule_Companion_ProvideConnectivityManagerFactory.create(appContextProvider), (Provider) CapabilitiesHelperImpl_Factory.create(appContextProvider, liUncaughtExceptionHandlerProvider)));
      this.provideCoreKeyValueStoreImplProvider = DoubleCheck.provider(CoreComponent_MainModule_Companion_ProvideCoreKeyValueStoreImplFactory.create(appContextProvider, provideCoreLogcatLoggerProvider, ioCoroutineContextProvider, liUncaughtExceptionHandlerProvider, provideMutexProvider, InstanceFactory.create(gsonParam)));
      // This stands in for the authentication service because of a cycle: the data provider needs
      // it, and it needs the data provider, both directly and through telemetry. Calling get on it
      // before setDelegate throws IllegalStateException, so nothing built in between may call get
      // during wiring.
      this.authenticationServiceProvider = new DelegateFactory<>();
      this.lanSdkDataProvider = (Provider) LanSdkDataProviderImpl_Factory.create(CoreComponent_MainModule_Companion_ProvideClientApplicationIdFactory.create(appContextProvider), InstanceFactory.create(clientVersionParam), CoreComponent_MainModule_Companion_ProvideLanSdkVersionFactory.create(), authenticationServiceProvider);
      // DoubleCheck.lazy gives telemetry a Lazy that builds the data provider on first use and
      // then keeps it. This puts off the path back to the authentication service until after
      // wiring ends.
      this.telemetryServiceProvider = DoubleCheck.provider(() -> new TelemetryServiceImpl(provideCoreLogcatLoggerProvider.get(), coreServiceProvider.get(), networkServiceProvider.get(), liUncaughtExceptionHandlerProvider.get(), ioCoroutineContextProvider.get(), DoubleCheck.lazy(lanSdkDataProvider)));
      DelegateFactory.setDelegate(authenticationServiceProvider, DoubleCheck.provider((Provider) AuthenticationServiceImpl_Factory.create(appContextProvider, provideCoreLogcatLoggerProvider, liUncaughtExceptionHandlerProvider, ioCoroutineContextProvider, mainCoroutineContextProvider, provideMutexProvider, provideCoreKeyValueStoreImplProvider, InstanceFactory.create(clientApiKeyParam), networkServiceProvider, AccessTokenBuilder_Factory.create(provideCoreLogcatLoggerProvider, clockProvider), lanSdkDataProvider, telemetryServiceProvider, clockProvider)));
      // Unscoped: each get makes a new interceptor, and all of them reach the one cached
      // authentication service.
      this.provideAuthHttpInterceptorProvider = CoreComponent_MainModule_Companion_ProvideAuthHttpInterceptorFactory.create(provideCoreLogcatLoggerProvider, authenticationServiceProvider, ioCoroutineContextProvider);
      // Unscoped: each get reruns the WorkManager lookup and may yield null. WorkManager itself is
      // initialized at most once, because the provide method first checks isInitialized.
      this.provideWorkManagerProvider = CoreComponent_MainModule_Companion_ProvideWorkManagerFactory.create(appContextProvider, provideCoreLogcatLoggerProvider, logcatLoggingLevelProvider);
      this.providePowerManagerProvider = CoreComponent_MainModule_Companion_ProvidePowerManagerFactory.create(appContextProvider);
    }

    @Override
    public Logger logcatLogger() {
      return provideCoreLogcatLoggerProvider.get();
    }

    @Override
    public LiUncaughtExceptionHandler liUncaughtExceptionHandler() {
      return liUncaughtExceptionHandlerProvider.get();
    }

    @Override
    public Clock clock() {
      return clockProvider.get();
    }

    @Override
    public Mutex mutex() {
      return provideMutexProvider.get();
    }

    @Override
    public CoreService coreService() {
      return coreServiceProvider.get();
    }

    @Override
    public NetworkService networkService() {
      return networkServiceProvider.get();
    }

    @Override
    public AuthenticationService authenticationService() {
      // Valid only because initialize set the delegate during construction; it returns the one
      // cached instance.
      return authenticationServiceProvider.get();
    }

    @Override
    public KeyValueStore keyValueStore() {
      return provideCoreKeyValueStoreImplProvider.get();
    }

    @Override
    public TelemetryService telemetryService() {
      return telemetryServiceProvider.get();
    }

    @Override
    public TrackingService trackingService() {
      // A new tracking service is made on every call and is not cached. Each one still uses the
      // shared network service, the IO context and the cached exception handler.
      return new TrackingServiceImpl(networkServiceProvider.get(), ioCoroutineContextProvider.get(), liUncaughtExceptionHandlerProvider.get());
    }

    @Override
    public HttpInterceptor authHttpInterceptor() {
      return provideAuthHttpInterceptorProvider.get();
    }

    @Override
    public javax.inject.Provider<WorkManager> workManagerProvider() {
      // Returns the provider itself, not an instance, so the WorkManager setup and its null
      // fallback run only when the caller calls get.
      return provideWorkManagerProvider;
    }

    @Override
    public Calendar calendar() {
      // This static call bypasses any provider, so each call returns a new Calendar.
      return CoreComponent_MainModule_Companion_ProvideCalendarFactory.provideCalendar();
    }

    @Override
    public PowerManager powerManager() {
      return providePowerManagerProvider.get();
    }

    @Override
    public ReentrantLock reentrantLock() {
      // Each call returns a new ReentrantLock, so callers share a lock only by passing this
      // instance along.
      return CoreComponent_MainModule_Companion_ProvideReentrantLockFactory.provideReentrantLock();
    }

    @Override
    public Semaphore semaphore() {
      // Each call returns a new one-permit Semaphore.
      return CoreComponent_MainModule_Companion_ProvideSemaphoreFactory.provideSemaphore();
    }
  }
}
