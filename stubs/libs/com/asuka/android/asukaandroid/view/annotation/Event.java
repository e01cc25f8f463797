// Stand-in for the asuka framework's (com.asuka.android.asukaandroid) @Event: a method m(View) called on clicks of these views.
package com.asuka.android.asukaandroid.view.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Event {
    int[] value();
}
