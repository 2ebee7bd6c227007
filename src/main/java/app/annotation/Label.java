/*
 * Defines an annotation holding one text value that can be read at runtime.
 */
package app.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * RUNTIME retention keeps the label visible to reflection.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface Label {
    String value() default "";
}
