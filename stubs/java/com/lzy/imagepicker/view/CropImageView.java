// Replacement for lzy ImagePicker's CropImageView: only its crop frame Style, which callers pass to
// ImagePicker.setStyle.
package com.lzy.imagepicker.view;

public class CropImageView {
    /**
     * Only RECTANGLE; lzy's Style also has CIRCLE.
     */
    public enum Style {RECTANGLE}
}
