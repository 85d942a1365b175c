/*
 * Builds a full-size ImageView in code, with no layout file, and fills it from the URL passed in
 * the fragment's arguments. FIT_CENTER scales the whole image to fit inside the page while keeping
 * its aspect ratio.
 */
package unnamed

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.Fragment
import com.bumptech.glide.Glide

/** One page of the image previewer: the image at the "imgUrl" argument, fitted to the screen. */
class ImagePreviewFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val imageView = ImageView(inflater.context)
        imageView.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        imageView.scaleType = ImageView.ScaleType.FIT_CENTER
        // Glide.with(this) ties the load to this fragment's lifecycle. A missing "imgUrl" argument
        // loads null, which Glide treats as a failed load.
        Glide.with(this).load(arguments?.getString("imgUrl")).into(imageView)
        return imageView
    }
}
