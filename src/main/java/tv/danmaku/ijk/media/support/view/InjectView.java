/*
 * Marks a view field for ViewHelper.injectViews to fill from the id named by idName, searched
 * under parentIdName's view when one is given.
 */
package tv.danmaku.ijk.media.support.view;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface InjectView {

    String idName();
    String parentIdName() default "";
}
