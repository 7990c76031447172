/*
 * A Dagger Factory for LanguageFilter. It supplies whatever AppModule.provideLanguageFilter
 * returns, through provideInstance and provideProxy, and rejects null.
 */
package com.bradalio.radio.di;

import com.bradalio.radio.library.LanguageFilter;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class LanguageFilterFactory implements Factory<LanguageFilter> {
  private final AppModule module;

  public LanguageFilterFactory(AppModule module) {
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

  /**
   * create and the public constructor do the same thing: keep the module for later get() calls.
   */
  public static LanguageFilterFactory create(AppModule module) {
    return new LanguageFilterFactory(module);
  }

  public static LanguageFilter provideInstance(AppModule module) {
    return provideProxy(module);
  }

  /**
   * A null from the module surfaces as a NullPointerException carrying the message below, at the
   * call that asked for the filter.
   */
  public static LanguageFilter provideProxy(AppModule instance) {
    return Preconditions.checkNotNull(
        instance.provideLanguageFilter(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
