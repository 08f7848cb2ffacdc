/*
 * Runtime-retained marker for types and fields that requires a Class value and carries a nullSafe
 * flag that defaults to true.
 */
package app.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE, ElementType.FIELD})
public @interface NullSafe {
    boolean nullSafe() default true;

    Class<?> value();
}
