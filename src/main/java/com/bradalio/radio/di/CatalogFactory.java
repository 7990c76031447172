package com.bradalio.radio.di;

import com.bradalio.radio.library.LanguageFilter;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class CatalogFactory implements Factory<LanguageFilter> {
  private final AppModule module;

  public CatalogFactory(AppModule module) {
    this.module = module;
  }

  /**
   * Not memoized: each get() yields a fresh LanguageFilter. The one shared by the splash and
   * language screens comes from the component.
   */
  @Override
  public LanguageFilter get() {
    return provideInstance(module);
  }

  public static CatalogFactory create(AppModule module) {
    return new CatalogFactory(module);
  }

  public static LanguageFilter provideInstance(AppModule module) {
    return provideProxy(module);
  }

  public static LanguageFilter provideProxy(AppModule instance) {
    return Preconditions.checkNotNull(
        instance.provideCatalog(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
