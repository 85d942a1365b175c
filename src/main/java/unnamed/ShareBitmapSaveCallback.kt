/*
 * Saves the loaded bitmap as a JPEG named by the shared state string in the share images
 * directory, then opens the share dialog.
 */
package unnamed

import android.graphics.Bitmap
import com.bravovel.freshstore.bean.ShareDataBean
import kotlin.jvm.internal.Ref

class ShareBitmapSaveCallback(
    private val state: Ref.ObjectRef<String>,
    private val bean: ShareDataBean
) : BitmapLoadCallback() {

    override fun onBitmapLoaded(bitmap: Bitmap?) {
        bitmap?.let { notNullBitmap ->
            val savePath = ShareConfig.instance.getDirectoryPath(ShareConfig.DirectoryType.images) + "/" + state.element + ".jpg"
            val file = BitmapUtils.saveBitmap(notNullBitmap, savePath)
            val filePath = file?.path

            // If saving gives no path, the dialog gets only the bitmap; otherwise it also gets the
            // file path.
            if (filePath.isNullOrEmpty()) {
                ShareHelper.showShareBeanDialog(bean, image = notNullBitmap)
            } else {
                ShareHelper.showShareBeanDialog(bean, file?.path, notNullBitmap)
            }
        }
    }
}
