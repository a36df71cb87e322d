// Stand-in for simple-android-bridge's NativeCall (not served here): marks the methods of a
// DefaultJSInterface that the page's JavaScript may call.
package de.andycandy.android.bridge;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface NativeCall {
    CallType value();
}
