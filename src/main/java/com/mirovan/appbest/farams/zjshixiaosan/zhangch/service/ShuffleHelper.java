package com.mirovan.appbest.farams.zjshixiaosan.zhangch.service;

import java.util.Random;

/**
 * Picks random indices, avoiding a repeat of the last one when possible.
 */
class ShuffleHelper {
    private final Random random;
    private int lastIndex;

    ShuffleHelper() {
        random = new Random();
    }

    /**
     * length must be positive, or nextInt throws; with length 1 the repeat check is skipped so the
     * loop ends.
     */
    public int nextIndex(int length) {
        int next;
        do {
            next = random.nextInt(length);
        } while (next == lastIndex && length > 1);
        lastIndex = next;
        return next;
    }
}
