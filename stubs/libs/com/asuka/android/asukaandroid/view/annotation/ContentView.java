// Stand-in for the asuka framework's (com.asuka.android.asukaandroid) @ContentView: the layout of an AsukaActivity/AsukaFragment.
package com.asuka.android.asukaandroid.view.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface ContentView {
    int value();
}
