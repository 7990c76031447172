/*
 * Exposes AppModule.provideRecordManager as a Dagger Factory through the same get, provideInstance
 * and provideProxy chain. It holds no cache, so every get reaches RecordManager.getInstance again,
 * and a null result fails fast with a NullPointerException carrying the message below.
 */
package com.bradalio.radio.di;

import com.bradalio.radio.record.RecordManager;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class RecordManagerFactory implements Factory<RecordManager> {
  private final AppModule module;

  public RecordManagerFactory(AppModule module) {
    this.module = module;
  }

  @Override
  public RecordManager get() {
    return provideInstance(module);
  }

  public static RecordManagerFactory create(AppModule module) {
    return new RecordManagerFactory(module);
  }

  public static RecordManager provideInstance(AppModule module) {
    return provideProxy(module);
  }

  public static RecordManager provideProxy(AppModule instance) {
    return Preconditions.checkNotNull(
        instance.provideRecordManager(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
