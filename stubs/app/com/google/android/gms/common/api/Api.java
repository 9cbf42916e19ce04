package com.google.android.gms.common.api;

/**
 * STAND-IN for a Google Play services API that a GoogleApiClient can be built with.
 */
public final class Api<O> {
    private final String m_name;

    public Api(String name) {
        m_name = name;
    }

    @Override
    public String toString() {
        return m_name;
    }
}
