/*
 * Adapts AppModule.provideNavigator to Dagger's Factory interface. Calls run from get through
 * provideInstance to provideProxy and end in one module call. Nothing is cached, so each get
 * builds a fresh Navigator.
 */
package com.bradalio.radio.di;

import com.bradalio.radio.util.Navigator;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class NavigatorFactory implements Factory<Navigator> {
  private final AppModule module;

  public NavigatorFactory(AppModule module) {
    this.module = module;
  }

  @Override
  public Navigator get() {
    return provideInstance(module);
  }

  public static NavigatorFactory create(AppModule module) {
    return new NavigatorFactory(module);
  }

  public static Navigator provideInstance(AppModule module) {
    return provideProxy(module);
  }

  public static Navigator provideProxy(AppModule instance) {
    // Turns a null from the module into a NullPointerException carrying this message.
    return Preconditions.checkNotNull(
        instance.provideNavigator(),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
