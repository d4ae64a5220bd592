package app.util;

/**
 * Callback that takes one argument and returns no value.
 */
public interface Callback<T> {

    /**
     * Receives one value; any result has to come through side effects.
     */
    void accept(T t);
}
