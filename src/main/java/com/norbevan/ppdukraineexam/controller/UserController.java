/*
 * The sign-out entry point; all clearing is left to the DataController singleton's clearAllData().
 */
package com.norbevan.ppdukraineexam.controller;

public class UserController {

    /**
     * Signs the user out: the user's fields, favorites, statistics, categories and unsent changes
     * are cleared; device settings such as the language stay.
     */
    public void logout() {
        DataController.getInstance().clearAllData();
    }
}
