/*
 * Turns share requests into system chooser intents. Text goes out as text/plain; pictures are
 * loaded through ImageHelper, saved as PNG files in the cache and sent by URI with read
 * permission. Posters copy the loaded picture into a mutable bitmap and draw a QR code of the link
 * on it. Every entry point ends in shareText or shareImage, which fall back to text when there is
 * no picture or it can't be saved.
 */
package unnamed

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Rect
import android.net.Uri
import com.blankj.utilcode.util.ImageUtils
import com.blankj.utilcode.util.UriUtils
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.qrcode.QRCodeWriter
import org.json.JSONObject
import wendu.dsbridge.CompletionHandler
import java.io.File
import java.net.URLEncoder

/**
 * Shares through the system share sheet: a text with its link, a picture, or a poster (a picture
 * with the link drawn on it as a QR code).
 */
object ShareUtils {

    /** A shop activity (e.g. an order's red packet): its title and the link friends open. */
    fun shareActivity(activity: Activity, title: String?, picture: String?, id: String?, sharingId: String?) {
        val link = "${AppConfig.H5_BASE_URL}?jumpNo=redPacket&jumpId=${id ?: ""}&sharingId=${sharingId ?: ""}"
        // listOfNotNull drops a null title, leaving the link alone.
        val text = listOfNotNull(title, link).joinToString("\n")
        if (picture.isNullOrEmpty()) {
            shareText(activity, text)
        } else {
            ImageHelper.load(activity, picture) { shareImage(activity, it, text) }
        }
    }

    /**
     * A poster: img with a QR code of url drawn at qrArea (left and top as fractions of the
     * picture's width and height, then the code's side as a fraction of its width).
     */
    fun sharePoster(activity: Activity, type: Int, title: String?, url: String, desc: String?, img: String?, qrArea: FloatArray) {
        val text = listOfNotNull(title, desc, url).filter { it.isNotBlank() }.joinToString("\n")
        if (img.isNullOrEmpty()) {
            shareText(activity, text)
            return
        }
        ImageHelper.load(activity, img) { picture ->
            val poster = picture.copy(Bitmap.Config.ARGB_8888, true)
            // The side comes from the width only, so the code is square; a 1000x1500 picture with
            // 0.2, 0.782, 0.1 gets a 100 px code at left 200, top 1173.
            val side = (poster.width * qrArea[2]).toInt()
            // When side rounds to 0 no code is drawn and the plain picture is shared.
            if (side > 0) {
                val left = (poster.width * qrArea[0]).toInt()
                val top = (poster.height * qrArea[1]).toInt()
                // qrCode renders exactly side pixels and the target rect is side square, so no
                // scaling happens; a null source rect takes the whole code.
                Canvas(poster).drawBitmap(qrCode(url, side), null, Rect(left, top, left + side, top + side), null)
            }
            // Type 0 sends every text line with the image; any other type sends only the title.
            shareImage(activity, poster, if (type == 0) text else title)
        }
    }

    /** A ready picture with its title (and description, when given). */
    fun shareBitmap(activity: Activity, bitmap: Bitmap, title: String?, desc: String?, subject: String?) {
        val intentText = listOfNotNull(title, desc).filter { it.isNotBlank() }.joinToString("\n")
        shareImage(activity, bitmap, intentText, subject)
    }

    /**
     * The page's share: position 0 shares the link with its text, any other the poster codeImg
     * (img when there is none) with the link's QR code. The page is told which one was chosen.
     */
    /** The same as shareActivity (a red packet activity's share). */
    fun share(activity: Activity, title: String?, picture: String?, id: String?, sharingId: String?) =
        shareActivity(activity, title, picture, id, sharingId)

    fun share(activity: Activity, position: Int, title: String?, url: String, desc: String?, img: String?,
              codeImg: String?, handler: CompletionHandler<Any>?) {
        if (position == 0) {
            shareText(activity, listOfNotNull(title, desc, url).filter { it.isNotBlank() }.joinToString("\n"))
        } else {
            // codeImg wins when present; the fractions place the code a fifth of the way across,
            // 78.2% down, a tenth of the width wide.
            sharePoster(activity, position, title, url, desc, if (codeImg.isNullOrEmpty()) img else codeImg,
                floatArrayOf(0.2f, 0.782f, 0.1f))
        }
        // The page hears back as soon as the share starts, before any image load or app choice
        // finishes; position 1 completes with {"type":1}.
        handler?.complete(JSONObject().put("type", position).toString())
    }

    /** The page's link share: its title, description and link as text (type and img as the page gives them). */
    fun shareLink(activity: Activity, type: Int, title: String?, desc: String?, link: String, img: String?) =
        share(activity, 0, title, link, desc, img, null, null)

    /** The page's poster share: posterUrl with link's QR code drawn at qrArea (as sharePoster). */
    fun shareImage(activity: Activity, type: Int, title: String?, desc: String?, link: String, posterUrl: String?, qrArea: FloatArray) =
        sharePoster(activity, type, title, link, desc, posterUrl, qrArea)

    /** Opens a WhatsApp chat with phone, the message text already typed. */
    fun openWhatsApp(activity: Activity, phone: String, text: String) {
        // Only text is URL-encoded; phone goes into the query as given.
        val uri = Uri.parse("https://api.whatsapp.com/send?phone=$phone&text=" + URLEncoder.encode(text, "UTF-8"))
        try {
            activity.startActivity(Intent(Intent.ACTION_VIEW, uri))
        } catch (e: ActivityNotFoundException) {
            // With no app to open the link, the exception's message is shown as a toast instead.
            ToastHelper.show(activity, e.message)
        }
    }

    fun shareText(activity: Activity, text: String) {
        val intent = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text)
        start(activity, intent)
    }

    fun shareImage(activity: Activity, bitmap: Bitmap, text: String?, subject: String? = null) {
        // A timestamped name gives each share its own file, so a later share doesn't overwrite one
        // still pending.
        val file = File(activity.cacheDir, "share/share_${System.currentTimeMillis()}.png")
        file.parentFile?.mkdirs()
        // A failed save falls back to sharing the text alone, which is empty when text is null.
        if (!ImageUtils.save(bitmap, file, Bitmap.CompressFormat.PNG)) {
            shareText(activity, text ?: "")
            return
        }
        val intent = Intent(Intent.ACTION_SEND).setType("image/*")
            .putExtra(Intent.EXTRA_STREAM, UriUtils.file2Uri(file))
            .putExtra(Intent.EXTRA_TEXT, text)
            .putExtra(Intent.EXTRA_SUBJECT, subject)
            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        start(activity, intent)
    }

    /** A black-on-white QR code of text, side pixels square. */
    fun qrCode(text: String, side: Int): Bitmap {
        // Margin 1 keeps a one-module border instead of the wider default, and the matrix comes
        // back at side by side pixels.
        val matrix = QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side, mapOf(EncodeHintType.MARGIN to 1))
        // Pixels fill row by row: index i is column i % side and row i / side, so with side 100,
        // index 250 is column 50 of row 2.
        val pixels = IntArray(side * side) { i -> if (matrix.get(i % side, i / side)) Color.BLACK else Color.WHITE }
        return Bitmap.createBitmap(pixels, side, side, Bitmap.Config.ARGB_8888)
    }

    private fun start(activity: Activity, intent: Intent) {
        try {
            activity.startActivity(Intent.createChooser(intent, null))
        } catch (e: ActivityNotFoundException) {
            ToastHelper.show(activity, e.message)
        }
    }
}
