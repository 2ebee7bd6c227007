package pool;

/**
 * State mark of a pooled object: set when it is released to a pool, cleared when acquired.
 */
public abstract class AppRegion {
  public abstract void setPooled(boolean pooled);
}
