/*
 * Holds one lazily created ShareConfig whose base directory is chosen at construction. Above API
 * 23 (M) it is the app's internal files folder; otherwise it is a folder on external storage.
 * getDirectoryPath resolves a named subfolder under it and creates that subfolder when it is
 * missing.
 */
package unnamed

import android.os.Build
import android.os.Environment
import com.blankj.utilcode.util.Utils
import java.io.File

// 应用文件目录路径工具类
class ShareConfig {
    companion object {
        val instance: ShareConfig
            get() = SingletonHolder.instance
    }

    private object SingletonHolder {
        val instance = ShareConfig()
    }

    /**
     * Stays null if the init block throws. File(null, name) then resolves the name on its own.
     */
    var directory: File? = null

    init {
        try {
            directory = if (Build.VERSION.SDK_INT> Build.VERSION_CODES.M) {
                Utils.getApp().filesDir
            }else{
                File(Environment.getExternalStorageDirectory(), "Hatata")
            }
            // mkdir creates only the last folder, and its result is not checked.
            if (directory != null && !directory!!.exists()) {
                directory!!.mkdir()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    enum class DirectoryType(private val dirName: String) {
        avatars("avatars"), images("Images"), files("files"), error("error"), cache("cache");

        fun getDirName(): String {
            return dirName
        }
    }

    fun getDirectoryPath(dirEnum: DirectoryType): String {
        // For example, images resolves to directory/Images.
        val dir = File(directory, dirEnum.getDirName())
        if (!dir.exists()) {
            dir.mkdir()
        }
        return dir.path
    }
}
