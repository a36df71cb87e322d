// Stand-in for simple-android-bridge's CallType (not served here): how JavaScript gets a native
// call's answer, as the return value (FULL_SYNC) or as a JavaScript Promise (FULL_PROMISE).
package de.andycandy.android.bridge;

public enum CallType {
    FULL_SYNC,
    FULL_PROMISE
}
