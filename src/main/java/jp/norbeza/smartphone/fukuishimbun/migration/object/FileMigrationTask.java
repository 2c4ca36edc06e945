/*
 * Base for one-file migration steps. execute deserializes the file at path into data with Java
 * serialization, hands it to the subclass's process, and then deletes the file, reporting the
 * outcome to a MigrationItemListener. Each stage maps its exceptions to one of the negative ERROR
 * codes, which go to onItemFailed with the path. When a listener is set, a failure ends the run
 * there, and only a run through all three stages calls onItemFinished.
 */
package jp.norbeza.smartphone.fukuishimbun.migration.object;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.ObjectInputStream;

import jp.norbeza.smartphone.fukuishimbun.migration.MigrationItemListener;

public abstract class FileMigrationTask<D,R> {
    public static final int ERROR_UNKNOWN   = -1;
    public static final int ERROR_FILE_NOT_FOUND = -2;
    public static final int ERROR_IO         = -3;
    public static final int ERROR_CAST      = -4;
    public static final int ERROR_PROCESS = -5;
    public static final int ERROR_DELETE = -6;
    D data;
    R result;
    String path;
    MigrationItemListener listener;
    String fileName;

    public FileMigrationTask(String filePath){
        this.path = filePath;
        // Keeps the part after the last slash, so "a/b/c" gives "c"; a path without a slash is
        // kept whole because lastIndexOf returns -1.
        this.fileName = filePath.substring(filePath.lastIndexOf("/")+1);
    }

    public abstract void process() throws Exception;

    public void deleteFile() throws Exception {
        try {
            File file = new File(path);
            if (file.exists()) {
                // Only an exception, not a false return from delete, reaches execute as
                // ERROR_DELETE.
                file.delete();
            }
        } catch (Exception e) {
            throw e;
        }
    }

    public void execute(MigrationItemListener listener){
        this.listener = listener;
        try {
            loadObject();
        }catch (FileNotFoundException e){
            // With no listener set, a failure is not reported and execution falls through to the
            // next stage.
            if(this.listener!=null){
                this.listener.onItemFailed(ERROR_FILE_NOT_FOUND,path);
                return;
            }
        }catch (IOException e){
            if(this.listener!=null){
                this.listener.onItemFailed(ERROR_IO,path);
                return;
            }
        }catch (Exception e){
            if(this.listener!=null){
                this.listener.onItemFailed(ERROR_UNKNOWN,path);
                return;
            }
        }
        try {
            process();
        }catch (ClassCastException e){
            if(this.listener!=null){
                this.listener.onItemFailed(ERROR_CAST,path);
                return;
            }
        }catch (Exception e){
            if(this.listener!=null){
                this.listener.onItemFailed(ERROR_PROCESS,path);
                return;
            }
        }
        try {
            deleteFile();
        }catch (Exception e){
            if(this.listener!=null){
                this.listener.onItemFailed(ERROR_DELETE,path);
                return;
            }
        }
        if(this.listener!=null){
            this.listener.onItemFinished(path);
            return;
        }

    }

    public void loadObject() throws Exception {
        File file = new File(path);
        Object obj = null;
        ObjectInputStream objInputStream = null;
        FileInputStream fileInputStream = null;
        try {
            fileInputStream = new FileInputStream(file);
            objInputStream = new ObjectInputStream(new BufferedInputStream(fileInputStream));
            obj  = objInputStream.readObject();
            objInputStream.close();
        } catch (FileNotFoundException e) {
            throw e;
        } catch (IOException e) {
            throw e;
        } catch (ClassNotFoundException e){
            throw e;
        }finally {
            // Closing the object stream also closes the file stream beneath it, so the file stream
            // is closed directly only when the object stream was never created.
            if(objInputStream!=null){
                objInputStream.close();
            }else if(fileInputStream!=null){
                fileInputStream.close();
            }
        }
        try {
            this.data = (D) obj;
        }catch (ClassCastException e){
            if(this.listener!=null){
                this.listener.onItemFailed(ERROR_CAST,path);
            }
        }
    }
}
