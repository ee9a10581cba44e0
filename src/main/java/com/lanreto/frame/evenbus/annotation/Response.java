package com.lanreto.frame.evenbus.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Marks a method xxx(Object event) that receives replies with the given tag (empty: the default tag). */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Response {
    /**
     * Compared with the request's tag; empty stands for REQUEST_DEFULT_TAG.
     */
    String tag() default "";
}
