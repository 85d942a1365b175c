package unnamed

import java.io.IOException
import java.nio.file.FileVisitResult
import java.nio.file.Path
import java.nio.file.attribute.BasicFileAttributes

/**
 *
 * 遍历文件树中的文件
 */
@SinceKotlin("1.7")
interface PathVisitor {

    /**
     * 设置在访问目录中的条目之前调用的回调
     * @param callback 回调处理一个目录入口前
     */
    fun onPreVisitDirectory(callback: (dir: Path, attrs: BasicFileAttributes) -> FileVisitResult)

    /**
     * 设置在访问一个文件时调用的回调
     * @param callback 回调处理文件节点
     */
    fun onVisitFile(callback: (file: Path, attrs: BasicFileAttributes) -> FileVisitResult)

    /**
     * 访问文件失败
     * 设置在文件不能被访问时调用的回调
     * @param callback 回调处理文件节点
     */
    fun onVisitFileFailed(callback: (file: Path, exc: IOException) -> FileVisitResult)


    /**
     * 设置在访问一个目录的所有条目之后调用的回调
     * @param callback 回调处理一个目录入口后
     */
    fun onPostVisitDirectory(callback: (dir: Path, exc: IOException?) -> FileVisitResult)

}
