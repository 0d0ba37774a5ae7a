package com.selrovel.idl.security.log;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * On a service method: the properties of its parameters and result that the security log keeps
 * (includes) or leaves out (excludes).
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface SInfoField {

    String[] includes() default {};

    String[] excludes() default {};
}
