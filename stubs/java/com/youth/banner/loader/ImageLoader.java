// Stand-in for the banner library (not served): puts one slide's picture into its ImageView.
package com.youth.banner.loader;

import android.content.Context;
import android.widget.ImageView;

public abstract class ImageLoader {

    /** path is the element of the list given to Banner.setImages for this slide. */
    public abstract void displayImage(Context context, Object path, ImageView imageView);
}
