package common;

/**
 * Something that holds resources until release() is called.
 */
public interface Releasable {
    void release();
}
