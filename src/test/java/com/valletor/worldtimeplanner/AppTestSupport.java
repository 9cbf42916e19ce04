package com.valletor.worldtimeplanner;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.lang.reflect.Field;

/**
 * Test helpers: a clean process for every test (the app's singletons outlive a Robolectric test),
 * and waiting for work that the app hands to other threads.
 */
final class AppTestSupport {
    private AppTestSupport() {
    }

    /** Forgets the app's singletons, as a new process would. */
    static void newProcess() throws Exception {
        setStatic(WCPersistentData.class, "wcPersistentData", null);
        setStatic(GoogleCalendarAPIWrapper.class, "m_googleCalAPIWrap", null);
        setStatic(GoogleCalendarAPIWrapper.class, "m_isInitialized", false);
        setStatic(InAppPurchaseWrapper.class, "m_inAppPurchaseWrapper", null);
    }

    static void setStatic(Class<?> cls, String name, Object value) throws Exception {
        Field field = cls.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    interface Condition {
        boolean holds() throws Exception;
    }

    /** Runs the main looper until the condition holds, for up to ten seconds. */
    static void idleUntil(Condition condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.holds()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not reached in time");
            }
            Thread.sleep(20);
        }
    }
}
