package pool;

import android.util.Log;

import androidx.core.util.Pools.Pool;
import androidx.core.util.Pools.SimplePool;

import java.util.ArrayList;
import java.util.List;

/**
 * Factory methods that wrap a SimplePool so that acquire never returns null. When the pool is empty,
 * the factory builds a new object.
 */
public abstract class Pools {

  /**
   * One shared do-nothing resetter serves every type, because reset ignores its argument.
   */
  private static final Resetter<Object> NO_OP_RESETTER = new Resetter<Object>() {
    @Override
    public void reset(Object object) {}
  };

  /**
   * Implemented by pooled objects whose state is marked when they are released to or
   * acquired from a pool.
   */
  public interface Poolable {
    AppRegion getState();
  }

  /**
   * Allows clients to reset state in an object before it is re-used in the future.
   *
   * @param <T> The type of object being reset.
   */
  public interface Resetter<T> {
    void reset(T object);
  }

  public interface Factory<T> {
    T create();
  }

  private static <T> Pool<T> withDefaultResetter(Pool<T> pool, Factory<T> factory) {
    return wrap(pool, factory, Pools.<T>defaultResetter());
  }

  private static <T> Pool<T> wrap(Pool<T> pool, Factory<T> factory, Resetter<T> resetter) {
    return new ManagedPool<>(pool, factory, resetter);
  }

  private static <T> Resetter<T> defaultResetter() {
    // This unchecked cast holds because the no-op reset never touches the object.
    return (Resetter<T>) NO_OP_RESETTER;
  }

  public static <T> Pool<T> create(int maxPoolSize, Factory<T> factory) {
    Pool<T> pool = new SimplePool(maxPoolSize);
    return withDefaultResetter(pool, factory);
  }

  /**
   * Passes 20 as the pool size.
   */
  public static  Pool<List> createDefault() {
    return createList(20);
  }

  /**
   * Lists are cleared on release, so acquire always yields an empty list.
   */
  public static Pool<List> createList(int poolSize) {
    Pool<List> pool = new SimplePool(poolSize);
    return wrap(pool, new Factory<List>() {
      @Override
      public List create() {
        return new ArrayList();
      }
    }, new Resetter<List>() {

      @Override
      public void reset(List list) {
        clearList(list);
      }

      public void clearList(List list) {
        list.clear();
      }
    });
  }

  private static final class ManagedPool<T> implements Pool<T> {

    private final Pool<T> delegate;
    private final Factory<T> factory;
    private final Resetter<T> resetter;

    ManagedPool(Pool<T> pool, Factory<T> factory, Resetter<T> resetter) {
      this.delegate = pool;
      this.factory = factory;
      this.resetter = resetter;
    }

    @Override
    public boolean release(Object instance) {
      // The object is marked and reset before the delegate sees it. It is reset even when the
      // delegate refuses it and release returns false.
      if (instance instanceof Poolable) {
        ((Poolable) instance).getState().setPooled(true);
      }
      resetter.reset((T) instance);
      return delegate.release((T) instance);
    }

    @Override
    public T acquire() {
      T result = delegate.acquire();
      // The pool is empty, so a fresh instance is built. It is logged only when the FactoryPools
      // tag is verbose.
      if (result == null) {
        result = factory.create();
        if (Log.isLoggable("FactoryPools", Log.VERBOSE)) {
          Log.v("FactoryPools", "Created new " + result.getClass());
        }
      }
      // Reused and freshly created Poolable objects are both marked as not pooled.
      if (result instanceof Poolable) {
        AppRegion value = ((Poolable) result).getState();
        value.setPooled(false);
      }
      return result;
    }
  }
}
