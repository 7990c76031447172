/*
 * A Dagger Factory for FavoritesManager that asks AppModule.provideFavoritesManager on each get(),
 * via provideInstance and provideProxy, and rejects null.
 */
package com.bradalio.radio.di;

import com.bradalio.radio.library.FavoritesManager;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class FavoritesManagerFactory implements Factory<FavoritesManager> {
  private final AppModule module;

  /**
   * Stores the module unchecked; every later get() depends on it being non-null.
   */
  public FavoritesManagerFactory(AppModule module) {
    this.module = module;
  }

  @Override
  public FavoritesManager get() {
    return provideInstance(module);
  }

  public static FavoritesManagerFactory create(AppModule module) {
    return new FavoritesManagerFactory(module);
  }

  /**
   * Static, so a caller holding only an AppModule can get a FavoritesManager without a factory;
   * each call builds a new one.
   */
  public static FavoritesManager provideInstance(AppModule module) {
    return provideProxy(module);
  }

  /**
   * Preconditions.checkNotNull returns the value unchanged when non-null, so the caller gets
   * exactly the module's object.
   */
  public static FavoritesManager provideProxy(AppModule instance) {
    return Preconditions.checkNotNull(
        instance.provideFavoritesManager(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
