package com.parse;

/**
 * Parse keeps static state while Robolectric makes a new Application for each test, which
 * initializes Parse again: this clears it between tests.
 */
public final class ParseReset {

    public static void reset() {
        try {
            Parse.destroy();
        } catch (RuntimeException e) {
            // destroy can fail in ParseCommandCache.onDestroy; the plugins are reset below anyway.
        }
        ParseCorePlugins.getInstance().reset();
        ParsePlugins.reset();
    }
}
