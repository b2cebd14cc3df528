package org.devio.takephoto.model;

/**
 * Stand-in for TakePhoto's TResult (org.devio.takephoto), which no registry serves: the picture a
 * take produced, or none when it failed.
 */
public class TResult {
    private final TImage image;

    public TResult(TImage image) {
        this.image = image;
    }

    public TImage getImage() {
        return image;
    }
}
