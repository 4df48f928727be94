/*
 * Has no Retention, so it gets class retention and runtime reflection cannot see it.
 */
package kl.toolkit.annotation;

/**
 * Marks code that still needs work; description says what.
 */
public @interface WaitForImporovement {
    String description() default "";
}
