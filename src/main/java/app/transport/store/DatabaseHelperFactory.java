/*
 * Dagger factory that builds an SQLiteOpenHelper from a Context, a database name and a schema
 * version, each read from its own provider. The constructor and create only store the providers,
 * so nothing is read until get is called. newInstance hands the actual construction to the
 * datatransport SchemaManager factory.
 */
package app.transport.store;

import android.content.Context;
import android.database.sqlite.SQLiteOpenHelper;
import com.google.android.datatransport.runtime.scheduling.persistence.SchemaManager_Factory;

import com.google.android.datatransport.runtime.dagger.internal.Factory;

import javax.inject.Provider;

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

    public static SQLiteOpenHelper newInstance(Context context, String name, int version) {
        return SchemaManager_Factory.newInstance(context, name, version);
    }

    @Override
    public SQLiteOpenHelper get() {
        // The version is unboxed with intValue, so a null from its provider throws
        // NullPointerException and a non-Integer value throws ClassCastException.
        return newInstance((Context) contextProvider.get(), (String) nameProvider.get(), ((Integer) versionProvider.get()).intValue());
    }
}
