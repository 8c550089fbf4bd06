// Stand-in for ImagePicker (not served by any registry here), written for this project: a picked
// image, known by its file path.
package com.esafirm.imagepicker.model;

public class Image {

    private final String path;

    public Image(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }
}
