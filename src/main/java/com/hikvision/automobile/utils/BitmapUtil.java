/*
 * Static helpers for getting and preparing photos. They build intents that launch the camera, the
 * gallery picker and the crop screen, create an empty target file under the public DCIM folder,
 * and shrink an image file on disk. A typical flow is createPictureFile to get a file, then
 * createCaptureIntent to have the camera write into it, then createCropIntent or compressImage on
 * the result. compressImage works in two passes: it downsamples while decoding to bound pixel
 * memory, then re-encodes until the bytes fall under a limit, and writes them to the output path.
 */
package com.hikvision.automobile.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.hikvision.automobile.provider.MyFileProvider;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapUtil {
    private static final String TAG = BitmapUtil.class.getSimpleName();

    /**
     * 判断外部存储是否可以读写
     */
    public static boolean isExternalStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * 拍照的intent
     */
    public static Intent createCaptureIntent(Context context, @NonNull File photoFile){
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        Uri fileUri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // 兼容android7.0 使用共享文件的形式
            fileUri = MyFileProvider.getUriForFile(context, "com.hikvision.automobileblack.fileprovider", photoFile);
        } else {
            fileUri = Uri.fromFile(photoFile);
        }
        // EXTRA_OUTPUT makes the camera write the full-size photo into photoFile instead of
        // returning only a thumbnail.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
        // 0:竖屏
        intent.putExtra("orientation", 0);
        return intent;
    }

    /**
     * 创建图片存储空间
     */
    @Nullable
    public static File createPictureFile(@NonNull String fileName){
        // Despite the variable name this is a file, not a folder: an empty file is created at
        // DCIM/fileName. Null is returned only when external storage is not mounted; if creation
        // throws, the error is logged and the File is still returned.
        File imageFolder = null;
        if (isExternalStorageMounted()){
            File dcimCache = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
            File absDcimCache = dcimCache.getAbsoluteFile();
            imageFolder = new File(absDcimCache, fileName);
            if (!imageFolder.exists()) { // 如果不存在，就创建这个文件
                try {
                    imageFolder.createNewFile();
                } catch (IOException e) {
                    Log.e(TAG, "create file fail!", e);
                }
            }
        }
        return imageFolder;
    }

    /**
     * 打开相册选择图片
     */
    @NonNull
    public static Intent createPickImageIntent(){
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        return intent;
    }

    /**
     * 图片压缩的方法
     * @param filePathName 图片的本地路径
     * @param outputFile 保存的文件路径
     */
    public static boolean compressImage(String filePathName, String outputFile,
                                        int maxPixel, int quality, Bitmap.CompressFormat format) {
        // quality is compared with the encoded byte length below, so it works as a maximum output
        // size in bytes; zero or negative values are rejected here.
        if (StringUtils.isEmpty(filePathName) || StringUtils.isEmpty(outputFile)
                || quality <= 0 || !FileUtil.fileExists(filePathName))
            return false;
        // 第一步计算bitmap需要的容量
        BitmapFactory.Options options = new BitmapFactory.Options();
        // With inJustDecodeBounds only outWidth and outHeight are filled in and no pixel memory is
        // allocated.
        options.inJustDecodeBounds = true;
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        BitmapFactory.decodeFile(filePathName, options);
        int needWidth = options.outWidth;
        int needHeight = options.outHeight;
        // The estimate uses 2 bytes per pixel, matching RGB_565, so maxPixel is compared as a byte
        // budget.
        int needByteSize = needWidth * needHeight * 2;
        int scale = 1;
        if (needByteSize > maxPixel) {
            // For a 4000x3000 image needByteSize is 24,000,000; with maxPixel 2,000,000 the ratio
            // is 12, its square root about 3.46, so scale becomes 4 and each side is decoded at
            // roughly a quarter.
            double proportion = Math.sqrt((double) needByteSize / maxPixel);
            scale = (int) Math.ceil(proportion);
        }
        // 第二步计算缩放bitmap需要的压缩质量
        options.inJustDecodeBounds = false;
        options.inSampleSize = scale;
        Bitmap bitmap = BitmapFactory.decodeFile(filePathName, options);
        // A file that is not a decodable image gives null, and the method fails before any output
        // is written.
        if (bitmap == null)
            return false;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(format, 100, baos);
        int options2 = 100;
        // If the first encoding already fits, it is kept as is; otherwise quality steps 100, 90,
        // ... 0, at most eleven re-encodes, and if even quality 0 is over the limit that last,
        // smallest encoding is kept anyway.
        while (baos.toByteArray().length > quality && options2 >= 0) {
            baos.reset(); // 清空baos
            bitmap.compress(Bitmap.CompressFormat.JPEG, options2, baos);
            options2 -= 10;// 每次减少10
        }
        FileOutputStream fos = null;
        try {
            // Everything up to and including the last separator is taken as the parent folder,
            // which is created if missing.
            String fileFolder = outputFile.substring(0,
                    outputFile.lastIndexOf(File.separator) + 1);
            File folder = new File(fileFolder);
            if (!folder.exists()) {
                folder.mkdirs();
            }
            File outputSaveFile = new File(outputFile);
            if (outputSaveFile.exists()) {
                outputSaveFile.delete();
                outputSaveFile.createNewFile();
            } else {
                outputSaveFile.createNewFile();
            }
            fos = new FileOutputStream(outputSaveFile);
            fos.write(baos.toByteArray());
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            try {
                if (fos != null) {
                    fos.flush();
                    fos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            // The finally block runs on both returns, so the bitmap is recycled in every case once
            // decoded and must not be used afterwards; the written bytes come from baos, not from
            // the bitmap.
            bitmap.recycle();
        }
    }

    /**
     * 打开裁剪图片界面
     */
    public static Intent createCropIntent(@NonNull Uri source,@NonNull Uri dest, int width,int height){
        // Builds a request for the system crop action on source; FLAG_GRANT_READ_URI_PERMISSION
        // lets the crop app read a content URI this app owns.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(source,"image/*");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.putExtra("crop", "true");// 可裁剪
        // 裁剪框的比例
        intent.putExtra("aspectX", width);
        // The ratio is passed as width:height, e.g. width 300 and height 600 give 300:600.
        intent.putExtra("aspectY", height);
        // 裁剪后输出图片的尺寸大小
        intent.putExtra("outputX", width);
        // outputX and outputY reuse width and height, so the saved image is width by height pixels
        // and matches the aspect ratio set above.
        intent.putExtra("outputY", height);
        intent.putExtra("scale", true);
        // With return-data false the cropped image is not sent back inside the result intent; it
        // is written as JPEG to the EXTRA_OUTPUT URI dest.
        intent.putExtra("return-data", false);
        intent.putExtra("noFaceDetection", true);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, dest);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        return intent;
    }
}
