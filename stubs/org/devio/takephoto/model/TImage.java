package org.devio.takephoto.model;

/**
 * Stand-in for TakePhoto's TImage (org.devio.takephoto), which no registry serves: the path of
 * the cropped picture.
 */
public class TImage {
    private final String originalPath;

    public TImage(String originalPath) {
        this.originalPath = originalPath;
    }

    public String getOriginalPath() {
        return originalPath;
    }
}
