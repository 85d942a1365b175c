package unnamed

import wendu.dsbridge.CompletionHandler as Callback

/**
 * Handles a choice in the share menu. It registers the JS completion handler on the owner first,
 * then shares either a link or a poster image and records which kind was chosen.
 */
class SharePlatformCallback(
    private val owner: H5Fragment,
    private val callback: Callback<Any>,
    private val title: String,
    private val description: String,
    private val link: String,
    private val imageUrl: String,
    private val posterUrl: String
) : OnShareItemClickListener {

    override fun onItemClick(position: Int) {

        // Stored before sharing so the owner can report the result back to the page later.
        owner.setJsHandler(callback)
        // Position 0 shares the link with imageUrl and records "1"; any other position shares
        // posterUrl as an image and records "2".
        if (position == 0) {
            ShareUtils.shareLink(
                H5Fragment.getHostActivity(owner),
                0,
                title,
                description,
                link,
                imageUrl
            )
            owner.setShareUrl("1")

        } else {
            ShareUtils.shareImage(
                H5Fragment.getHostActivity(owner),
                1,
                title,
                description,
                link,
                posterUrl,
                floatArrayOf(0.22f, 0.695f, 0.15f)
            )
            owner.setShareUrl("2")
        }
    }
}
