/*
 * Takes a loaded bitmap, saves it as a JPEG in the share images directory under the name held in
 * imageName, and then shares the image together with the text. If saving gives a null or empty
 * path, only the text is shared. A null bitmap shares nothing.
 */
package com.bravovel.freshstore.ui.h5webview

import android.graphics.Bitmap

import kotlin.jvm.internal.Ref

import unnamed.BitmapLoadCallback
import unnamed.BitmapUtils
import unnamed.ShareConfig
import unnamed.ShareHelper

/**
 * 保存加载好的图片后，连同文字一起分享
 */
class ImageShareCallback(
    private val imageName: Ref.ObjectRef<String>,
    private val shareContent: String
) : BitmapLoadCallback() {
    override fun onBitmapLoaded(bitmap: Bitmap?) {
        if (bitmap != null) {
            var file = BitmapUtils.saveBitmap(
                bitmap, "${ShareConfig.instance
                    .getDirectoryPath(ShareConfig.DirectoryType.images)}/${imageName.element}.jpg"
            )?.path
            if (file == null || file.isEmpty()) {
                ShareHelper.shareText(shareContent, "2")
            } else {
                ShareHelper.shareImage(shareContent, file, "2", bitmap)
            }
        }
    }

}
