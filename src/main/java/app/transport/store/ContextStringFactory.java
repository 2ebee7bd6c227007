/*
 * Dagger factory that supplies a String derived from a Context through the datatransport
 * package-name factory. get takes the Context from the injected provider on each call and
 * delegates to provideString. A null result there is rejected with a NullPointerException carrying
 * the Dagger message.
 */
package app.transport.store;

import android.content.Context;
import com.google.android.datatransport.runtime.scheduling.persistence.EventStoreModule_PackageNameFactory;

import com.google.android.datatransport.runtime.dagger.internal.Factory;
import com.google.android.datatransport.runtime.dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ContextStringFactory implements Factory {
  private final Provider provider;

  public ContextStringFactory(Provider provider) {
    this.provider = provider;
  }

  public static ContextStringFactory create(Provider provider) {
    return new ContextStringFactory(provider);
  }

  public static String provideString(Context context) {
    return Preconditions.checkNotNull(
        EventStoreModule_PackageNameFactory.packageName(context), "Cannot return null from a non-@Nullable @Provides method"
    );
  }

  @Override
  public String get() {
    // The provider's value is cast to Context, so a provider of another type fails here with
    // ClassCastException.
    return provideString((Context) provider.get());
  }
}
