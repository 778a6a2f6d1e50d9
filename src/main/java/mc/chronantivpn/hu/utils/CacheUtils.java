/*
 * Wraps a value with an expiry time set one hour (3600000 ms) after construction; isExpiration
 * returns true once the current time passes that point.
 */
package mc.chronantivpn.hu.utils;

public class CacheUtils<Data> {

  private final long CACHE_EXPIRATION_TIME = 3600000L;
  private Data value;
  private long expiration;

  public CacheUtils(Data value) {
    this.value = value;
    this.expiration = System.currentTimeMillis() + CACHE_EXPIRATION_TIME;
  }

  public Data getValue() {
    return value;
  }

  public long getExpiration() {
    return expiration;
  }

  public boolean isExpiration() {
    if (System.currentTimeMillis() > getExpiration()) {
      return true;
    }
    return false;
  }
}
