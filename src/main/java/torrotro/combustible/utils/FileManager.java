/*
 * Creates folders under the app's internal files directory and writes byte buffers to files inside
 * them.
 */
package torrotro.combustible.utils;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

public class FileManager {

    public static final String RECEIPTSFOLDER = "receipts";
    public static final String MEDIAFILESFOLDER = "mediafiles";

    /**
     * Returns true if the folder already exists; otherwise returns the result of mkdirs, which
     * also creates any missing parents.
     */
    public static boolean craeteFolder(String folderName, Context ctx) {
        File f = new File(ctx.getFilesDir(), folderName);
        if (f.exists()) {
            return true;
        }
        return f.mkdirs();
    }

    public static String getPathMultimedia(Context ctx, String folderName) {
        return ctx.getFilesDir().getAbsolutePath() + File.separator + folderName;
    }

    public static boolean saveMultimedia(Context ctx, String specificPath, String folderName, ByteArrayOutputStream outputStream) {

        // folderName is the file name here: "receipts" and "a.png" give <filesDir>/receipts/a.png.
        // The parent folder must exist, or createNewFile throws and false is returned.
        File file = new File(getPathMultimedia(ctx, specificPath+ File.separator + folderName));
        try {
            file.createNewFile();
            // Opening the stream truncates any existing file, so saving again overwrites it.
            FileOutputStream fos = new FileOutputStream(file);
            try {
                fos.write(outputStream.toByteArray());
            } finally {
                fos.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }
}
