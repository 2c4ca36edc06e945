/*
 * Keeps a list of ScheduledJob objects in memory and mirrors it to a Java-serialized file named
 * QUEUE inside folderName. The file lives under the app's external files directory when external
 * storage is mounted, otherwise under internal files. The constructor loads the list, and each
 * mutating call rewrites the whole file. A static lock shared by all instances serializes file
 * reads and writes, but the in-memory list itself is not guarded.
 */
package jp.norbeza.smartphone.fukuishimbun.Deamon;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Iterator;

import jp.norbeza.smartphone.fukuishimbun.utils.DebugLog;

public class ServiceQueueManager {
    private static final String LOG_TAG = "NewsApp.ServiceQueueManager";
    private Context context;
    private String folderName = "";
    private static final String QUEUE_KEY = "QUEUE";
    private static final int MAX_QUEUE_SIZE = 50;

    /**
     * Static, so separate managers writing the same folder do not interleave file access.
     */
    private static final Object lock = new Object();

    private ArrayList<ScheduledJob> queue;

    public ServiceQueueManager(Context con, String directoryname){
        context = con;
        folderName = directoryname;
        queue = loadQueue();
    }

    /**
     * Returns the file only if it already exists. It returns null if the file is missing or
     * building the path throws, for example when getExternalFilesDir returns null. The location is
     * chosen again on every call, so a file written while storage was mounted is not found while
     * it is unmounted.
     */
    private File getQueueFile(String fileName) {
        File directory = null;

        try {
            if (isExternalStorageMounted()) {
                directory = new File(context.getExternalFilesDir(null).toString() + "/" + folderName + "/" + fileName);
            } else {
                directory = new File(context.getFilesDir().getAbsolutePath() + "/" + folderName + "/" + fileName);
            }
        }catch(Exception e){
            return null;
        }
        if(!directory.exists()) return null;
        return directory;
    }

    /**
     * Appends without any duplicate check, then rewrites the file.
     */
    public void enqueue(ScheduledJob event){
        queue.add(event);
        writeToFile(queue, QUEUE_KEY);
    }

    /**
     * After this, loadQueue finds no file and returns an empty list.
     */
    public void clearAll(){
        queue.clear();
        deleteFile(QUEUE_KEY);
    }

    /**
     * ArrayList.remove(int) throws IndexOutOfBoundsException for a bad index before the file is
     * rewritten.
     */
    public void removeAt(int num){
        queue.remove(num);
        writeToFile(queue, QUEUE_KEY);
    }

    /**
     * Removes every occurrence. ScheduledJob does not override equals, so only the same object
     * reference matches; a job rebuilt with equal fields is not removed.
     */
    public void removeJob(ScheduledJob event){
        while(true){
            if(queue.remove(event)){

            }else{
                break;
            }
        }
        writeToFile(queue, QUEUE_KEY);
    }

    /**
     * The iterator's remove is used so that entries can be dropped during the loop without
     * ConcurrentModificationException. Only jobs named PackageDownloaderAuto or
     * PackageDownloaderRestart are removed, and the file is rewritten even if nothing matched.
     */
    public void removeAutoJobs(){
        final Iterator<ScheduledJob> iterator = queue.iterator();
        while (iterator.hasNext()) {
            final ScheduledJob job = iterator.next();

            DebugLog.debug("NewsApp.ServiceQueueManager", "delQueue24:class:" + job.getName());
            if ("PackageDownloaderAuto".equals(job.getName())) {
                DebugLog.debug("NewsApp.ServiceQueueManager", "del time:" + job.getInterval());
                iterator.remove();
            }else if ("PackageDownloaderRestart".equals(job.getName())) {
                DebugLog.debug("NewsApp.ServiceQueueManager", "del time:" + job.getInterval());
                iterator.remove();
            }
        }

        writeToFile(queue, QUEUE_KEY);
    }

    /**
     * Does nothing when the file is missing or is a directory.
     */
    public void deleteFile(String fileName){
            File file = getQueueFile(fileName);
            if(file==null) return;
            if(file.exists()){
                if (file.isFile()) {
                    file.delete();
                }
            }else{
                return;
            }
    }


    /**
     * Creates the folder when it is missing and returns null if mkdirs fails. The file itself is
     * not created here. File collapses the doubled slash in the internal path.
     */
    public File prepareFile(String fileName){
        File directory = null;
        String folder = "/"+folderName;

        if (isExternalStorageMounted()) {
            directory = new File(context.getExternalFilesDir(null).toString() + folder);
            if (!directory.exists()) {
                if (!directory.mkdirs()) {
                    return null;
                }
            }
        } else {
            directory = new File(context.getFilesDir().getAbsolutePath() + "/" +folder);
            if (!directory.exists()) {
                if (!directory.mkdirs()) {
                    return null;
                }
            }
        }
        File file = new File(directory.getAbsolutePath() + "/" + fileName);
        return file;
    }

    /**
     * An unreadable file, or content that is not an ArrayList, gives a new empty list. The result
     * replaces this.queue and is also returned. The elements are not checked to be ScheduledJob.
     */
    public ArrayList<ScheduledJob> loadQueue(){
            Object storage = readFromFile(QUEUE_KEY);
            if( storage == null ){
                this.queue = new ArrayList<ScheduledJob>();
            } else if( storage != null && storage instanceof ArrayList ) {
                this.queue = (ArrayList<ScheduledJob>) storage;
            } else {
                this.queue = new ArrayList<ScheduledJob>();
            }

        return this.queue;
    }

    // ファイルの読み込み
    public synchronized Object readFromFile(final String fname) {
        // The method is synchronized on this instance and the body also on the static lock. Any
        // read or class error is printed and yields null, which loadQueue treats as an empty
        // queue.
        synchronized (lock) {
            Object storage = null;
            final File file = getQueueFile(fname);
            if (file == null) return null;

            FileInputStream fis = null;
            try {
                // FileInputStream インスタンス取得
                fis = new FileInputStream(file);

                // ObjectInputStream インスタンス取得
                final ObjectInputStream ois = new ObjectInputStream(fis);

                // ファイルから読み込み
                storage = ois.readObject();

                //オブジェクトの終了
                ois.close();

                //ファイルの終了
                ois.close();

            } catch (final FileNotFoundException e) {
                e.printStackTrace();

            } catch (final IOException e) {
                e.printStackTrace();

            } catch (final ClassNotFoundException e) {
                e.printStackTrace();

            } finally {
                if (fis != null) {
                    try {
                        fis.close();
                    } catch (final IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            return storage;
        }
    }


    /**
     * Only MEDIA_MOUNTED counts, so read-only external storage sends files to internal storage.
     */
    public boolean isExternalStorageMounted() {
        String state = Environment.getExternalStorageState();
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            return true;
        }
        return false;
    }

    /**
     * Persists the current list, for example after a job object was changed in place.
     */
    public void saveQueue() {
        writeToFile(queue, QUEUE_KEY);
    }

    // ファイルの書き込み
    public void writeToFile(final Object storage, final String fname) {
        // Overwrites the whole file. If prepareFile returns null, opening the stream throws; the
        // exception is caught and logged, and the list then exists only in memory until the next
        // successful write.
        synchronized (lock) {
            final File file = prepareFile(fname);

            FileOutputStream fos = null;
            try {
                // FileOutStream インスタンス取得
                fos = new FileOutputStream(file);

                // ObjectOutputStream インスタンス取得
                final ObjectOutputStream oos = new ObjectOutputStream(fos);

                // ファイルに書き込み
                oos.writeObject(storage);
                oos.flush();

                // オブジェクトの終了
                oos.close();

                // ファイルの終了
                fos.close();

            } catch (final Exception e) {
                Log.e("Error", "" + e.toString());
            } finally {
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (final IOException e) {
                        Log.e("Error", "" + e.toString());
                    }
                }
            }
        }
    }
}
