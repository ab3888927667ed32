/*
 * Field annotation kept at runtime, with separate serialize and deserialize flags that both
 * default to true.
 */
package cloud.eltetor.gson.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Expose {
  public boolean serialize() default true;
  public boolean deserialize() default true;
}
