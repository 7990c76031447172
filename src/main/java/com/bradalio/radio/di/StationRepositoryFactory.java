/*
 * A Dagger Factory for StationRepository. Each get() asks AppModule.provideStationRepository anew
 * through provideInstance and provideProxy, and refuses a null repository with a
 * NullPointerException.
 */
package com.bradalio.radio.di;

import com.bradalio.radio.util.StationRepository;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class StationRepositoryFactory implements Factory<StationRepository> {
  private final AppModule module;

  public StationRepositoryFactory(AppModule module) {
    this.module = module;
  }

  /**
   * The module is asked again on each call, so whether callers share one repository depends on
   * what the module returns.
   */
  @Override
  public StationRepository get() {
    return provideInstance(module);
  }

  public static StationRepositoryFactory create(AppModule module) {
    return new StationRepositoryFactory(module);
  }

  public static StationRepository provideInstance(AppModule module) {
    return provideProxy(module);
  }

  /**
   * provideStationRepository reads RadioApplication.getInstance(), so this should only run once the
   * application object is available to supply its context.
   */
  public static StationRepository provideProxy(AppModule instance) {
    return Preconditions.checkNotNull(
        instance.provideStationRepository(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
