package org.devio.takephoto.app;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import org.devio.takephoto.model.CropOptions;
import org.devio.takephoto.model.TImage;
import org.devio.takephoto.model.TResult;

import java.io.File;

/**
 * Stand-in for TakePhoto's TakePhotoImpl (org.devio.takephoto), which no registry serves.
 * Capture: MediaStore.ACTION_IMAGE_CAPTURE into "capture_&lt;name&gt;" beside the output file, handed
 * to the camera as a content Uri of the app's FileProvider "&lt;package&gt;.fileprovider" (which the
 * manifest declares with a path covering that folder).
 * Gallery: ACTION_GET_CONTENT for "image/*". Either picture then goes to the system crop
 * ("com.android.camera.action.CROP" with the CropOptions extras, output to the given Uri). When the
 * crop answers RESULT_OK and the output file exists, takeSuccess gets its path; a cancelled step
 * gives takeCancel; anything else takeFail. The given Uri is a file Uri (as TakePictureHelper makes).
 */
public class TakePhotoImpl implements TakePhoto {
    static final int RC_CAPTURE = 1002;
    static final int RC_GALLERY = 1003;
    static final int RC_CROP = 1004;

    private final Activity activity;
    private final TakeResultListener listener;
    private Uri outPutUri;
    private Uri captureUri;
    private CropOptions options;

    public TakePhotoImpl(Activity activity, TakeResultListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    @Override
    public void onPickFromCaptureWithCrop(Uri outPutUri, CropOptions options) {
        this.outPutUri = outPutUri;
        this.options = options;
        File out = new File(outPutUri.getPath());
        captureUri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider",
                new File(out.getParentFile(), "capture_" + out.getName()));
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, captureUri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        start(intent, RC_CAPTURE);
    }

    @Override
    public void onPickFromGalleryWithCrop(Uri outPutUri, CropOptions options) {
        this.outPutUri = outPutUri;
        this.options = options;
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        start(intent, RC_GALLERY);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != RC_CAPTURE && requestCode != RC_GALLERY && requestCode != RC_CROP) {
            return;
        }
        if (resultCode == Activity.RESULT_CANCELED) {
            listener.takeCancel();
        } else if (resultCode != Activity.RESULT_OK) {
            listener.takeFail(new TResult(null), "result " + resultCode);
        } else if (requestCode == RC_CAPTURE) {
            crop(captureUri);
        } else if (requestCode == RC_GALLERY) {
            if (data == null || data.getData() == null) {
                listener.takeFail(new TResult(null), "no picture chosen");
            } else {
                crop(data.getData());
            }
        } else {
            File out = new File(outPutUri.getPath());
            if (out.exists()) {
                listener.takeSuccess(new TResult(new TImage(out.getPath())));
            } else {
                listener.takeFail(new TResult(null), "the crop wrote no picture");
            }
        }
    }

    private void crop(Uri source) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(source, "image/*");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.putExtra("crop", "true");
        if (options.getAspectX() > 0 && options.getAspectY() > 0) {
            intent.putExtra("aspectX", options.getAspectX());
            intent.putExtra("aspectY", options.getAspectY());
        }
        if (options.getOutputX() > 0 && options.getOutputY() > 0) {
            intent.putExtra("outputX", options.getOutputX());
            intent.putExtra("outputY", options.getOutputY());
        }
        intent.putExtra("scale", true);
        intent.putExtra("return-data", false);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra(MediaStore.EXTRA_OUTPUT, outPutUri);
        start(intent, RC_CROP);
    }

    private void start(Intent intent, int requestCode) {
        try {
            activity.startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            listener.takeFail(new TResult(null), "no app for " + intent.getAction());
        }
    }
}
