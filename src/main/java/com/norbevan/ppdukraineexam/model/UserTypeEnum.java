/*
 * Three user roles as plain constants with no data or behaviour.
 */
package com.norbevan.ppdukraineexam.model;

public enum UserTypeEnum {
    DEFAULT, TEACHER, MODERATOR
}
