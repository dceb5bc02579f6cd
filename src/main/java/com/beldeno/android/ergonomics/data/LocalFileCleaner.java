/*
 * Keeps a list of file paths waiting for deletion in a private app file, then later deletes every
 * listed file. queueFilePathForDeletion reads the serialized ArrayList<String> from that file, or
 * starts an empty list if the file is missing or unreadable. It moves localPath to the end so the
 * path appears once, then writes the whole list back. deleteFiles reads the same list, deletes
 * each path in order, then overwrites the file with an empty list. Both methods return their
 * elapsed time in milliseconds.
 */
package com.beldeno.android.ergonomics.data;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

public class LocalFileCleaner {
    private Context mContext;

    public LocalFileCleaner(Context context){
        mContext=context;
    }

    public long queueFilePathForDeletion(String localPath){
        long start=System.currentTimeMillis();
        try {
            ArrayList<String> paths=null;
            ObjectInputStream objectInputStream = null;
            try {
                // deleteFiles uses the same fixed file name; if the two differ, queued paths are
                // never found.
                FileInputStream fileIn=mContext.openFileInput("29ej2983je2");
                objectInputStream = new ObjectInputStream(fileIn);
                 paths= (ArrayList<String>) objectInputStream.readObject();

            }catch (Exception e){
                // Any read failure, such as a first run with no file yet, starts a new empty list,
                // and the write below replaces the old file.
                paths= new ArrayList<>();

            }finally {
                if (objectInputStream != null) {
                    objectInputStream.close();
                }

            }
            // Removing the existing copy first keeps each path once and moves it to the end; the
            // break leaves the for-each before the changed list is iterated again.
            for (String path : paths){
                if(path.equals(localPath)){
                    paths.remove(localPath);
                    break;
                }
            }
            paths.add(localPath);
            // MODE_PRIVATE replaces the file, so the complete list is rewritten on every call.
            FileOutputStream fos = mContext.openFileOutput("29ej2983je2", Context.MODE_PRIVATE);
            ObjectOutputStream objectOutputStream = new ObjectOutputStream(fos);
            objectOutputStream.writeObject(paths);
            objectOutputStream.close();

        } catch (IOException e) {
            // Write failures are only printed; the elapsed time is still returned.
            e.printStackTrace();
        }
        return System.currentTimeMillis() - start;

    }

    public long deleteFiles(){
        long start=System.currentTimeMillis();
        ArrayList<String> paths;
        ObjectInputStream objectInputStream = null;
        try {
            FileInputStream fileIn=mContext.openFileInput("29ej2983je2");
            objectInputStream = new ObjectInputStream(fileIn);
             paths= (ArrayList<String>) objectInputStream.readObject();

        }catch (Exception e){
            e.printStackTrace();
            // With a missing or unreadable list nothing is deleted, but the file is still
            // rewritten below as an empty list.
            paths= new ArrayList<>();

        }finally {
            try {
                if (objectInputStream != null) {
                    objectInputStream.close();
                }
            } catch (IOException ex) {
                ex.printStackTrace();
            }

        }
        for (int i = 0; i <paths.size() ; i++) {
            Log.e("DELETE",paths.get(i));
            File f=new File(paths.get(i));
            int size = (int) f.length();
            byte[] bytes = new byte[size];
            try {
                new FileInputStream(f).read(bytes);

            } catch (Exception e) {
                e.printStackTrace();
            }
            // Runs even if reading the file above failed.
            f.delete();

        }
        try {
            // Clearing the list after the loop drops every path, including any whose delete did
            // not succeed.
            FileOutputStream fos = mContext.openFileOutput("29ej2983je2", Context.MODE_PRIVATE);
            ObjectOutputStream objectOutputStream = new ObjectOutputStream(fos);
            objectOutputStream.writeObject(new ArrayList<String>());
            objectOutputStream.close();

        } catch (IOException e) {
            e.printStackTrace();
        }


        return System.currentTimeMillis()- start;

    }
}
