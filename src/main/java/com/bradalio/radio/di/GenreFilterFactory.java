/*
 * A Dagger Factory for GenreFilter: get(), provideInstance and provideProxy all end in
 * AppModule.provideGenreFilter, and a null result throws.
 */
package com.bradalio.radio.di;

import com.bradalio.radio.library.GenreFilter;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class GenreFilterFactory implements Factory<GenreFilter> {
  private final AppModule module;

  public GenreFilterFactory(AppModule module) {
    this.module = module;
  }

  @Override
  public GenreFilter get() {
    return provideInstance(module);
  }

  public static GenreFilterFactory create(AppModule module) {
    return new GenreFilterFactory(module);
  }

  /**
   * Only forwards to provideProxy, so the null check applies to static callers too.
   */
  public static GenreFilter provideInstance(AppModule module) {
    return provideProxy(module);
  }

  /**
   * A null GenreFilter fails here with NullPointerException at the first get(), not at component
   * build, because the component creates providers lazily.
   */
  public static GenreFilter provideProxy(AppModule instance) {
    return Preconditions.checkNotNull(
        instance.provideGenreFilter(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
