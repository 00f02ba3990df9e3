/*
 * Hands out ids of the form prefix-number, with one counter per class kept in a static registry
 * keyed by class. generateId(Class) registers a class on its first use, with its simple name as
 * prefix and a start of 1. For example, the first two FeatureImpl ids are FeatureImpl-1 and
 * FeatureImpl-2. Counters are AtomicLong, so concurrent calls on one generator get distinct
 * numbers.
 */
package com.torvolio.miri.studio.core.models.impl;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

public class NavigationIdGenerator {

    private static final Map<Class<?>, NavigationIdGenerator> registry = Collections.synchronizedMap(new HashMap<>());

    /**
     * A class keeps its first generator. A new class whose prefix is already registered shares
     * that generator's counter, and startIndex is ignored. Synchronized, so that two threads
     * registering at once get the same generator.
     */
    public static final synchronized NavigationIdGenerator registerGenerator(Class<?> clz, String prefix, long startIndex) {
        NavigationIdGenerator generator = getRegisteredGenerator(clz);
        if(generator == null) {
            generator = registry.values().stream()
                    .filter(gen -> gen.prefix.equals(prefix))
                    .findFirst().orElse(new NavigationIdGenerator(prefix, startIndex));
            registry.put(clz, generator);
        }
        return generator;
    }

    public static final NavigationIdGenerator getRegisteredGenerator(Class<?> clz) {
        return registry.get(clz);
    }

    public static final String generateId(Class<?> clz) {
        NavigationIdGenerator generator = registry.get(clz);
        // This lookup is not locked, but registerGenerator is synchronized and checks the registry
        // again. Two threads that both find no generator here therefore end up with the same one.
        if(generator == null) {
            generator = registerGenerator(clz, clz.getSimpleName(), 1);
        }
        return generator.generateId();
    }

    private AtomicLong index = new AtomicLong(1);
    private String prefix = "";

    NavigationIdGenerator(String prefix) {
        this.prefix = prefix;
    }

    NavigationIdGenerator(String prefix, long startIndex) {
        this.prefix = prefix;
        index.set(startIndex);
    }

    public String generateId() {
        // getAndIncrement returns the current value and then advances it, so getIndex afterwards
        // reports the next number to hand out.
        return prefix + "-" + index.getAndIncrement();
    }

    public long getIndex() {
        return index.get();
    }
}
