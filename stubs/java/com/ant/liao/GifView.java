// Stand-in for the GifView widget (com.ant.liao): an ImageView that shows the given drawable;
// frames are not animated.
package com.ant.liao;

import android.content.Context;
import android.widget.ImageView;

public class GifView extends ImageView {

    public GifView(Context context) {
        super(context);
    }

    public void setGifImage(int resId) {
        setImageResource(resId);
    }

    /** Nothing to loop: only the image is shown. */
    public void setLoopAnimation() {
    }

    /** Lets go of the image. */
    public void destroy() {
        setImageDrawable(null);
    }
}
