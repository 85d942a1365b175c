/*
 * The dialog does all its setup in init: it inflates the invite layout, shows the nickname, draws
 * shareUrl as a QR bitmap and makes the close icon dismiss the dialog.
 */
package unnamed

import android.app.Dialog
import android.content.Context
import android.widget.ImageView
import android.widget.TextView
import com.bravovel.freshstore.R
import com.bumptech.glide.Glide

/** Face-to-face invite: the inviter's picture and name over a QR code of the invite link. */
class InviteCodeDialog(context: Context, portrait: String?, nickName: String?, shareUrl: String) : Dialog(context) {
    init {
        setContentView(R.layout.dialog_invite_code)
        val avatar = findViewById<ImageView>(R.id.inviteAvatarIv)
        // With no portrait, the avatar keeps whatever image the layout gives it.
        if (!portrait.isNullOrEmpty()) Glide.with(context).load(portrait).into(avatar)
        findViewById<TextView>(R.id.inviteNameTv).text = nickName
        // The QR side is converted from 200dp to px, so the code has the same physical size on
        // every screen density.
        val side = DensityUtils.dp2px(200f)
        findViewById<ImageView>(R.id.inviteQrIv).setImageBitmap(ShareUtils.qrCode(shareUrl, side))
        findViewById<ImageView>(R.id.inviteCloseIv).setOnClickListener { dismiss() }
    }
}
