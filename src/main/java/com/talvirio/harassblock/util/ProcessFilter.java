/*
 * Keeps a list of strings, one per line, in an app-private file chosen by the flag:
 * FLAG_KILL_IGNORE uses the ignore file and FLAG_CLEAR_LOCK the lock file. The constructor reads
 * that file into memory once, and contains and get answer from that list. save rewrites the file
 * but leaves the in-memory list unchanged, so a new ProcessFilter is needed to see the saved
 * entries.
 */
package com.talvirio.harassblock.util;

import android.content.Context;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.List;

public class ProcessFilter {
    public static final int FLAG_KILL_IGNORE = 0;
    public static final int FLAG_CLEAR_LOCK = 1;
    
    private static final String IGNORE_FILE = "sysclear.user.ignore";
    private static final String LOCK_FILE = "sysclear.user.lock";
    
    private ArrayList<String> mList = new ArrayList<String>();
    private int mFlag;
    private Context mContext;
    
    public ProcessFilter (Context c, int flag) {
        mFlag = flag;
        mContext = c;
        
        init();
    }
    
    private void init () {
        String file = null;
        switch (mFlag) {
        case FLAG_KILL_IGNORE:
            file = IGNORE_FILE;
            break;
        case FLAG_CLEAR_LOCK:
            file = LOCK_FILE;
            break;
        }
        doInitList(file);
    }
    
    private void doInitList (final String file) {
        try {
            FileInputStream input = mContext.openFileInput(file);
            BufferedReader br = new BufferedReader(new InputStreamReader(input));
            String line;
            // Lines are stored exactly as read, so duplicate and empty lines are kept.
            while ((line = br.readLine()) != null) {
                mList.add(line);
            }
            // Any exception, including a missing file, ends loading with whatever lines were read
            // so far, often none.
            br.close();
        } catch (Exception exp) {
            // Ignoring non-existing file
        }
    }
    
    public void save (List<String> info) {
        String file = null;
        switch (mFlag) {
        case FLAG_KILL_IGNORE:
            file = IGNORE_FILE;
            break;
        case FLAG_CLEAR_LOCK:
            file = LOCK_FILE;
            break;
        }
        
        doSaveList(file, info);
    }
    
    private void doSaveList (String file, List<String> info) {
        File f = new File(mContext.getFilesDir(), file);
        // Deleting first means the file holds only the new list, never old entries mixed with new
        // ones.
        f.delete();
        try {
            f.createNewFile();
            FileOutputStream os = mContext.openFileOutput(file, Context.MODE_PRIVATE);
            BufferedWriter bw = new BufferedWriter (new OutputStreamWriter(os));
            for (String packageName : info) {
                bw.write(packageName);
                bw.newLine();
            }
            // An IOException is ignored, so the caller is not told whether the save succeeded.
            bw.close();
        } catch (IOException e) {
        }
    }
    
    public boolean contains (String info) {
        return mList.contains(info);
    }
    
    public List<String> get () {
        // Returns the internal list itself, so changes made by the caller also change what
        // contains reports.
        return mList;
    }
}
