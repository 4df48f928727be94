package kl.toolkit.bean;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a bean field filled from the JSON key of the same name by BaseJsonBean.createAnobject.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface FieldAttri {
    /**
     * Element type of an array field; Object means the field's own component type.
     */
    Class<?> arrayBase() default Object.class;
}
