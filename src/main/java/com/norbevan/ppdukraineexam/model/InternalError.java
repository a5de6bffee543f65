/*
 * Constant error-message strings for failures found in the app, such as missing functionality, a
 * type mismatch or no provider.
 */
package com.norbevan.ppdukraineexam.model;

public interface InternalError {
    String NOT_IMPLEMENTED = "this functionality has not been developed yet";
    String TYPE_MISMATCH = "type mismatch";
    String DATA_PROVIDER_NOT_FOUND = "data provider not found";
    String USER_NOT_AUTHORIZED = "user not authorized";
}
