/*
 * A method annotation kept at runtime, so a protobuf writer can read each getter's field number
 * and integer encoding by reflection.
 */
package unnamed;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** The protobuf field number a getter's value is written under. */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface FieldNumber {
    /**
     * The protobuf field number; protobuf field numbers start at 1.
     */
    int tag();

    /** How an integer field is written. */
    IntEncoding intEncoding() default IntEncoding.DEFAULT;

    /** Plain varint, zig-zag varint, or fixed width. */
    enum IntEncoding { DEFAULT, SIGNED, FIXED }
}
