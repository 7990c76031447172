/*
 * Exposes AppModule.provideRemoteConfig as a Dagger Factory, passing from get to provideInstance
 * to provideProxy. It stores only the module and no result, so each get asks
 * FirebaseRemoteConfig.getInstance again, and a null from the module becomes a
 * NullPointerException.
 */
package com.bradalio.radio.di;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class RemoteConfigFactory implements Factory<FirebaseRemoteConfig> {
  private final AppModule module;

  public RemoteConfigFactory(AppModule module) {
    this.module = module;
  }

  @Override
  public FirebaseRemoteConfig get() {
    return provideInstance(module);
  }

  public static RemoteConfigFactory create(AppModule module) {
    return new RemoteConfigFactory(module);
  }

  public static FirebaseRemoteConfig provideInstance(AppModule module) {
    return provideProxy(module);
  }

  public static FirebaseRemoteConfig provideProxy(AppModule instance) {
    return Preconditions.checkNotNull(
        instance.provideRemoteConfig(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
