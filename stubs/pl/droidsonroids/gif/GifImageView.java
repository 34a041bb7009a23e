package pl.droidsonroids.gif;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Stand-in for android-gif-drawable's GifImageView: the served library's native GIF decoder does not load on the
 * JVM, so this view shows the GIF resource as a still picture, as a plain ImageView does.
 */
public class GifImageView extends ImageView {

    /**
     * The library has more constructors than this one.
     */
    public GifImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
