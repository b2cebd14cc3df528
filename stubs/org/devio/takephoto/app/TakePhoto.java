package org.devio.takephoto.app;

import android.content.Intent;
import android.net.Uri;

import org.devio.takephoto.model.CropOptions;
import org.devio.takephoto.model.TResult;

/**
 * Stand-in for TakePhoto 4.1 (org.devio.takephoto), which no registry serves: takes a picture with
 * the camera or picks one from the gallery, crops it with the system crop into the given Uri, and
 * reports through {@link TakeResultListener}. {@link TakePhotoImpl} does the work.
 */
public interface TakePhoto {

    void onPickFromCaptureWithCrop(Uri outPutUri, CropOptions options);

    void onPickFromGalleryWithCrop(Uri outPutUri, CropOptions options);

    /** The activity hands every result to this; results of other requests are ignored. */
    void onActivityResult(int requestCode, int resultCode, Intent data);

    interface TakeResultListener {
        void takeSuccess(TResult result);

        void takeFail(TResult result, String msg);

        void takeCancel();
    }
}
