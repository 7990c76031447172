/*
 * A Dagger Factory for BitrateFilter. get() goes through provideInstance to provideProxy, which
 * asks AppModule.provideBitrateFilter and rejects a null result.
 */
package com.bradalio.radio.di;

import com.bradalio.radio.library.BitrateFilter;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class BitrateFilterFactory implements Factory<BitrateFilter> {
  /**
   * Nothing is cached: every get() calls the module again and returns whatever it supplies.
   */
  private final AppModule module;

  public BitrateFilterFactory(AppModule module) {
    this.module = module;
  }

  @Override
  public BitrateFilter get() {
    return provideInstance(module);
  }

  public static BitrateFilterFactory create(AppModule module) {
    return new BitrateFilterFactory(module);
  }

  /**
   * Static, so callers holding only the module take the same path as get().
   */
  public static BitrateFilter provideInstance(AppModule module) {
    return provideProxy(module);
  }

  /**
   * Throws NullPointerException carrying the message below if provideBitrateFilter returns null, so a
   * null BitrateFilter never reaches an injected field.
   */
  public static BitrateFilter provideProxy(AppModule instance) {
    return Preconditions.checkNotNull(
        instance.provideBitrateFilter(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
