/*
 * Drives a two-step camera flow from an Activity. takePicture has the camera write a JPEG into the
 * app's takePicture folder, and cropImage then hands that same file to a crop activity, which
 * writes a "crop_" copy beside it. Both steps share imageFile, imageUri and imagePath, so
 * cropImage must follow takePicture on the same instance. getImagePath reports the file of the
 * latest step, for the caller to read in onActivityResult under REQUEST_CAPTURE or REQUEST_CROP.
 */
package com.quadavia.im.helper;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import com.quadavia.im.MyApplication;

import java.io.File;

public class ActivityPictureHelper {

    /**
     * Request codes that the caller's onActivityResult compares against to tell a capture result
     * from a crop result.
     */
    public static final int REQUEST_CAPTURE = 10048;
    public static final int REQUEST_CROP = 10049;

    private Activity activity;
    private Uri imageUri;
    private File imageFile;
    private String imagePath;


    public ActivityPictureHelper(Activity activity) {
        this.activity = activity;
    }


    /**
     * Builds appDir/takePicture/<seconds>.jpg and creates the folder first; names use whole
     * seconds, so two calls within one second return the same path.
     */
    private String createImagePath() {
        String fileDir = MyApplication.getInstance().appDir + "/takePicture/";
        String fileName = System.currentTimeMillis() / 1000 + ".jpg";
        File dir = new File(fileDir);
        dir.mkdirs();
        return fileDir + fileName;
    }


    public void cropImage(int x, int y) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        // The read grant covers the source image URI, which is set as the intent data below, so
        // the crop activity can open a content URI.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        // 开启可缩放
        intent.putExtra("scale", true);
        // 不返回数据
        intent.putExtra("return-data", false);
        // 指定输出路径
        File cropFile = new File(imageFile.getParent(), "crop_" + imageFile.getName());
        Uri cropUri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // From Android N, file URIs cannot be shared with other apps, so a FileProvider
            // content URI is used; setClipData carries the output URI so the write grant reaches
            // it, because grant flags do not apply to extras.
            cropUri = FileProvider.getUriForFile(activity, activity.getApplicationContext().getPackageName() + ".fileprovider", cropFile);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            intent.setClipData(ClipData.newRawUri(MediaStore.EXTRA_OUTPUT, cropUri));
        } else {
            cropUri = Uri.fromFile(cropFile);
        }
        // imagePath now points at the crop output, so getImagePath after REQUEST_CROP returns the
        // cropped file rather than the capture.
        imagePath = cropFile.getAbsolutePath();
        intent.putExtra(MediaStore.EXTRA_OUTPUT, cropUri);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());

        intent.setDataAndType(imageUri, "image/*");
        // 开启裁剪
        intent.putExtra("crop", "true");
        // 裁剪框比例
        intent.putExtra("aspectX", x);
        // The same x and y set both the ratio and the pixel size, so cropImage(300, 300) gives a
        // square box and a 300x300 result.
        intent.putExtra("aspectY", y);

        // 裁剪后输出图片尺寸大小
        intent.putExtra("outputX", x);
        intent.putExtra("outputY", y);
        // 不启用人脸识别
        intent.putExtra("noFaceDetection", true);
        activity.startActivityForResult(intent, REQUEST_CROP);
    }


    public void takePicture() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        imagePath = createImagePath();
        imageFile = new File(imagePath);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            imageUri = FileProvider.getUriForFile(activity, activity.getApplicationContext().getPackageName() + ".fileprovider", imageFile);

        } else {
            imageUri = Uri.fromFile(imageFile);

        }
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        // 指定录制的视频质量
        intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
        activity.startActivityForResult(intent, REQUEST_CAPTURE);
    }

    /**
     * Null until takePicture has run.
     */
    public String getImagePath() {
        return imagePath;
    }
}
