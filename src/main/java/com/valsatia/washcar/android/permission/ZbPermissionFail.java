/*
 * Method annotation retained at runtime so reflection can find it, carrying the requestCode it
 * answers.
 */
package com.valsatia.washcar.android.permission;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD})
public @interface ZbPermissionFail {
    int requestCode();
}
