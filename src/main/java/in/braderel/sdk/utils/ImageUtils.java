package in.braderel.sdk.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageUtils {

    /**
     * Returns the file: URI string at once. The decode, the write of the compressed copy and the
     * deletion of imageRawFile run later on the AsyncTask thread pool.
     */
    public static String compressImage(final Context context, final File imageRawFile, final int reqWidth, final int reqHeight, final Bitmap.CompressFormat compressFormat, final int quality) {

        // The compressed copy goes beside imageRawFile under its own name, as the raw file is deleted.
        File imageFile = new File(imageRawFile.getParent() + File.separator + "compressed_" + imageRawFile.getName());
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                Bitmap scaledBitmap = decodeBitmapFromFile(imageRawFile, reqWidth, reqHeight);
                FileOutputStream out = null;
                try {
                    out = new FileOutputStream(imageFile);
                    scaledBitmap.compress(compressFormat, quality, out);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if(out!=null) {
                    try {
                        out.flush();
                        out.close();
                    }catch (IOException e){
                        e.printStackTrace();
                    }
                }

                //delete temp image file
                imageRawFile.delete();
            }

        });

        return Uri.fromFile(imageFile).toString();
    }

    private static Bitmap decodeBitmapFromFile(File imageFile, int reqWidth, int reqHeight) {

        // create bitmap raw size
        BitmapFactory.Options options = new BitmapFactory.Options();
        // ARGB_8888 takes 4 bytes per pixel at full size, so a 4000x3000 image needs about 48 MB.
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        Bitmap bitmap = BitmapFactory.decodeFile(imageFile.getPath(), options);

        return getScaledBitmap(bitmap, reqWidth, reqHeight);
    }

    /**
     * If either requested side is zero or negative, the bitmap is returned unscaled.
     */
    private static Bitmap getScaledBitmap(Bitmap bitmap, int reqWidth, int reqHeight) {
        if (reqHeight > 0 && reqWidth > 0) {
            // scale the bitmap using the requested size and its aspect ratio
            float aspectRatio = (float) bitmap.getWidth() / bitmap.getHeight();

            // Example: a 1000x500 source has ratio 2.0. For a 400x400 request, 1.0 is not above
            // 2.0, so reqHeight becomes 400 / 2.0 = 200.
            if (((float) reqWidth / reqHeight) > aspectRatio) {
                reqWidth = (int) (reqHeight * aspectRatio);
            } else {
                reqHeight = (int) (reqWidth / aspectRatio);
            }
            return Bitmap.createScaledBitmap(bitmap, reqWidth, reqHeight, true);
        }

        return bitmap;
    }
}
