/*
 * Draws random ints in a half-open range, and random strings of the 52 ASCII letters, from one
 * shared Random.
 */
package com.xy.lib.util;

import java.util.Random;

public class RandomUtils {
    private static final String LETTERS = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
    private static final Random RANDOM = new Random();

    /**
     * From min inclusive to max exclusive: randomInt(0, 3) gives 0, 1 or 2.
     */
    public static int randomInt(int min, int max) {
        // max must exceed min, because nextInt throws for a bound of zero or less, so randomInt(5,
        // 5) throws.
        return min + RANDOM.nextInt(max - min);
    }

    public static String randomLetters(int length) {
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            sb.append(LETTERS.charAt(RANDOM.nextInt(LETTERS.length())));
        }
        return sb.toString();
    }
}
