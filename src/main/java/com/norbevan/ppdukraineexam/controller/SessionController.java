/*
 * Checks a server error string for a lost session and, on that one error, resets the app to the
 * login screen.
 */
package com.norbevan.ppdukraineexam.controller;

import com.norbevan.ppdukraineexam.MainActivity;

public class SessionController {

    /**
     * True for no error and for ordinary errors. A session taken over by another device
     * ("device id mismatch") logs the user out, opens the login screen and gives false.
     */
    public boolean checkSessionValid(String error) {
        // Only an exact, case-sensitive match triggers the reset; null counts as valid.
        if (error == null || !error.equals("device id mismatch")) {
            return true;
        }
        MainActivity controller = MainActivity.getInstance();
        // The relogin flag is stored before logout, the PRO status refresh and the screen change.
        controller.setCommunicationValue(MainActivity.IS_RELOGIN_NEEDED_KEY, true);
        new UserController().logout();
        controller.updateProAccountStatusFromSite();
        controller.setState(ViewStateController.ViewStateEnum.LOGIN);
        return false;
    }
}
