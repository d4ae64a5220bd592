package model;

/**
 * Upload state of a picked file: not sent yet, being sent, sent, or failed.
 */
public enum FileStatus {
    NORMAL, START, COMPLETED, FAILED
}
