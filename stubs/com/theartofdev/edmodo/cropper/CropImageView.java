// Stand-in for Android-Image-Cropper's CropImageView: only its CropShape names are used.
package com.theartofdev.edmodo.cropper;

public class CropImageView {

    public enum CropShape {
        RECTANGLE, OVAL
    }
}
