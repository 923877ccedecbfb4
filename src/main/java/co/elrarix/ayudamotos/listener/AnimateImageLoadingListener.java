package co.elrarix.ayudamotos.listener;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.HashSet;
import java.util.Set;

/**
 * Fades an image in the first time its uri is displayed through this listener; later displays
 * of the same uri show at once.
 */
public class AnimateImageLoadingListener extends SimpleImageLoadingListener {

    private static final int FADE_DURATION = 500;

    private final Set<String> mDisplayedImages = new HashSet<>();

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        if (loadedImage != null && view instanceof ImageView) {
            // add returns false when the uri was already shown
            if (mDisplayedImages.add(imageUri)) {
                FadeInBitmapDisplayer.animate(view, FADE_DURATION);
            }
        }
    }
}
