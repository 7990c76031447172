/*
 * A Dagger Factory for MusicProvider. get() reaches AppModule.provideMusicProvider through
 * provideInstance and provideProxy, with a null check on the result.
 */
package com.bradalio.radio.di;

import com.bradalio.radio.library.MusicProvider;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Each get() returns a new MusicProvider. Activities and dialogs see one instance only because the
 * component wraps this factory in DoubleCheck.
 */
public final class MusicProviderFactory implements Factory<MusicProvider> {
  private final AppModule module;

  public MusicProviderFactory(AppModule module) {
    this.module = module;
  }

  @Override
  public MusicProvider get() {
    return provideInstance(module);
  }

  public static MusicProviderFactory create(AppModule module) {
    return new MusicProviderFactory(module);
  }

  /**
   * Static, so the module call and null check can be reached without a factory instance.
   */
  public static MusicProvider provideInstance(AppModule module) {
    return provideProxy(module);
  }

  /**
   * Preconditions.checkNotNull throws NullPointerException with the given message, or returns the
   * value as is.
   */
  public static MusicProvider provideProxy(AppModule instance) {
    return Preconditions.checkNotNull(
        instance.provideMusicProvider(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
