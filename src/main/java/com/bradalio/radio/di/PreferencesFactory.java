package com.bradalio.radio.di;

import com.bradalio.radio.library.GenreFilter;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class PreferencesFactory implements Factory<GenreFilter> {
  private final AppModule module;

  public PreferencesFactory(AppModule module) {
    this.module = module;
  }

  @Override
  public GenreFilter get() {
    return provideInstance(module);
  }

  public static PreferencesFactory create(AppModule module) {
    return new PreferencesFactory(module);
  }

  public static GenreFilter provideInstance(AppModule module) {
    return provideProxy(module);
  }

  /**
   * A null GenreFilter fails here with NullPointerException at the first get(), not at component
   * build, because the component creates providers lazily.
   */
  public static GenreFilter provideProxy(AppModule instance) {
    return Preconditions.checkNotNull(
        instance.providePreferences(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
