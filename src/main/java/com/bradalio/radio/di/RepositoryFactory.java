package com.bradalio.radio.di;

import com.bradalio.radio.library.BitrateFilter;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class RepositoryFactory implements Factory<BitrateFilter> {
  private final AppModule module;

  public RepositoryFactory(AppModule module) {
    this.module = module;
  }

  @Override
  public BitrateFilter get() {
    return provideInstance(module);
  }

  public static RepositoryFactory create(AppModule module) {
    return new RepositoryFactory(module);
  }

  public static BitrateFilter provideInstance(AppModule module) {
    return provideProxy(module);
  }

  /**
   * Throws NullPointerException carrying the message below if provideRepository returns null, so a
   * null BitrateFilter never reaches an injected field.
   */
  public static BitrateFilter provideProxy(AppModule instance) {
    return Preconditions.checkNotNull(
        instance.provideRepository(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
