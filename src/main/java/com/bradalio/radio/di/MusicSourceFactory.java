/*
 * A Dagger Factory for MusicSource. It forwards the stored AppModule through provideInstance to
 * provideProxy, which returns provideMusicSource's result or throws on null.
 */
package com.bradalio.radio.di;

import com.bradalio.radio.library.MusicSource;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class MusicSourceFactory implements Factory<MusicSource> {
  private final AppModule module;

  public MusicSourceFactory(AppModule module) {
    this.module = module;
  }

  @Override
  public MusicSource get() {
    return provideInstance(module);
  }

  public static MusicSourceFactory create(AppModule module) {
    return new MusicSourceFactory(module);
  }

  /**
   * A plain forward, so get() and static callers see the same check.
   */
  public static MusicSource provideInstance(AppModule module) {
    return provideProxy(module);
  }

  /**
   * The value is a BradalioStationSource typed as MusicSource. A null result throws
   * NullPointerException before anything is returned.
   */
  public static MusicSource provideProxy(AppModule instance) {
    return Preconditions.checkNotNull(
        instance.provideMusicSource(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
