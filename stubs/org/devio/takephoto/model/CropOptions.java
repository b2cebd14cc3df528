package org.devio.takephoto.model;

/**
 * Stand-in for TakePhoto's CropOptions (org.devio.takephoto), which no registry serves: the size
 * and aspect the system crop is asked for. The stand-in always crops with the system crop, as the
 * callers ask (setWithOwnCrop(false)).
 */
public class CropOptions {
    private int outputX;
    private int outputY;
    private int aspectX;
    private int aspectY;

    public int getOutputX() {
        return outputX;
    }

    public int getOutputY() {
        return outputY;
    }

    public int getAspectX() {
        return aspectX;
    }

    public int getAspectY() {
        return aspectY;
    }

    public static class Builder {
        private final CropOptions options = new CropOptions();

        public Builder setOutputX(int outputX) {
            options.outputX = outputX;
            return this;
        }

        public Builder setOutputY(int outputY) {
            options.outputY = outputY;
            return this;
        }

        public Builder setAspectX(int aspectX) {
            options.aspectX = aspectX;
            return this;
        }

        public Builder setAspectY(int aspectY) {
            options.aspectY = aspectY;
            return this;
        }

        public Builder setWithOwnCrop(boolean withOwnCrop) {
            return this;
        }

        public CropOptions create() {
            return options;
        }
    }
}
