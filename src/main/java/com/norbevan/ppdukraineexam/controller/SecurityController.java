/*
 * Maps a byte array to a string; decrypt returns null for every input.
 */
package com.norbevan.ppdukraineexam.controller;

public class SecurityController {

    public String decrypt(byte[] data) {
        // The question bank's decryption is not part of this source, so no bank is loaded.
        return null;
    }
}
