/*
 * Only a code is kept; the library's Status also carries a message and a resolution.
 */
package com.google.android.gms.common.api;

/**
 * STAND-IN for Google Play services' result status.
 */
public final class Status {
    public static final int SUCCESS = 0;
    private final int m_statusCode;

    public Status(int statusCode) {
        m_statusCode = statusCode;
    }

    public int getStatusCode() {
        return m_statusCode;
    }

    @Override
    public String toString() {
        return "Status{statusCode=" + m_statusCode + "}";
    }
}
