/*
 * Keeps app data as files in a per-user folder: raw bytes, Java-serialized objects and maps, and
 * bitmaps compressed to JPEG or PNG, plus helpers that copy, find, list and delete files and
 * folders. The path builders resolveStorageFile, getOrCreateFileInDir and findFile choose external
 * or internal storage and build the path, and the first two create folders as needed. The readers
 * and writers then stream through the path they return. Writers truncate and overwrite, and most
 * of them only log failures and return nothing. Readers return null when the file is absent or
 * cannot be opened. Apart from the Context, sdCardState is the only instance state, and it caches
 * the last storage check for getOrCreateFileInDir.
 */
package jp.norbeza.smartphone.fukuishimbun.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.util.LinkedHashMap;

import jp.norbeza.smartphone.fukuishimbun.realm.UserDao;

/**
 * Files live under <root>/<NorbeZa user id>/. The root is the app's external files dir when
 * storage is mounted, otherwise the internal files dir. The four locks are static, so each kind of
 * data is serialized across all instances. Different kinds are not serialized against each other.
 */
public class FileStorage {
    private static final Object byteLock = new Object();
    private static final Object objectLock = new Object();
    private static final Object intMapLock = new Object();
    private static final Object stringMapLock = new Object();
    private Context context;
    /**
     * Starts at -1 until isSdCardMounted first runs, then holds 1 for mounted and 0 for not. Only
     * getOrCreateFileInDir reads it, to skip querying the storage state again.
     */
    private int sdCardState = -1;

    public FileStorage(Context context) {
        this.context = context;
    }

    /**
     * Recurses depth-first and creates each destination folder before copying into it. A plain
     * file goes straight to copyFile and overwrites whatever is at fileDst.
     */
    public static void copyFileOrDirectory(File fileSrc, File fileDst)
            throws IOException {
        if (fileSrc.isDirectory()) {
            if (!fileDst.exists()) {
                fileDst.mkdirs();
            }
            String[] file = fileSrc.list();
            for (int i = 0; i < file.length; i++) {
                File src = new File(fileSrc, file[i]);
                File dst = new File(fileDst, file[i]);
                copyFileOrDirectory(src, dst);
            }
        } else {
            copyFile(fileSrc, fileDst);
        }
    }

    /**
     * Copies in 1 KB chunks. On success the try closes both streams and finally closes them again,
     * which has no further effect. The finally also closes src when opening dst throws.
     */
    public static void copyFile(File src, File dst) throws FileNotFoundException, IOException {
        InputStream in = new FileInputStream(src);
        OutputStream out = null;
        try {
            out = new FileOutputStream(dst);
            byte[] buf = new byte[1024];
            int len;
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
            in.close();
            out.close();
        } finally {
            closeQuietly(in);
            closeQuietly(out);
        }
    }

    public static int getDefaultValue() {
        return 0;
    }

    /**
     * Null-safe close that prints an IOException instead of throwing, so cleanup in a finally
     * block cannot replace an earlier exception.
     */
    private static void closeQuietly(Closeable c) {
        if (c == null) {
            return;
        }
        try {
            c.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Children are removed first because a folder can only be deleted once it is empty. Only the
     * last delete sets the result: a child left behind makes it false, and so does a folder that
     * does not exist. Each file that failed to delete is logged.
     */
    public static boolean deleteDirectory(File dirToDelete) {
        if (dirToDelete.exists()) {
            File[] children = dirToDelete.listFiles();
            for (int i = 0; i < children.length; i++) {
                if (children[i].isDirectory()) {
                    deleteDirectory(children[i]);
                } else {
                    if (children[i].exists()) {
                        boolean result = children[i].delete();

                        if (!result) {
                            DebugLog.error(DebugLog.getCallerLocation(), "[" + children[i] + "] file not delete!");
                        }
                    }
                }
            }
        }

        return dirToDelete.delete();
    }

    /**
     * Returns <root>/<NorbeZa user id>/<fileNm>, creating the folders on the way, or null when
     * they cannot be made. If storage is mounted but getExternalFilesDir gives null, it falls back
     * to the internal files dir. Each call checks mounting again and so refreshes sdCardState.
     */
    private File resolveStorageFile(String fileNm) {
        File pathDir;

        if (isSdCardMounted()) {
            File fileDir = context.getExternalFilesDir(null);

            if (fileDir == null) {
                fileDir = new File(context.getFilesDir().getAbsolutePath() + "/" + AppPreferences.getInstance().getNorbeZaUserId());
            } else {
                fileDir = new File(fileDir.toString() + "/" + AppPreferences.getInstance().getNorbeZaUserId());
            }

            if (!fileDir.exists()) {
                if (!fileDir.mkdirs()) {
                    return null;
                }
            }

            pathDir = new File(fileDir.getAbsolutePath() + "/" + fileNm);
        } else {
            File storageDir = new File(context.getFilesDir().getAbsolutePath()
                    + "/" + AppPreferences.getInstance().getNorbeZaUserId());

            if (!storageDir.exists()) {
                if (!storageDir.mkdirs()) {
                    return null;
                }
            }

            pathDir = new File(storageDir.getAbsolutePath() + "/" + fileNm);
        }

        return pathDir;
    }

    /**
     * Serializes writeobj under objectLock, which readObject also takes, so a read cannot run
     * while this write is in progress. writeobj and everything it references must be Serializable.
     * Any failure, including a null path passed to FileOutputStream, is only logged.
     */
    public void writeObject(Object writeobj, String fileNm) {
        synchronized (objectLock) {
            FileOutputStream fos = null;
            ObjectOutputStream oos = null;
            File file = null;

            file = this.resolveStorageFile(fileNm);
            try {
                fos = new FileOutputStream(file);
                // Closing oos also closes fos; the close in finally covers the failure path.
                oos = new ObjectOutputStream(new BufferedOutputStream(fos));
                oos.writeObject(writeobj);
                oos.flush();
                oos.close();
            } catch (Exception e) {
                DebugLog.error("Error", "" + e.toString());

            } finally {
                closeQuietly(fos);
            }
        }
    }

    /**
     * Works like writeObject but under <root>/<NorbeZa user id>/<dirPath>/, and reports success or
     * failure.
     */
    public boolean writeObjectToDir(Object writeObj, String dirPath, String fileName) {
        synchronized (objectLock) {
            FileOutputStream fos = null;
            ObjectOutputStream oos = null;
            File file = this.getOrCreateFileInDir(dirPath, fileName);

            try {
                fos = new FileOutputStream(file);
                oos = new ObjectOutputStream(new BufferedOutputStream(fos));
                oos.writeObject(writeObj);
                oos.flush();
                oos.close();
            } catch (Exception e) {
                DebugLog.error("Error", "" + e.toString());
                return false;
            } finally {
                closeQuietly(fos);
            }
            return true;
        }
    }

    /**
     * Takes no lock and removes only a regular file, so a folder with the same name stays.
     * resolveStorageFile creates the user folder even when there is nothing to delete.
     */
    public void deleteFile(String fileNm) {
        File file = this.resolveStorageFile(fileNm);

        if (!file.exists()) {
            return;
        }

        if (file.isFile()) {
            file.delete();
        }
    }

    /**
     * Deletes <root>/<NorbeZa user id>/<userId>/<fileNm>, whether it is a file or a folder. A
     * userId shorter than four characters or an empty fileNm gives false; an empty fileNm would
     * otherwise point at the whole userId folder. A null path counts as success and any exception
     * as failure.
     */
    public boolean deleteFileFromDir(String userId, String fileNm) {
        boolean result = false;
        if (userId.length() < 4) {
            return false;
        }
        if (fileNm.length() == 0) {
            return false;
        }

        File file = this.getOrCreateFileInDir(userId, fileNm);

        if (file == null) {
            return true;
        }

        try {
            deleteRecursively(file);
            result = true;
        } catch (Exception e) {
        }

        return result;
    }

    /**
     * Lists <root>/<NorbeZa user id>/<userId>/ and deletes every child except a folder named
     * exactly currentUserId. Example: children A/, B/ and x.dat with currentUserId "A" leave only
     * A/.
     */
    public void clearDirectoryExcept(String userId, String currentUserId) {
        File path = this.getOrCreateFileInDir(userId, "");

        if (path.isDirectory()) {
            File[] childFiles = path.listFiles();

            for (int i = 0; i < childFiles.length; i++) {
                if (!childFiles[i].isDirectory()
                        || childFiles[i].getName().compareTo(currentUserId) != 0) {
                    this.deleteRecursively(childFiles[i]);
                }
            }
        }
    }

    /**
     * Builds the same path as resolveStorageFile but creates nothing. It returns the file only if
     * it already exists, and null otherwise or when building the path throws. It also refreshes
     * sdCardState.
     */
    public File findFile(String fileNm) {
        File file = null;

        try {
            if (isSdCardMounted()) {
                File fileDir = context.getExternalFilesDir(null);

                if (fileDir == null) {
                    file = new File(context.getFilesDir().getAbsolutePath() + "/" + AppPreferences.getInstance().getNorbeZaUserId() + "/" + fileNm);
                } else {
                    file = new File(fileDir.toString() + "/" + AppPreferences.getInstance().getNorbeZaUserId() + "/" + fileNm);
                }
            } else {
                file = new File(context.getFilesDir().getAbsolutePath() + "/" + AppPreferences.getInstance().getNorbeZaUserId() + "/" + fileNm);
            }
        } catch (Exception e) {
            return null;
        }

        if (file.exists()) {
            return file;
        } else {
            return null;
        }
    }

    /**
     * Same lookup as findFile, line for line; readFileBytesOnStorage and readObjectOnStorage use
     * this one.
     */
    public File findFileOnStorage(String fileNm) {
        File file = null;

        try {
            if (isSdCardMounted()) {
                File fileDir = context.getExternalFilesDir(null);

                if (fileDir == null) {
                    file = new File(context.getFilesDir().getAbsolutePath() + "/" + AppPreferences.getInstance().getNorbeZaUserId() + "/" + fileNm);
                } else {
                    file = new File(fileDir.toString() + "/" + AppPreferences.getInstance().getNorbeZaUserId() + "/" + fileNm);
                }
            } else {
                file = new File(context.getFilesDir().getAbsolutePath() + "/" + AppPreferences.getInstance().getNorbeZaUserId() + "/" + fileNm);
            }
        } catch (Exception e) {
            return null;
        }

        if (file.exists()) {
            return file;
        } else {
            return null;
        }
    }

    /**
     * Builds <root>/<NorbeZa user id>/<userId>/<fileNm>. Only the directories are created, never
     * the file. Returns null when they cannot be made. An empty fileNm yields the directory
     * itself.
     */
    public File getOrCreateFileInDir(String userId, String fileNm) {
        File pathDir;
        String subPath = "/" + AppPreferences.getInstance().getNorbeZaUserId()
                + "/" + userId;
        boolean isReadSd;

        // Reuses this instance's last storage check when one has run instead of querying again, so
        // the answer can be out of date if storage was mounted or removed since.
        if (sdCardState >= 0) {
            isReadSd = (sdCardState == 1) ? true : false;
        } else {
            isReadSd = isSdCardMounted();
        }
        DebugLog.debug(DebugLog.getCallerLocation(),"isReadySdcard=["+sdCardState+"]");
        DebugLog.debug(DebugLog.getCallerLocation(),"isReadSd=["+isReadSd+"]");
        if (isReadSd) {
            File extDir = this.context.getExternalFilesDir(null);

            if (extDir == null) {
                // subPath already starts with a slash, so this path has a double slash, which
                // java.io.File collapses into one.
                extDir = new File(context.getFilesDir().getAbsolutePath()
                        + "/" + subPath);
            } else {
                extDir = new File(extDir.toString() + subPath);
            }

            if (!extDir.exists()) {
                if (!extDir.mkdirs()) {
                    return null;
                }
            }

            pathDir = new File(extDir.getAbsolutePath() + "/" + fileNm);
        } else {
            File intDir = new File(context.getFilesDir().getAbsolutePath()
                    + "/" + subPath);

            if (!intDir.exists()) {
                if (!intDir.mkdirs()) {
                    return null;
                }
            }

            pathDir = new File(intDir.getAbsolutePath() + "/" + fileNm);
        }

        return pathDir;
    }

    /**
     * Lists subfolder names of <root>/<user id>/<path> and creates that folder if it is missing;
     * unlike the other methods, it takes the id from UserDao rather than AppPreferences. The array
     * has one slot per entry, filled in listFiles order. Example: entries a/, f.txt and b/ give
     * ["a", null, "b"].
     */
    public String[] listSubDirectories(String path) {
        File subDir;
        String subPath = "/" + UserDao.getInstance().getUserId() + "/" + path;

        if (isSdCardMounted()) {
            File extDir = this.context.getExternalFilesDir(null);

            if (extDir == null) {
                extDir = new File(context.getFilesDir().getAbsolutePath()
                        + "/" + subPath);
            } else {
                extDir = new File(extDir.toString() + subPath);
            }

            if (!extDir.exists()) {
                if (!extDir.mkdirs()) {
                    return null;
                }
            }

            subDir = extDir;
        } else {
            File intDir = new File(context.getFilesDir().getAbsolutePath()
                    + "/" + subPath);

            if (!intDir.exists()) {
                if (!intDir.mkdirs()) {
                    return null;
                }
            }

            subDir = intDir;
        }

        File[] files = subDir.listFiles();
        String[] directories = new String[subDir.list().length];
        int i = 0;

        // Entries that are not directories stay null at their index
        for (File d : files) {
            if (d.isDirectory()) {
                directories[i] = d.getName();
            }
            i++;
        }

        return directories;
    }

    /**
     * Reads the whole file into memory in 256-byte chunks under byteLock, which writeBytes and
     * writeByteRange also take. Returns null when the file is absent or cannot be opened. An
     * IOException partway through returns the bytes read so far.
     */
    public byte[] readFileBytes(String fileNm) {
        synchronized (byteLock) {
            File file = this.findFile(fileNm);
            byte[] bytes = null;

            if (file == null) {
                return null;
            }

            ByteArrayOutputStream baos = null;

            try {
                InputStream in = new BufferedInputStream(new FileInputStream(file));
                baos = new ByteArrayOutputStream();
                byte[] buffer = new byte[256];
                int len = 0;

                while ((len = in.read(buffer)) != -1) {
                    baos.write(buffer, 0, len);
                }

                in.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            if (baos == null) {
                bytes = null;
            } else {
                bytes = baos.toByteArray();
            }

            return bytes;
        }
    }

    /**
     * Same as readFileBytes, but finds the file with findFileOnStorage.
     */
    public byte[] readFileBytesOnStorage(String fileNm) {
        synchronized (byteLock) {
            File file = this.findFileOnStorage(fileNm);
            byte[] bytes = null;

            if (file == null) {
                return null;
            }

            ByteArrayOutputStream baos = null;

            try {
                InputStream in = new BufferedInputStream(new FileInputStream(file));
                baos = new ByteArrayOutputStream();
                byte[] buffer = new byte[256];
                int len = 0;

                while ((len = in.read(buffer)) != -1) {
                    baos.write(buffer, 0, len);
                }

                in.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            if (baos == null) {
                bytes = null;
            } else {
                bytes = baos.toByteArray();
            }

            return bytes;
        }
    }

    /**
     * Deserializes a map written by writeStringMap; both methods take stringMapLock. Returns null
     * when the file is absent or any I/O or class error occurs. Content that is not a
     * LinkedHashMap throws an uncaught ClassCastException, and the key and value types are not
     * checked.
     */
    public LinkedHashMap<String, Object> readStringMap(String fileNm) {
        synchronized (stringMapLock) {

            File file = this.findFile(fileNm);
            LinkedHashMap<String, Object> map = null;

            if (file == null) {
                return null;
            }

            ObjectInputStream ois = null;
            FileInputStream fis = null;

            try {
                fis = new FileInputStream(file);
                ois = new ObjectInputStream(new BufferedInputStream(fis));
                map = (LinkedHashMap) ois.readObject();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                return map;
            } catch (IOException e) {
                e.printStackTrace();
                return map;
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
                return map;
            } finally {
                closeQuietly(fis);
            }

            try {
                ois.close();
                ois.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

            return map;
        }
    }

    /**
     * Counterpart of writeIntMap under intMapLock; it behaves like readStringMap, and the cast
     * does not check that the keys are Integers.
     */
    public LinkedHashMap<Integer, Object> readIntMap(String fileNm) {
        synchronized (intMapLock) {

            File file = this.findFile(fileNm);
            LinkedHashMap<Integer, Object> map = null;

            if (file == null) {
                return null;
            }

            ObjectInputStream ois = null;
            FileInputStream fis = null;

            try {
                fis = new FileInputStream(file);
                ois = new ObjectInputStream(new BufferedInputStream(fis));
                map = (LinkedHashMap<Integer, Object>) ois.readObject();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                return map;
            } catch (IOException e) {
                e.printStackTrace();
                return map;
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
                return map;
            } finally {
                closeQuietly(fis);
            }

            try {
                ois.close();
                ois.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

            return map;
        }
    }

    /**
     * Holds this instance's monitor and the static objectLock, so it waits for writeObject and
     * writeObjectToDir on any instance. Any I/O or class error is printed and gives null.
     */
    public synchronized Object readObject(String fileNm) {
        synchronized (objectLock) {
            File file = this.findFile(fileNm);
            Object readObj = null;

            if (file == null) {
                return null;
            }

            ObjectInputStream ois = null;
            FileInputStream fis = null;

            try {
                fis = new FileInputStream(file);
                ois = new ObjectInputStream(new BufferedInputStream(fis));
                readObj = ois.readObject();
                ois.close();
                ois.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } finally {
                closeQuietly(fis);
            }

            return readObj;
        }
    }

    /**
     * Same as readObject, but finds the file with findFileOnStorage.
     */
    public synchronized Object readObjectOnStorage(String fileNm) {
        synchronized (objectLock) {
            File file = this.findFileOnStorage(fileNm);
            Object readObj = null;

            if (file == null) {
                return null;
            }

            ObjectInputStream ois = null;
            FileInputStream fis = null;

            try {
                fis = new FileInputStream(file);
                ois = new ObjectInputStream(new BufferedInputStream(fis));
                readObj = ois.readObject();
                ois.close();
                ois.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } finally {
                closeQuietly(fis);
            }

            return readObj;
        }
    }

    /**
     * Only MEDIA_MOUNTED counts, so a read-only mount is treated as absent. Each call stores the
     * result in sdCardState for getOrCreateFileInDir.
     */
    public boolean isSdCardMounted() {
        String state = Environment.getExternalStorageState();
        boolean readSdCard = state.equals(Environment.MEDIA_MOUNTED);

        sdCardState = (readSdCard) ? 1 : 0;

        return readSdCard;
    }

    /**
     * Deletes children before their folder, because a folder can only be removed once it is empty.
     * The results of delete are ignored, so anything that fails stays without notice.
     */
    public void deleteRecursively(File fileOrDirectory) {

        if (!fileOrDirectory.exists()) {
            return;
        }

        if (fileOrDirectory.isFile()) {
            fileOrDirectory.delete();
        }

        if (fileOrDirectory.isDirectory()) {
            File[] childFiles = fileOrDirectory.listFiles();

            for (int i = 0; i < childFiles.length; i++) {
                deleteRecursively(childFiles[i]);
            }

            fileOrDirectory.delete();
        }
    }

    /**
     * Writes the bitmap as JPEG at quality 100 to the resolved file, overwriting it, without
     * taking any lock; errors are only logged.
     */
    public void saveBitmapAsJpeg(Bitmap bitmap, String defaultFileName) {
        FileOutputStream fos = null;
        File file = null;

        file = this.resolveStorageFile(defaultFileName);

        try {
            fos = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.close();
        } catch (Exception e) {
            DebugLog.error("Error", "" + e.toString());
        }
    }

    /**
     * PNG is lossless, so the quality argument is ignored. The file Uri is returned only once the
     * stream has closed without error; otherwise the result is null.
     */
    public Uri saveBitmapAsPng(Bitmap bitmap, String defaultFileName) {
        FileOutputStream fos = null;
        File file = null;
        Uri uri = null;

        file = this.resolveStorageFile(defaultFileName);

        try {
            fos = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.close();
            uri = Uri.fromFile(file);
        } catch (Exception e) {
            DebugLog.error("Error", "" + e.toString());
        }

        return uri;
    }

    /**
     * Writes the whole array under byteLock, replacing any earlier content. Returns true on
     * success and false after logging any error, including a null array or path.
     */
    public Boolean writeBytes(byte[] writeobj, String fileName) {
        synchronized (byteLock) {
            FileOutputStream fos = null;
            File file = this.resolveStorageFile(fileName);

            try {
                fos = new FileOutputStream(file);
                fos.write(writeobj, 0, writeobj.length);
                fos.flush();
                fos.close();
            } catch (Exception e) {
                DebugLog.error("Error", "" + e.toString());

                return false;
            } finally {
                closeQuietly(fos);
            }

            return true;
        }
    }

    /**
     * Writes count bytes starting at offset and replaces the file's content. Example: offset 4 and
     * count 10 write writeobj[4] through writeobj[13]. A range outside the array throws, and that
     * is logged like any other error.
     */
    public void writeByteRange(byte[] writeobj, int offset, int count, String defaultFileName) {
        synchronized (byteLock) {
            FileOutputStream fos = null;
            File file = this.resolveStorageFile(defaultFileName);

            try {
                fos = new FileOutputStream(file);
                fos.write(writeobj, offset, count);
                fos.flush();
                fos.close();
            } catch (Exception e) {
                DebugLog.error("Error", "" + e.toString());
            } finally {
                closeQuietly(fos);
            }
        }
    }

    /**
     * Serializes the map under stringMapLock for readStringMap. Keys and values must be
     * Serializable, and failures are only logged.
     */
    public void writeStringMap(LinkedHashMap<String, Object> writeMap, String defaultFileName) {
        synchronized (stringMapLock) {

            FileOutputStream fos = null;
            ObjectOutputStream oos = null;
            File file = null;

            file = this.resolveStorageFile(defaultFileName);

            try {
                fos = new FileOutputStream(file);
                oos = new ObjectOutputStream(new BufferedOutputStream(fos));
                oos.writeObject(writeMap);
                oos.flush();
                oos.close();
            } catch (Exception e) {
                DebugLog.error("Error", "" + e.toString());
            } finally {
                closeQuietly(fos);
            }
        }
    }

    /**
     * Counterpart of readIntMap under intMapLock, written the same way as writeStringMap.
     */
    public void writeIntMap(LinkedHashMap<Integer, Object> writeMap, String defaultFileName) {
        synchronized (intMapLock) {

            FileOutputStream fos = null;
            ObjectOutputStream oos = null;
            File file = null;

            file = this.resolveStorageFile(defaultFileName);

            try {
                fos = new FileOutputStream(file);
                oos = new ObjectOutputStream(new BufferedOutputStream(fos));
                oos.writeObject(writeMap);
                oos.flush();
                oos.close();
            } catch (Exception e) {
                DebugLog.error("Error", "" + e.toString());
            } finally {
                closeQuietly(fos);
            }
        }
    }


}
