/*
 * Keeps up to 100 twitter4j users in a process-wide ConcurrentLRUCache keyed by user id. Lookups
 * return null when an id is not cached.
 */
package com.ObleVel.biyontterpro.Util;

import com.ObleVel.biyontterpro.widget.ConcurrentLRUCache;

import java.util.Collection;

import twitter4j.User;

public class UserCache {
    private static final int USERSIZE = 100;
    private static ConcurrentLRUCache<Long, User> cache = new ConcurrentLRUCache<Long, User>(USERSIZE);

    public static User getUser(Long key) {
        return cache.containsKey(key) ? cache.get(key) : null;
    }

    public static boolean isUser(Long key) {
        return cache.containsKey(key);
    }

    public static Collection<User> getDataArray() {
        return cache.values();
    }

    public static void setUser(User data) {
        // The key is taken from the user itself, so a null user throws NullPointerException here.
        cache.put(data.getId(), data);
    }

    public static void deleteUser(Long key) {
        cache.remove(key);
    }
}
