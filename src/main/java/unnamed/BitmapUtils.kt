/*
 * Bitmap helpers for decoding with downsampling and EXIF rotation, RenderScript blurring, encoding
 * to JPEG or PNG bytes or files, scaling, circular cropping and tinting ImageViews.
 * decodeSampledBitmap chains bounds-only decoding, a sample size, full decoding, readExifDegree
 * and rotateBitmap. blurBitmap, rotateBitmap (when it makes a new bitmap) and compressBytes (on
 * its decoded copy) recycle bitmaps, so callers must not reuse a bitmap they passed to blurBitmap
 * or rotateBitmap. Tinting runs tintImageView → tintImageViewWithAlpha → applyColorMatrixFilter.
 */
package unnamed

import android.annotation.TargetApi
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorMatrixColorFilter
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.media.ExifInterface
import android.renderscript.Allocation
import android.renderscript.Element
import android.renderscript.RenderScript
import android.renderscript.ScriptIntrinsicBlur
import android.widget.ImageView
import com.blankj.utilcode.util.LogUtils
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

object BitmapUtils {
    /**
     * Each dimension is multiplied by this before blurring, so a 1000x500 bitmap is blurred at
     * 400x200.
     */
    const val DEFAULT_SCALE = 0.4f
    /**
     * Applied in pixels of the downscaled image, so with the default scale a radius of 7 covers
     * about 17.5 original pixels.
     */
    const val DEFAULT_RADIUS = 7

    @JvmStatic
    @TargetApi(17)
    fun blurBitmap(context: Context, bitmap: Bitmap, scale: Float = DEFAULT_SCALE, radius: Int = DEFAULT_RADIUS): Bitmap {
        // If rounding yields 0 (a tiny bitmap times a small scale), createScaledBitmap throws
        // IllegalArgumentException.
        val width = Math.round(bitmap.width * scale)
        val height = Math.round(bitmap.height * scale)
        val inputBitmap = Bitmap.createScaledBitmap(bitmap, width, height, false)
        val outputBitmap = Bitmap.createBitmap(inputBitmap)
        val rs = RenderScript.create(context)
        val blurScript = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs))
        val inAllocation = Allocation.createFromBitmap(rs, inputBitmap)
        val outAllocation = Allocation.createFromBitmap(rs, outputBitmap)
        blurScript.setRadius(radius.toFloat())
        blurScript.setInput(inAllocation)
        blurScript.forEach(outAllocation)
        // The script wrote into the allocation, so the pixels must be copied back before the
        // RenderScript context is destroyed.
        outAllocation.copyTo(outputBitmap)
        rs.destroy()
        // The caller's bitmap is recycled here, and the result keeps the reduced size, so callers
        // have to stretch it for display.
        bitmap.recycle()
        return outputBitmap
    }

    /**
     * Encodes as JPEG at quality 100, so any alpha channel is lost, and returns null for a null or
     * recycled bitmap or when encoding throws.
     */
    fun bitmapToBytes(bitmap: Bitmap?): ByteArray? {
        if (bitmap == null || bitmap.isRecycled) {
            LogUtils.d("BitmapUtils", "bitmap2Bytes bitmap == null or bitmap.isRecycled()")
            return null
        }
        var baos: ByteArrayOutputStream? = null
        try {
            baos = ByteArrayOutputStream()
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos)
            if (baos.toByteArray() == null) {
                LogUtils.d("BitmapUtils", "bitmap2Bytes byteArrayOutputStream toByteArray=null")
            }
            return baos.toByteArray()
        } catch (e: Exception) {
            LogUtils.d("BitmapUtils", e.toString())
            return null
        } finally {
            try {
                // Closing a ByteArrayOutputStream has no effect, so the ignored exception cannot
                // lose data.
                if (baos != null) baos.close()
            } catch (e: IOException) {
                // Do nothing
            }

        }
    }

    fun compressBytes(bytes: ByteArray?, sizeLimit: Int): ByteArray? {
        // Input at or below the limit is returned as the same array without re-encoding.
        if (bytes == null || bytes.size <= sizeLimit) return bytes
        val baos = ByteArrayOutputStream()//新建一个字节输出流
        val bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
        var isCompressed = false//是否成功压缩过
        var count = 1// 重试次数
        //限制重试次数
        while (!isCompressed && count <= 10) {
            // Quality falls by a factor of 0.8 on each try, truncated to Int: 80, 64, 51, 40, 32,
            // 26, 20, 16, 13, 10 for counts 1 to 10.
            val q = 100.0 * Math.pow(0.80, count.toDouble())
            bitmap.compress(Bitmap.CompressFormat.JPEG, q.toInt(), baos)//压缩bitmap到baos
            //判断是否压缩到了sizeLimit以内
            if (baos.size() < sizeLimit) {
                isCompressed = true
            } else {//否则降低质量继续压缩
                // compress appends to the stream, so without this reset the next attempt would be
                // added after the previous one.
                baos.reset()//重置baos
                ++count
            }
        }
        val result = baos.toByteArray()
        //收尾,回收垃圾
        if (!bitmap.isRecycled) {
            bitmap.recycle()
        }
        if (result.size > sizeLimit) LogUtils.d("BitmapUtils", "compressBitmap cannot compress to " + sizeLimit + ", after compress size=" + result.size)
        return result
    }

    /**
     * 读取图片文件旋转的角度
     *
     * @param path 图片绝对路径
     * @return 图片旋转的角度
     */
    fun readExifDegree(path: String): Int {
        // Stays 0 for ORIENTATION_NORMAL, unreadable files and any tag other than
        // ROTATE_90/180/270 and TRANSVERSE; TRANSVERSE yields -1 rather than an angle.
        var degree = 0
        try {
            val exifInterface = ExifInterface(path)
            val orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)
            when (orientation) {
                ExifInterface.ORIENTATION_ROTATE_90 -> degree = 90
                ExifInterface.ORIENTATION_ROTATE_180 -> degree = 180
                ExifInterface.ORIENTATION_ROTATE_270 -> degree = 270
                ExifInterface.ORIENTATION_TRANSVERSE -> degree = -1
            }
        } catch (e: IOException) {
            e.printStackTrace()
        }

        return degree
    }

    /**
     * 获取图片尺寸
     *
     * @param bmpPath 图片路径
     * @return size [width,height]
     */
    fun getBitmapSize(bmpPath: String): IntArray {
        // Stays [0, 0] if an exception is thrown before the first assignments; if decoding fails,
        // BitmapFactory reports -1 for both bounds.
        val size = IntArray(2)
        try {
            val options = BitmapFactory.Options()
            //不读取像素数组到内存中，仅读取图片的信息
            options.inJustDecodeBounds = true
            BitmapFactory.decodeFile(bmpPath, options)
            var imageWidth = options.outWidth
            var imageHeight = options.outHeight
            size[0] = imageWidth
            size[1] = imageHeight
            val exifInterface = ExifInterface(bmpPath)
            val orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)
            when (orientation) {
                // A 4000x3000 image tagged ROTATE_90 is reported as [3000, 4000], the size after
                // the rotation is applied.
                ExifInterface.ORIENTATION_ROTATE_90, ExifInterface.ORIENTATION_ROTATE_270 -> {
                    size[0] = imageHeight
                    size[1] = imageWidth
                }
                else -> {
                    size[0] = imageWidth
                    size[1] = imageHeight
                }
            }
        } catch (e: Exception) {
        }

        return size
    }

    /**
     * 按照最大宽度对Bitmap降低采样
     */
    fun decodeSampledBitmap(filePath: String, maxWidth: Int): Bitmap? {
        if (filePath.length == 0) {
            return null
        }
        val options = BitmapFactory.Options()
        try {
            options.inJustDecodeBounds = true
            BitmapFactory.decodeFile(filePath, options)
            // For images wider than maxWidth the sample size is width / maxWidth + 1: 3000 with
            // maxWidth 1080 gives 2 + 1 = 3; otherwise it is 1.
            var width = options.outWidth
            if (width > maxWidth) {
                width /= maxWidth
                width++
            } else {
                width = 1
            }
            // Must be reset, or the second decode would again read only bounds and return no
            // bitmap.
            options.inJustDecodeBounds = false
            options.inSampleSize = width
        } catch (e: Exception) {
            e.printStackTrace()
        }

        val photo = BitmapFactory.decodeFile(filePath, options) ?: return null

        // rotateBitmap recycles photo whenever it returns a new bitmap.
        val degree = readExifDegree(filePath)
        //按图片的角度进行旋转
        return rotateBitmap(photo, degree)
    }

    /**
     * 将bitmap缩放成指定大小，原始图片可能失真
     */
    fun scaleBitmap(bitmap: Bitmap?, newWidth: Int, newHeight: Int): Bitmap? {
        if (null == bitmap) {
            return null
        }
        val width = bitmap.width
        val height = bitmap.height
        val matrix = Matrix()
        // Each axis is scaled independently, so 200x100 to 100x100 gives factors 0.5 and 1.0 and
        // the aspect ratio is not kept.
        val scaleWidht = newWidth * 1.0f / width
        val scaleHeight = newHeight * 1.0f / height
        matrix.postScale(scaleWidht, scaleHeight)
        return Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true)
    }

    fun rotateBitmap(bm: Bitmap, orientationDegree: Int): Bitmap {
        val m = Matrix()
        m.postRotate(orientationDegree.toFloat())
        var bm1: Bitmap? = null
        try {
            // On OutOfMemoryError the unrotated input is returned instead.
            bm1 = Bitmap.createBitmap(bm, 0, 0, bm.width, bm.height, m, true)
        } catch (ex: OutOfMemoryError) {
            ex.printStackTrace()
        }

        if (bm1 == null) bm1 = bm
        // Skips recycling when createBitmap returned the source itself or the rotation failed, so
        // the returned bitmap is never recycled.
        if (bm != bm1) bm.recycle()
        return bm1
    }

    fun saveBitmap(bitmap: Bitmap, storePath: String): File? {
        var fos: FileOutputStream? = null
        try {
            fos = FileOutputStream(storePath)
            // PNG is lossless, so the quality argument is ignored; null is returned when opening
            // or compressing throws.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos)
        } catch (e: Exception) {
            e.printStackTrace()
            return null
        } finally {
            try {
                if (fos != null) {
                    fos.close()
                }
            } catch (e1: IOException) {
                e1.printStackTrace()
            }
        }

        return File(storePath)
    }

    /**
     * ImageView的着色(png不会失真，jpg、bmp部分颜色会失真)
     *
     * @param icon ImageView
     * @param pixel Color.xxx
     */
    fun tintImageView(icon: ImageView, pixel: Int) {
        // 255 keeps the image's own alpha unchanged.
        tintImageViewWithAlpha(icon, pixel, 255)
    }

    fun tintImageViewWithAlpha(icon: ImageView,
                               pixel: Int,
                               alpha: Int) {
        val redPass = Color.red(pixel)
        val greenPass = Color.green(pixel)
        val bluePass = Color.blue(pixel)
        applyColorMatrixFilter(icon, redPass, greenPass, bluePass, alpha)
    }

    fun applyColorMatrixFilter(icon: ImageView,
                               redPass: Int,
                               greenPass: Int,
                               bluePass: Int,
                               alpha: Int) {
        // In this 4x5 matrix every colour row has zero weights and a constant offset, so R, G and
        // B become the given values whatever the source; alpha becomes source alpha × alpha/255
        // (128 gives about half), so only the icon's shape shows.
        val cm = floatArrayOf(0f, 0f, 0f, 0f, redPass.toFloat(), 0f, 0f, 0f, 0f, greenPass.toFloat(), 0f, 0f, 0f, 0f, bluePass.toFloat(), 0f, 0f, 0f, alpha.toFloat() / 255, 0f)
        icon.setColorFilter(ColorMatrixColorFilter(cm))
    }

    /**
     * 获得圆形图片的方法
     */
    fun toCircleBitmap(bitmap: Bitmap): Bitmap? {
        var width = bitmap.width
        var height = bitmap.height
        var left = 0f
        var top = 0f
        var right = 0f
        var bottom = 0f
        val roundPx: Float
        // Portrait images use their top square and landscape images a centred square: 300x200
        // gives clip 50, source columns 50 to 250, a 200x200 output and radius 100.
        if (width <= height) {
            roundPx = (width / 2).toFloat()

            top = 0f
            bottom = width.toFloat()
            left = 0f
            right = width.toFloat()
            height = width
        } else {
            roundPx = (height / 2).toFloat()

            val clip = ((width - height) / 2).toFloat()

            left = clip
            right = width - clip
            top = 0f
            bottom = height.toFloat()
            width = height
        }

        val output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(output)
        // Only this colour's alpha matters, because SRC_IN later takes colour from the bitmap.
        val color = -0xbdbdbe
        val paint = Paint()
        val src = Rect(left.toInt(), top.toInt(), right.toInt(), bottom.toInt())
        val dst = Rect(0, 0, width, height)
        paint.isAntiAlias = true//设置画笔无锯齿
        // Clears to transparent so everything outside the circle stays transparent.
        canvas.drawARGB(0, 0, 0, 0)//填充整个Canvas
        paint.color = color
        canvas.drawCircle(roundPx, roundPx, roundPx, paint)//以Bitmap的宽或高的一半作为园的半径画圆
        // SRC_IN keeps bitmap pixels only where the circle was drawn.
        paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)//设置相交模式
        canvas.drawBitmap(bitmap, src, dst, paint)
        return output
    }
}
