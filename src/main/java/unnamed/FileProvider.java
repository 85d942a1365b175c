/*
 * Supplies a File on demand through its single get method.
 */
package unnamed;

import java.io.File;

public interface FileProvider {

    File get();

}
