// Stand-in for AHibernate's @Column (not the real library): marks a field stored as a column.
// An empty name means the field's own name; SQLite keeps no declared length, so length is only
// recorded.
package com.tgb.lk.ahibernate.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Column {
    String name() default "";

    int length() default 0;
}
