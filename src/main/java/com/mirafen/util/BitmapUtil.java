/*
 * Writes images into the app's files directory, either by encoding a Bitmap or by copying a
 * drawable resource found by name. A drawable file is copied byte for byte, while an XML drawable
 * is rendered into a bitmap and saved through bitmapToFile. Both paths log and return null on
 * failure instead of throwing.
 */
package com.mirafen.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.util.TypedValue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.commons.io.IOUtils;

/**
 * 图片文件工具：图片都保存在应用自己的文件目录（context.getFilesDir()）下
 */
public class BitmapUtil {

    /**
     * 把图片保存为文件：名字以 .jpg/.jpeg 结尾时存为 JPEG，否则存为 PNG。同名文件会被覆盖。
     *
     * @return 保存的文件，保存失败时为 null
     */
    public static File bitmapToFile(Context context, String name, Bitmap bitmap) {
        File file = new File(context.getFilesDir(), name);
        OutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // Quality 90 affects only JPEG, since PNG is lossless and ignores it. The boolean that
            // compress returns is not checked.
            bitmap.compress(formatOf(name), 90, out);
            out.flush();
            return file;
        } catch (Exception e) {
            Log.e("BitmapUtil", e.getMessage(), e);
            return null;
        } finally {
            // Runs on both success and failure, and closeQuietly accepts the null left when the
            // stream could not be opened.
            IOUtils.closeQuietly(out);
        }
    }

    /**
     * 把名为 name 的 drawable 资源（去掉扩展名，如 "avatar.png" 对应 R.drawable.avatar）复制为文件。
     * 文件名为 name；name 不带扩展名时用资源文件的扩展名。XML 写成的 drawable 先画成图片再存为 PNG。
     *
     * @return 复制的文件，没有这个资源或复制失败时为 null
     */
    public static File copyFileFromRes(Context context, String name) {
        int dot = name.lastIndexOf('.');
        // A leading dot (dot == 0) is not taken as an extension, so ".png" is looked up as a
        // resource named ".png".
        String resName = dot > 0 ? name.substring(0, dot) : name;
        int resId = context.getResources().getIdentifier(resName, "drawable", context.getPackageName());
        // getIdentifier returns 0 when no such drawable exists.
        if (resId == 0) {
            Log.e("BitmapUtil", "no drawable named " + resName);
            return null;
        }
        TypedValue value = new TypedValue();
        // With references resolved, value.string holds the resource's file path, and its extension
        // tells image files from XML.
        context.getResources().getValue(resId, value, true);
        String resFile = value.string == null ? "" : value.string.toString();
        boolean isXml = resFile.endsWith(".xml");
        String fileName = name;
        // Example: the name "bg_idcard" has no dot, so the file takes the resource's extension, or
        // ".png" for an XML drawable or a resource without an extension.
        if (dot <= 0) {
            int resDot = resFile.lastIndexOf('.');
            fileName = name + (isXml || resDot < 0 ? ".png" : resFile.substring(resDot));
        }
        if (isXml) {
            Drawable drawable = context.getResources().getDrawable(resId);
            // Drawables with no intrinsic size, such as shapes, are drawn at 100 x 100.
            int width = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : 100;
            int height = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : 100;
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, width, height);
            drawable.draw(canvas);
            // formatOf chooses the encoding from fileName, so an XML drawable saved under a ".jpg"
            // name is written as JPEG.
            return bitmapToFile(context, fileName, bitmap);
        }
        File file = new File(context.getFilesDir(), fileName);
        InputStream in = null;
        OutputStream out = null;
        try {
            in = context.getResources().openRawResource(resId);
            out = new FileOutputStream(file);
            // The raw bytes are copied without decoding, so the file matches the packaged resource
            // exactly.
            IOUtils.copy(in, out);
            out.flush();
            return file;
        } catch (Exception e) {
            Log.e("BitmapUtil", e.getMessage(), e);
            return null;
        } finally {
            IOUtils.closeQuietly(in);
            IOUtils.closeQuietly(out);
        }
    }

    private static Bitmap.CompressFormat formatOf(String name) {
        // The check ignores case, so "A.JPG" is also written as JPEG.
        String lower = name.toLowerCase();
        if (lower.endsWith(".jpg") || lower.endsWith(".jpeg")) {
            return Bitmap.CompressFormat.JPEG;
        }
        return Bitmap.CompressFormat.PNG;
    }
}
