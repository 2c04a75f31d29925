package com.zalvovan.core;

/**
 * The session's progress, in order.
 */
public enum SessionStatus {
    NONE, INITIALIZING, INITIALIZED, SIGNED;

    /**
     * Negative, zero or positive as this status comes before, with or after other.
     */
    public int compare(SessionStatus other) {
        return compareTo(other);
    }
}
