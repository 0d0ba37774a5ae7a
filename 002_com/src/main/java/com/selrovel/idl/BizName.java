/*
 * Type-level annotation kept at runtime, carrying one required string value that reflection can
 * read from the annotated type.
 */
package com.selrovel.idl;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 
 * 该注解用于端云通信过程中，接口的name的获取，即调用的方法
 * 将该方法参与于任意一个接口
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE})
public @interface BizName {

    String value();
}
