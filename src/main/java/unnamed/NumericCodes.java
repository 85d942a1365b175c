/*
 * Groups int code constants in an annotation kept in class files but not at runtime.
 */
package unnamed;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.CLASS)
public @interface NumericCodes {
  int CODE_0 = 0;
  int CODE_1 = 1;
  int CODE_2 = 2;
  int CODE_3 = 3;
  int CODE_4 = 4;
  int CODE_5 = 5;
  int CODE_6 = 6;
  @Deprecated
  int CODE_10 = 10;
  int CODE_11 = 11;
}
