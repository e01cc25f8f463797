// Stand-in for the asuka framework's (com.asuka.android.asukaandroid) @ViewInject: a field filled with the view of this id.
package com.asuka.android.asukaandroid.view.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface ViewInject {
    int value();
}
