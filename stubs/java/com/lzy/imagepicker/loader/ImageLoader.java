// Replacement for lzy ImagePicker's ImageLoader: the image loader an app hands to
// ImagePicker.setImageLoader. The system picker used here draws its own thumbnails, so nothing calls
// into it.
package com.lzy.imagepicker.loader;

import java.io.Serializable;

public interface ImageLoader extends Serializable {
}
