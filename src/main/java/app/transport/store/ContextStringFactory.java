package app.transport.store;

import android.content.Context;

import inject.Factory;
import inject.Preconditions;

import provider.Provider;

public final class ContextStringFactory implements Factory {
  private final Provider provider;

  public ContextStringFactory(Provider provider) {
    this.provider = provider;
  }

  public static ContextStringFactory create(Provider provider) {
    return new ContextStringFactory(provider);
  }

  /**
   * A null string fails here at provision time instead of reaching consumers.
   */
  public static String provideString(Context context) {
    return (String) Preconditions.checkNotNull(
        StringResources.resolveString(context), "Cannot return null from a non-@Nullable @Provides method"
    );
  }

  @Override
  public String get() {
    // The Context is fetched from the provider on every call; nothing is cached.
    return provideString((Context) provider.get());
  }
}
