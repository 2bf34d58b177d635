/*
 * Runs the same capture-then-crop flow from a Fragment. takePicture has the camera write a
 * timestamped JPEG under the app directory, and cropImage sends that file to a crop activity that
 * writes a "crop_" copy next to it. Both activities are started through the fragment, so results
 * arrive in the fragment's onActivityResult. The fields set by takePicture feed cropImage, so a
 * crop needs an earlier capture on this instance, and the fragment must be attached because both
 * steps read its activity.
 */
package com.quadavia.im.helper;

import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;

import com.quadavia.im.MyApplication;

import java.io.File;

public class FragmentPictureHelper {

    /**
     * Compared in onActivityResult to tell a capture result from a crop result.
     */
    public static final int REQUEST_CAPTURE = 10048;
    public static final int REQUEST_CROP = 10049;

    private Uri imageUri;
    private File imageFile;
    private String imagePath;

    private Fragment fragment;

    public FragmentPictureHelper(Fragment fragment) {
        this.fragment = fragment;
    }


    private String createImagePath() {
        String fileDir = MyApplication.getInstance().appDir + "/takePicture/";
        String fileName = System.currentTimeMillis() / 1000 + ".jpg";
        File dir = new File(fileDir);
        dir.mkdirs();
        return fileDir + fileName;
    }

    /**
     * s and e serve as both the crop ratio and the output size, so cropImage(200, 100) asks for a
     * 2:1 box scaled to 200x100 pixels.
     */
    public void cropImage(int s, int e) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        // API level 24 is Android N; below it plain file URIs are passed and no grant flags are
        // added.
        if (Build.VERSION.SDK_INT >= 24) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }

        // 开启可缩放
        intent.putExtra("scale", true);
        // 不返回数据
        intent.putExtra("return-data", false);
        // 指定输出路径
        File cropFile = new File(imageFile.getParent(), "crop_" + imageFile.getName());
        Uri cropUri;
        if (Build.VERSION.SDK_INT >= 24) {
            // The content URI's authority is the package name plus ".fileprovider"; the ClipData
            // copy lets the write grant cover the output URI, which an extra alone does not.
            cropUri = FileProvider.getUriForFile(fragment.getActivity(), fragment.getActivity().getApplicationContext().getPackageName() + ".fileprovider", cropFile);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            intent.setClipData(ClipData.newRawUri(MediaStore.EXTRA_OUTPUT, cropUri));
        } else {
            cropUri = Uri.fromFile(cropFile);
        }
        // Switching imagePath to the crop file makes getImagePath return the cropped image once
        // REQUEST_CROP comes back.
        imagePath = cropFile.getAbsolutePath();
        intent.putExtra(MediaStore.EXTRA_OUTPUT, cropUri);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());

        intent.setDataAndType(imageUri, "image/*");
        // 开启裁剪
        intent.putExtra("crop", "true");
        // 裁剪框比例
        intent.putExtra("aspectX", s);
        intent.putExtra("aspectY", e);

        // 裁剪后输出图片尺寸大小
        intent.putExtra("outputX", s);
        intent.putExtra("outputY", e);
        // 不启用人脸识别
        intent.putExtra("noFaceDetection", true);
        fragment.startActivityForResult(intent, REQUEST_CROP);
    }


    public void takePicture() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Sets imagePath to the capture target, so getImagePath returns it after REQUEST_CAPTURE.
        imagePath = createImagePath();
        imageFile = new File(imagePath);

        if (Build.VERSION.SDK_INT >= 24) {
            imageUri = FileProvider.getUriForFile(fragment.getActivity(), fragment.getActivity().getApplicationContext().getPackageName() + ".fileprovider", imageFile);
        } else {
            imageUri = Uri.fromFile(imageFile);

        }
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        // 指定录制的视频质量
        intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);

        fragment.startActivityForResult(intent, REQUEST_CAPTURE);
    }

    public String getImagePath() {
        return imagePath;
    }

}
