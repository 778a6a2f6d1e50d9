/*
 * Holds one value together with a deadline that is set once, one hour after construction, so
 * callers can tell when the value is stale.
 */
package cord.chronantivpn.hu.utils;

public class CacheUtils<Data> {
    private static final long CACHE_EXPIRATION_TIME = 3600000; //1 Hour
    private Data value;
    private long expiration;

    public CacheUtils(Data value) {
        this.value = value;
        expiration = System.currentTimeMillis() + CacheUtils.CACHE_EXPIRATION_TIME;
    }

    public Data getValue() {
        return this.value;
    }

    public long getExpiration() {
        return this.expiration;
    }

    public boolean isExpiration() {
        // Strict comparison: the value still counts as fresh during the exact deadline
        // millisecond.
        return (System.currentTimeMillis() > getExpiration());
    }
}
