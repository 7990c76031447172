package com.bradalio.radio.di;

import com.bradalio.radio.library.MusicSource;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class NavigatorFactory implements Factory<MusicSource> {
  private final AppModule module;

  public NavigatorFactory(AppModule module) {
    this.module = module;
  }

  @Override
  public MusicSource get() {
    return provideInstance(module);
  }

  public static NavigatorFactory create(AppModule module) {
    return new NavigatorFactory(module);
  }

  public static MusicSource provideInstance(AppModule module) {
    return provideProxy(module);
  }

  /**
   * The value is a BradalioStationSource typed as MusicSource. A null result throws
   * NullPointerException before anything is returned.
   */
  public static MusicSource provideProxy(AppModule instance) {
    return Preconditions.checkNotNull(
        instance.provideNavigator(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
