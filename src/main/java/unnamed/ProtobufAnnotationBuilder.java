/*
 * Builds FieldNumber annotation values in code. The builder collects a tag and an int encoding
 * that defaults to DEFAULT, and build wraps them in a ProtobufAnnotation with final fields. That
 * class reports FieldNumber as its annotation type and compares equal to any FieldNumber with the
 * same tag and encoding.
 */
package unnamed;

import java.lang.annotation.Annotation;

public final class ProtobufAnnotationBuilder {
    /**
     * Stays zero until setTag is called.
     */
    public int tag;
    public FieldNumber.IntEncoding intEncoding;

    public ProtobufAnnotationBuilder() {
        intEncoding = FieldNumber.IntEncoding.DEFAULT;
    }

    public static ProtobufAnnotationBuilder create() {
        return new ProtobufAnnotationBuilder();
    }

    /**
     * Each call makes a new instance from the current fields, so later setter calls do not change
     * instances already built.
     */
    public FieldNumber build() {
        return new ProtobufAnnotation(tag, intEncoding);
    }

    public ProtobufAnnotationBuilder setIntEncoding(
            FieldNumber.IntEncoding intEncoding) {
        this.intEncoding = intEncoding;
        return this;
    }

    public ProtobufAnnotationBuilder setTag(int tag) {
        this.tag = tag;
        return this;
    }

    public static final class ProtobufAnnotation implements FieldNumber {

        public final int tag;
        public final FieldNumber.IntEncoding intEncoding;

        public ProtobufAnnotation(int tag, FieldNumber.IntEncoding intEncoding) {
            this.tag = tag;
            this.intEncoding = intEncoding;
        }

        @Override
        public Class<? extends Annotation> annotationType() {
            return FieldNumber.class;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (!(obj instanceof FieldNumber)) {
                return false;
            }
            FieldNumber other = (FieldNumber) obj;
            // Compares through the FieldNumber accessors, so it can match any FieldNumber
            // implementation, not only this class.
            return this.tag == other.tag() && this.intEncoding.equals(other.intEncoding());
        }

        @Override
        public int hashCode() {
            // XORs each member's hash with its own constant and adds the two results.
            return (14552422 ^ tag) + (2041407134 ^ intEncoding.hashCode());
        }

        @Override
        public IntEncoding intEncoding() {
            return intEncoding;
        }

        @Override
        public int tag() {
            return tag;
        }

        @Override
        public String toString() {
            return "@com.google.firebase.encoders.proto.Protobuf(" + "tag=" + tag + "intEncoding=" + intEncoding + ")";
        }
    }
}
