// Stand-in for React Native's bridge types (com.facebook.react, an engine; the served 0.20.1 keeps these
// maps in native code that does not load on the JVM). Maps and arrays hold their values in Java; there is
// no JavaScript engine, so events sent to JS go nowhere.
package com.facebook.react.bridge;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Marks a native module method that JS may call. */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface ReactMethod {
}
