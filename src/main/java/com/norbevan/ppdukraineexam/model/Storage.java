/*
 * Marker interface that declares no methods.
 */
package com.norbevan.ppdukraineexam.model;

public interface Storage {
}
