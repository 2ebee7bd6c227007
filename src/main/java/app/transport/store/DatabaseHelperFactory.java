package app.transport.store;

import android.content.Context;

import inject.Factory;

import provider.Provider;

public final class DatabaseHelperFactory implements Factory {
    private final Provider contextProvider;
    private final Provider nameProvider;
    private final Provider versionProvider;

    public DatabaseHelperFactory(Provider contextProvider, Provider nameProvider, Provider versionProvider) {
        this.contextProvider = contextProvider;
        this.nameProvider = nameProvider;
        this.versionProvider = versionProvider;
    }

    public static DatabaseHelperFactory create(Provider contextProvider, Provider nameProvider, Provider versionProvider) {
        return new DatabaseHelperFactory(contextProvider, nameProvider, versionProvider);
    }

    /**
     * Builds a new helper on every call; this factory does no caching.
     */
    public static DatabaseHelper newInstance(Context context, String name, int version) {
        return new DatabaseHelper(context, name, version);
    }

    @Override
    public DatabaseHelper get() {
        // The version provider must yield an Integer; a null value throws NullPointerException
        // when unboxed.
        return newInstance((Context) contextProvider.get(), (String) nameProvider.get(), ((Integer) versionProvider.get()).intValue());
    }
}
