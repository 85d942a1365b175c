package unnamed;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Defines the configuration of a module, showing which subcomponents compose the module. */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE})
public @interface ModuleDeclaration {
  /** The subcomponent types included in the defined module. */
  Class<?>[] subcomponents() default {};

  /** The module types included in the defined module. */
  Class<?>[] includes() default {};
}
