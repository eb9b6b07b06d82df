package com.ixrerex.netswipe.sdk.crypto;

import java.io.UnsupportedEncodingException;
import java.util.Random;

public class StringDecryptor {
    /**
     * XORs the input with bytes from java.util.Random(seed). A given seed always yields the same
     * bytes, and the result is decoded as UTF-8.
     */
    public static String xorWithSeed(byte[] input, long seed) throws UnsupportedEncodingException {
        byte[] inputCopy = new byte[input.length];
        // fill the buffer with pseudorandom bytes from the given seed
        Random rand = new Random(seed);
        rand.nextBytes(inputCopy);
        // xor the encoded bytes against the pseudorandom byte array
        for (int i = 0; i < input.length; i++) {
            inputCopy[i] ^= input[i];
        }
        return new String(inputCopy, "UTF8");
    }
}
