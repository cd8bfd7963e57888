package com.google.android.gms.tasks;

/**
 * Stand-in for Google Play services' tasks (see Task).
 */
public interface OnSuccessListener<T> {
    void onSuccess(T result);
}
