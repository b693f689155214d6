/*
 * Stand-in for Firebase Instance ID (Google's push registration), which can't be had here.
 */
package com.google.firebase.iid;

public interface InstanceIdResult {
    String getToken();
}
