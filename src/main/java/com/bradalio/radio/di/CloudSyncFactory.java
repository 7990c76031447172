/*
 * A Dagger Factory for CloudSync. get() forwards the held module to provideInstance and then
 * provideProxy, which calls provideCloudSync and turns a null result into a NullPointerException.
 */
package com.bradalio.radio.di;

import com.bradalio.radio.library.CloudSync;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Creates a new CloudSync on every get(). Sharing one CloudSync across screens depends on the
 * component's DoubleCheck wrapper.
 */
public final class CloudSyncFactory implements Factory<CloudSync> {
  private final AppModule module;

  public CloudSyncFactory(AppModule module) {
    this.module = module;
  }

  @Override
  public CloudSync get() {
    return provideInstance(module);
  }

  /**
   * The module is not checked here. A null module fails only at the first get(), when provideProxy
   * dereferences it.
   */
  public static CloudSyncFactory create(AppModule module) {
    return new CloudSyncFactory(module);
  }

  public static CloudSync provideInstance(AppModule module) {
    return provideProxy(module);
  }

  public static CloudSync provideProxy(AppModule instance) {
    return Preconditions.checkNotNull(
        instance.provideCloudSync(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
