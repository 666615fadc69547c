/*
 * Stand-in for an outside library's in-memory cache (not served here). Nothing in this app puts anything in it, so
 * clear() only empties an empty map.
 */
package com.leon.assistivetouch.main.util;

import java.util.HashMap;
import java.util.Map;

public class MemoryCache {
    private static final Map<String, Object> cache = new HashMap<>();

    public static void clear() {
        cache.clear();
    }
}
