/*
 * Builds random strings of a fixed length by drawing each character uniformly from a symbol set.
 * By default a string is 21 characters from A–Z and 0–9, drawn with SecureRandom. The constructors
 * chain down to the three-argument one, which validates its input.
 */
package org.bramerel.gallery.utils;

import android.os.Build;

import java.security.SecureRandom;
import java.util.Locale;
import java.util.Objects;
import java.util.Random;

public class RandomStringGenerator {

    public static final String LOWERCASE_ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZ".toLowerCase(Locale.ROOT);

    private final Random random;
    private final char[] symbols;
    private final char[] buffer;

    public RandomStringGenerator(final int length, final Random random, final String symbols) {
        // Rejects a length below 1 and fewer than two symbols; null symbols fail with a
        // NullPointerException on length().
        if (length < 1) throw new IllegalArgumentException();
        if (symbols.length() < 2) throw new IllegalArgumentException();
        // Objects.requireNonNull needs API 19, so older devices ignore the supplied random and use
        // a plain Random.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT)
            this.random = Objects.requireNonNull(random);
        else {
            this.random = new Random();
        }
        this.symbols = symbols.toCharArray();
        this.buffer = new char[length];
    }

    public RandomStringGenerator(final int length, final Random random) {
        this(length, random, "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789");
    }

    public RandomStringGenerator(final int length) {
        this(length, new SecureRandom());
    }

    public RandomStringGenerator() {
        this(21);
    }

    public String nextString() {
        // The buffer is reused, so overlapping calls on one instance would write into the same
        // array; each returned String is its own copy.
        for (int idx = 0; idx < buffer.length; ++idx)
            buffer[idx] = symbols[random.nextInt(symbols.length)];
        return new String(buffer);
    }

}
