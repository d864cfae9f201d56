/*
 * Runtime-retained method annotation whose requestCode lets reflection match an annotated method
 * to a specific permission request.
 */
package com.valsatia.washcar.android.permission;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 标记权限申请成功后的回调方法
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD})
public @interface ZbPermissionSuccess {
    int requestCode();
}
