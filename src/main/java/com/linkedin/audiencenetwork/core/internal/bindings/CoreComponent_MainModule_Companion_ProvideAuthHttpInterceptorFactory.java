package com.linkedin.audiencenetwork.core.internal.bindings;

import com.linkedin.audiencenetwork.core.auth.AuthenticationService;
import com.linkedin.audiencenetwork.core.logging.Logger;
import com.linkedin.audiencenetwork.core.networking.HttpInterceptor;

import ga.c_2;
import ga.e_2;

import mb.a_2;

import rb.g_2;

/**
 * Builds the HttpInterceptor binding from three providers. This class keeps no instance, so each
 * get() calls the module again.
 */
public final class CoreComponent_MainModule_Companion_ProvideAuthHttpInterceptorFactory implements c_2<HttpInterceptor> {
  private final a_2<Logger> loggerProvider;

  private final a_2<AuthenticationService> authenticationServiceProvider;

  private final a_2<g_2> ioCoroutineContextProvider;

  public CoreComponent_MainModule_Companion_ProvideAuthHttpInterceptorFactory(
      a_2<Logger> loggerProvider, a_2<AuthenticationService> authenticationServiceProvider,
      a_2<g_2> ioCoroutineContextProvider) {
    this.loggerProvider = loggerProvider;
    this.authenticationServiceProvider = authenticationServiceProvider;
    this.ioCoroutineContextProvider = ioCoroutineContextProvider;
  }

  @Override
  public HttpInterceptor get() {
    // The logger and coroutine context are resolved here, but the authentication service is passed
    // on as its provider, so it is not fetched while the interceptor is built.
    return provideAuthHttpInterceptor(loggerProvider.get(), authenticationServiceProvider, ioCoroutineContextProvider.get());
  }

  public static CoreComponent_MainModule_Companion_ProvideAuthHttpInterceptorFactory create(
      a_2<Logger> loggerProvider, a_2<AuthenticationService> authenticationServiceProvider,
      a_2<g_2> ioCoroutineContextProvider) {
    return new CoreComponent_MainModule_Companion_ProvideAuthHttpInterceptorFactory(loggerProvider, authenticationServiceProvider, ioCoroutineContextProvider);
  }

  /**
   * Static entry point that takes the provider itself rather than a service instance, matching
   * what get() passes.
   */
  public static HttpInterceptor provideAuthHttpInterceptor(Logger logger,
      a_2<AuthenticationService> authenticationServiceProvider, g_2 ioCoroutineContext) {
    return e_2.c(CoreComponent.MainModule.Companion_2.provideAuthHttpInterceptor(logger, authenticationServiceProvider, ioCoroutineContext));
  }
}
