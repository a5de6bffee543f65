/*
 * Robolectric shadow whose getInstance hands out one LinkMovementMethod, built on the first call
 * and kept in a static field for the rest of the run.
 */
package com.norbevan.ppdukraineexam;

import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * One LinkMovementMethod, as on a device: Robolectric's own shadow makes a new one per call, and
 * CommentTextView.setText and TextView.setMovementMethod would call each other without end.
 * Registered for every test in robolectric.properties.
 */
@Implements(LinkMovementMethod.class)
public class OneLinkMovementMethod {
    private static MovementMethod instance;

    @Implementation
    protected static MovementMethod getInstance() {
        // Later calls return that same object and never build a new one.
        return instance != null ? instance : (instance = new LinkMovementMethod());
    }
}
