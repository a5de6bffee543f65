// Stand-in for the Facebook SDK's FacebookCallback: a login's outcome.
package com.facebook;

public interface FacebookCallback<T> {
    void onSuccess(T result);

    void onCancel();

    void onError(FacebookException error);
}
