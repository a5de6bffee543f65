/*
 * Constant error-message strings for request failures: wrong credentials, device-id limit or
 * mismatch, unregistered or inactive email, no connection, a null response or an unsupported
 * method.
 */
package com.norbevan.ppdukraineexam.model;

public interface ServerError {
    String WRONG_EMAIL_OR_PASSWORD = "password incorrect";
    String TOO_MANY_DEVICE_IDS = "too many device ids";
    String DEVICE_ID_MISMATCH = "device id mismatch";
    String EMAIL_NOT_REGISTERED = "email not registered";
    String EMAIL_NOT_ACTIVATED = "email not activated";
    String CHECK_INTERNET_CONNECTION = "check internet connection";
    String SERVER_RETURN_NULL = "Server side response is null";
    String NOT_IMPLEMENTED = "method not implemented or worked incorrect on server side";
}
