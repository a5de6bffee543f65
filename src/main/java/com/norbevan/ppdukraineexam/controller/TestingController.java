/*
 * Validates rules references; matches() needs the whole text to fit, so "8.2a", "8." or an empty
 * text fail.
 */
package com.norbevan.ppdukraineexam.controller;

public class TestingController {

    /**
     * A rules reference is numbers joined by dots, such as "8.2" or "1.14.1"; null is refused.
     */
    public boolean testPddSectionTarget(String target) {
        return target != null && target.matches("\\d+(\\.\\d+)*");
    }
}
