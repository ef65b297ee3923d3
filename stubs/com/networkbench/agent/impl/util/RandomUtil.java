// Stand-in for the networkbench (Tingyun) APM agent, which no registry serves.
package com.networkbench.agent.impl.util;

import java.security.SecureRandom;
import java.util.Random;

public final class RandomUtil {
    private static final Random RANDOM = new SecureRandom();

    private RandomUtil() {
    }

    public static Random getRandom() {
        return RANDOM;
    }
}
