/*
 * Static helpers for the app's media folder on external storage: building its path by SDK level,
 * naming and creating temporary image and video files, copying a finished video into the
 * MediaStore gallery, deleting and rescanning cached files, and finding whether a path lies under
 * that folder. It also writes HTML pages into a private app directory and reads them back. The
 * folder helpers resolve through getMediaDirectoryPath, so changing it moves the cache, screen
 * records, images and Dropbox thumbnails together. Several I/O helpers print failures and return
 * empty results instead of throwing.
 */
package com.prinenor.indeemo.util;

import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.util.Log;

import com.prinenor.indeemo.app.TweekabooApp;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;

import org.apache.commons.lang3.StringEscapeUtils;

/**
 * Utility class to work with file system
 *
 */
public class FileUtils {
    /**
     * Name of the media folder, placed under the first external media dir on newer SDKs or the
     * external storage root on older ones; isExistingCacheFile tests paths for the same text.
     */
    private static final String CACHE_FOLDER_NAME = "Indeemo";
    private static final String DROPBOX_FOLDER_NAME = "Dropbox";

    /**
     * Selects the wrapper generateHTMLData puts around the text: NONE adds nothing, HREFATAG adds
     * a style colouring links, ENCLOSINGATAG adds a style and wraps the text in an h4.
     */
    public enum  CustomStyle{
        NONE,HREFATAG,ENCLOSINGATAG
    }

    /**
     * Copy a file from the media directory into a new gallery video entry.
     * @param displayName file name.
     * @return The path of the source file that was copied.
     */
    public static String saveFileInGallery(String displayName)  {
        Context context = TweekabooApp.getContext();
        ContentValues values = new ContentValues();
        String sourcePath="";
        Uri collection;

        // On Q and above the entry goes under Movies/Indeemo and is marked pending while the bytes
        // are copied; older SDKs use the default location and have no pending flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            values.put(MediaStore.Video.Media.RELATIVE_PATH, "Movies/Indeemo");
        }

        values.put(MediaStore.Video.Media.TITLE, displayName);
        values.put(MediaStore.Video.Media.DISPLAY_NAME,displayName);
        values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
        // DATE_ADDED is stored in seconds and DATE_TAKEN in milliseconds, hence the division by
        // 1000 on only one of them.
        values.put(MediaStore.Video.Media.DATE_ADDED, System.currentTimeMillis() / 1000);
        values.put(MediaStore.Video.Media.DATE_TAKEN, System.currentTimeMillis());

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            values.put(MediaStore.Video.Media.IS_PENDING, 1);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            collection = MediaStore.Video.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY);
        } else {
            collection = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        }
        //Insert the gallery entry and copy the file into it
        Uri item = context.getContentResolver().insert(collection,values);
        // A failed insert leaves no entry to clean up, so the empty path is returned at once.
        if (item == null) {
            return "";
        }
        ParcelFileDescriptor parcelFileDescriptor=null;
        // 8 MiB copy buffer, allocated anew on each call.
        byte[] buff = new byte[8*1024*1024];
        FileInputStream originData=null;
        FileOutputStream destData=null;
        int readBufferSize=0;
        try {
            parcelFileDescriptor =context.getContentResolver().openFileDescriptor(item,"w");
           destData  = new FileOutputStream(parcelFileDescriptor.getFileDescriptor());
            // The source is looked up by displayName in the media directory, so the file must
            // already sit there under the same name the gallery entry gets.
            File file=new File(FileUtils.getMediaXDirectoryPath()+"/"+displayName);
            sourcePath= file.getPath();
           originData=new FileInputStream(file);
            // read returns -1 at end of file; the loop also stops on a 0 read.
            while ((readBufferSize = originData.read(buff)) > 0) {
                destData.write(buff, 0, readBufferSize);
            }
            destData.close();
            originData.close();
            parcelFileDescriptor.close();
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure, including a missing source file, closes whatever was opened and deletes
            // the half-written gallery entry, so no empty video is left behind; callers then see
            // the empty string.
            closeQuietly(originData);
            closeQuietly(destData);
            closeQuietly(parcelFileDescriptor);
            context.getContentResolver().delete(item, null, null);
            return "";
        }
        values.clear();
        // Clearing IS_PENDING publishes the finished entry; below Q there is nothing to clear.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            values.put(MediaStore.Video.Media.IS_PENDING, 0);
            context.getContentResolver().update(item, values, null, null);
        }
        return sourcePath;

    }


    public static String uriToPath(String uri) {
        uri = uri.replace("file:", "");
        return uri;
    }

    public static String getMediaDirectoryPath() throws Exception {
        // Above Q the folder sits inside the app's first external media dir, while Q and below use
        // the shared external storage root; both paths end with a separator, so callers append
        // names directly.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
            return TweekabooApp.getContext().getExternalMediaDirs()[0].getPath() + File.separator +
                    CACHE_FOLDER_NAME + File.separator;

        } else {
            return Environment.getExternalStorageDirectory() + File.separator + CACHE_FOLDER_NAME +
                    File.separator;
        }
    }

    public static String getMediaXDirectoryPath() throws Exception {
        // Both branches give the same path, as getScreenRecordsDirectory returns
        // getMediaDirectoryPath.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
            return getScreenRecordsDirectory();
        } else {
            return getMediaDirectoryPath();
        }
    }

    public static String getScreenRecordsDirectory() throws Exception {
            return getMediaDirectoryPath();
    }

    public static String getVideoRecordsDirectory() throws Exception {
        return getMediaDirectoryPath();
    }

    public static String getImageName() {
        return getMediaName(false);
    }

    public static String getVideoName() {
        return getMediaName(true);
    }

    /**
     * Gives a prefix in the pattern JPEG_yyyyMMdd_HHmmss_ (MPEG_ for video) in local time with US
     * digits; createTempFile later adds random digits and the extension, so two names from the
     * same second still make distinct files.
     */
    public static String getMediaName(boolean isVideo) {
        String name = isVideo ? "MPEG" : "JPEG";
        return name + "_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date()) +
                "_";
    }

    public static File createImageTempFile(File directory, String imageName) throws IOException {
        return File.createTempFile(imageName, ".jpg", directory);
    }

    public static File createVideoTempFile(File directory, String videoName) throws IOException {
        return File.createTempFile(videoName, ".mp4", directory);
    }

    @Deprecated
    public static void removeFile(String filePath) throws Exception {
        new File(filePath).delete();
    }

    public static File createImageTempFile() throws Exception {
        String imageName = getImageName();
        return createImageTempFile(getImageDirectory(), imageName);
    }

    public static File createVideoTempFile() throws Exception {
        String videoName = getVideoName();
        // Video temp files go to the cache directory that cleanUpCacheDirectory sweeps; mkdirs is
        // needed because createTempFile throws IOException on a missing folder.
        File directory = new File(getCacheDirectoryPath());
        directory.mkdirs();
        return createVideoTempFile(directory, videoName);
    }

    public static boolean isFileExists(String directory, String path) {
        return new File(directory, path).exists();
    }

    /**
     * Creates missing parent folders, then an empty file; createNewFile does nothing when the file
     * exists, so an existing file is returned with its content.
     */
    public static File createFile(String directory, String path) throws IOException {
        File file = new File(directory, path);
        file.getParentFile().mkdirs();
        file.createNewFile();
        return file;
    }

    /**
     * Thumbnails of Dropbox pictures are cached under this folder of the media directory, each at
     * its Dropbox path, e.g. ".../Indeemo/Dropbox/Photos/a.jpg".
     */
    public static String getDropboxImageDirectoryPath() throws Exception {
        return getMediaDirectoryPath() + DROPBOX_FOLDER_NAME + File.separator;
    }

    /**
     * The cache file for the thumbnail of the Dropbox picture at dropboxPath, created empty with
     * its folders when it does not exist yet.
     */
    public static File createDropboxThumbnailFile(String dropboxPath) throws Exception {
        return createFile(getDropboxImageDirectoryPath(), dropboxPath);
    }

    public static void createDirsForFile(String filePath) {
        new File(filePath).getParentFile().mkdirs();
    }

    public static File getImageDirectory() throws Exception {
        return getImageDirectory(getMediaXDirectoryPath());
    }

    public static File getImageDirectory(String path) {
        File imageDirectory = new File(path);
        if (!imageDirectory.exists()) imageDirectory.mkdirs();
        return imageDirectory;
    }

    public static String getCacheDirectoryPath() throws Exception {
        return getMediaDirectoryPath();
    }

    public static boolean deleteDir(File dir) {
        // Children are deleted depth-first because File.delete fails on a non-empty folder; the
        // first failing child stops the walk and returns false, leaving the remaining entries in
        // place.
        if (dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteDir(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
        }

        return dir.delete();
    }

    /**
     * Path errors are printed and swallowed and deleteDir's result is ignored, so a partial delete
     * goes unnoticed by callers.
     */
    public static void deleteCacheDirectory() {

        try {
            deleteDir(new File(getCacheDirectoryPath()));

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public static String getFilenameFromPath(String filePath) {
        // Returns everything after the last '/'; a path without '/' comes back whole, since
        // lastIndexOf gives -1 and substring starts at 0.
        return filePath.substring(filePath.lastIndexOf("/") + 1);
    }

    public static void copyFile(String originPath, String destinationPath) throws IOException {
        org.apache.commons.io.FileUtils.copyFile(new File(originPath), new File(destinationPath));
    }

    public static void moveFile(String oldPath, String newPath) throws IOException {
        // Commons IO renames when it can and otherwise copies then deletes the source; it throws
        // if the destination already exists.
        org.apache.commons.io.FileUtils.moveFile(new File(oldPath), new File(newPath));
    }

    /**
     * The delete result is ignored; with inform set, the MediaStore is asked to rescan the
     * now-missing file so its entry can drop out.
     */
    public static void removeFileSync(File file, boolean inform) {
        file.delete();
        if (inform) notifyMediaStore(file);
    }

    public static void notifyMediaStore(String path) {
        notifyMediaStore(new File(path));
    }

    /**
     * Sends the media-scan broadcast for the file's absolute file: URI.
     */
    public static void notifyMediaStore(File file) {
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri contentUri = Uri.fromFile(file.getAbsoluteFile());
        mediaScanIntent.setData(contentUri);
        TweekabooApp.getContext().sendBroadcast(mediaScanIntent);
    }

    public static void cleanUpCacheDirectory() throws Exception {
        File cacheDirectory = new File(getCacheDirectoryPath());
        // Removes each zero-byte entry directly in the cache folder, such as a temp file that was
        // created but never written, then asks for a rescan of the folder itself.
        if (cacheDirectory.exists()) {
            File[] files = cacheDirectory.listFiles();
            if (files != null) {
                for (File file : files) {
                    if (file.length() == 0) FileUtils.removeFileSync(file, true);
                }
            }
        }

        notifyMediaStore(getCacheDirectoryPath());
    }

    public static boolean isCompressedVideo(String path) throws Exception {
        // The parent must be the media directory itself, so a parent such as "/x/Indeemo" matches
        // the media path "/x/Indeemo/".
        return new File(getMediaDirectoryPath()).getPath().equals(new File(path).getParent());
    }

    public static boolean isExistingCacheFile(String path) throws Exception {
        // A path that does not mention "Indeemo" anywhere counts as existing without touching the
        // disk; only paths that mention it are searched for under the media folder.
        if (!path.contains("Indeemo")) {
            return true;
        } else {
            return isExistingCacheFile(new File(getMediaDirectoryPath()), new File(path)
                    .getAbsoluteFile());
        }
    }

    private static boolean isExistingCacheFile(File folder, File file) {
        // listFiles returns null for a missing or unreadable folder; requireNonNull then throws,
        // the empty catch leaves the list empty and the search returns false.
        ArrayList<File> filesAndFolders = new ArrayList<>();
        try {
            filesAndFolders.addAll(Arrays.asList(Objects.requireNonNull(folder.listFiles())));
        } catch (Exception e) {
        }

        // Depth-first search that stops on the first equal file; File.equals compares path
        // strings, so the caller passes an absolute file to match the absolute children listed
        // here.
        for (File each : filesAndFolders) {
            if (each.isDirectory()) {
                boolean existInSubFolder = isExistingCacheFile(each, file);
                if (existInSubFolder) {
                    return true;
                }
                continue;
            }
            if (each.equals(file)) {
                return true;
            }
        }

        return false;
    }

    public static void writeFileToInternalFiles(Context context, String fileName,
                                                String data, CustomStyle style) {
       if((null == fileName || null == data)){ return;}
       ContextWrapper cw = new ContextWrapper(context);
       // getDir creates on demand a private folder named after the files dir, "app_files" inside
       // the app data folder, which is separate from getFilesDir itself.
       File directory = cw.getDir(context.getFilesDir().getName(), Context.MODE_PRIVATE);
       File mypath= new File(directory, fileName);
       // Whitespace-only text writes an empty file instead of an HTML page; other text has HTML
       // entities decoded first, e.g. "&amp;" becomes "&", so escaped markup from the caller
       // renders as markup.
       if(data.trim().isEmpty()){
           data="";
       }else {
           data=generateHTMLData(StringEscapeUtils.unescapeHtml4(data),style);
       }
       FileOutputStream fos = null;
       try{
           // false overwrites any previous content; getBytes uses the platform default charset.
           fos = new FileOutputStream(mypath,false);
           fos.write(data.getBytes());
           fos.close();
       } catch (IOException e) {
           e.printStackTrace();
           closeQuietly(fos);
       }
    }

    /**
     * Resolves the same private folder as writeFileToInternalFiles, so a name written there can be
     * read back through this path.
     */
    public static String getFilePathFromInternalFiles(Context context, String fileName){
        ContextWrapper cw = new ContextWrapper(context);
        File directory = cw.getDir(context.getFilesDir().getName(), Context.MODE_PRIVATE);
        File mypath= new File(directory, fileName);
       return mypath.getAbsolutePath();
    }

    public static String getFileContent(Context context,String fileName){

        StringBuilder sb = new StringBuilder();

        BufferedReader br = null;
        try {
            br = new BufferedReader(new FileReader(getFilePathFromInternalFiles(context,fileName)));

            String line;
            // readLine drops line endings, so each line is re-ended with '\n': a file without a
            // final newline gains one, and a missing file yields an empty string after the logged
            // error.
            while ((line = br.readLine()) != null) {
                sb.append(line);
                sb.append('\n');
            }
            br.close();
        }
        catch (IOException e) {
            Log.e("", "IOException:"+e);
            closeQuietly(br);
        }
            return sb.toString();
    }

    static private String generateHTMLData(String txt,CustomStyle style){
        String head="";
        String tagOpen="";
        String tagClose="";
        // Only ENCLOSINGATAG sets both tags; HREFATAG and NONE leave the text bare in the body.
        // For ENCLOSINGATAG and the text Hi the body holds " <h4>Hi</h4>".
        switch (style){
            case ENCLOSINGATAG:
                head=" <style> h4 {" +
                        "color: #D90B5A;" +
                        "}" +
                        "</style>";
                tagOpen=" <h4>";
                tagClose="</h4>";
                break;
            case HREFATAG:
                head=" <style> a {" +
                        "color: #D90B5A;" +
                        "}" +
                        "</style>";
                tagOpen="";
                break;
            case NONE:

        }
        return  "<!DOCTYPE html>"+
                "<html>"+
                "<head>"+head+
                "</head>"+
                "<body>"+tagOpen+txt+tagClose+
                "</body>"+
                "</html>";
    }

    /**
     * Used on error paths where a stream may never have been opened, hence the null check; a
     * failure on close is only printed.
     */
    private static void closeQuietly(Closeable closeable) {
        if (closeable == null) return;
        try {
            closeable.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }



}
