/*
 * Wraps a class and a cache key into an immutable value whose equals and hashCode both use the two
 * fields, so handles built separately for the same class and key compare equal and hash alike.
 */
package it.milato.repubblica.it.android.core;

import org.jetbrains.annotations.NotNull;

public class RequestHandle {

    @NotNull
    public final Class<?> clazz;
    @NotNull
    public final Object cacheKey;

    public RequestHandle( @NotNull Class<?> clazz,  @NotNull Object cacheKey) {
        this.clazz = clazz;
        this.cacheKey = cacheKey;
    }

    //region Equals and HashCode

    @Override
    public boolean equals( Object o) {
        boolean result = true;
        if (this != o) {
            if (o != null && getClass() == o.getClass()) {
                RequestHandle that = (RequestHandle) o;
                // The key is compared first; a handle with an equal key but a different class is
                // still unequal.
                if( !this.cacheKey.equals(that.cacheKey) ){
                    result = false;
                } else if( !this.clazz.equals(that.clazz) ){
                    result = false;
                }
            } else {
                result = false;
            }
        }
        return result;
    }

    @Override
    public int hashCode() {
        int result;
        result = clazz.hashCode();
        result = 31 * result + cacheKey.hashCode();
        return result;
    }

    //endregion

}
