/*
 * Annotation kept at runtime and placed on fields, carrying a url, a class, and an optional
 * imageForm that defaults to empty.
 */
package com.obdevel.study.connect.action;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(value = ElementType.FIELD)
@Retention(value = RetentionPolicy.RUNTIME)
public @interface ActionIndex {

	String url();
	String imageForm() default "";
	Class clazz();
}
