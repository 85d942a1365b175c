package unnamed;

import java.lang.annotation.Annotation;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Annotations for configuring module behavior.
 */
@Retention(RetentionPolicy.CLASS)
@Target(ElementType.TYPE)
public @interface ModuleConfig {

  /**
   * Marker with no members. CLASS retention keeps it in class files, but reflection cannot see it
   * at runtime.
   */
  @Retention(RetentionPolicy.CLASS)
  @Target(ElementType.TYPE)
  public @interface MarkerAnnotation {}

  /** Marks a type or method with annotation types to exclude. */
  @Retention(RetentionPolicy.CLASS)
  @Target({ElementType.TYPE, ElementType.METHOD})
  public @interface ExcludeAnnotation {

    /** The annotation types which should be excluded. */
    Class<? extends Annotation>[] exclude() default {};
  }
}
