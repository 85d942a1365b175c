package unnamed;

import java.io.IOException;
import java.util.Set;
import java.util.zip.ZipFile;

/**
 * Interface for zip file processing.
 */
public interface ZipFileProcessor {
    /**
     * fileNames is a raw Set, so its element type is not checked.
     */
    void process(ZipFile zipFile, Set fileNames) throws IOException;
}
