/*
 * Keeps a list of CheckEntity items, one per string in the checkshot_list array resource, each
 * reset to state 0 with an empty on-check text and the check_init string as not-check text.
 * getInstance creates one shared instance on first use. getEntities rebuilds the list from
 * resources before returning it, while refresh only resets the fields of the existing items.
 */
package com.talvirio.harassblock.util.checkshot;

import android.content.Context;

import com.talvirio.harassblock.R;
import com.talvirio.harassblock.util.DataMethod;

import java.util.ArrayList;

public class CheckManger {
    ArrayList<CheckEntity> checkEntities = new ArrayList<CheckEntity>();
    Context context;

    public CheckManger(Context activity) {
        this.context = activity;
        initData();
    }

    public void initData() {
        // Clearing first keeps repeated calls from duplicating items.
        checkEntities.clear();
        String[] itemArray = DataMethod.getStringArray(context, R.array.checkshot_list);
        int count = itemArray.length;
        for (int i = 0; i < count; i++) {
            CheckEntity ce = new CheckEntity();
            // The id is the index in the resource array, so items keep array order.
            ce.id = i;
            ce.title = itemArray[i];
            ce.onCheckStr = "";
            ce.notCheckStr = DataMethod.getString(context, R.string.check_init);
            ce.state = 0;
            ce.checktype = 0;
            ce.postype = 0;
            addItem(ce);
        }

    }

    public void refresh() {

        for (CheckEntity ce : checkEntities) {
            ce.onCheckStr = "";
            ce.notCheckStr = DataMethod.getString(context, R.string.check_init);
            ce.state = 0;
            ce.checktype = 0;
            ce.postype = 0;
        }

    }

    private void addItem(CheckEntity checkEntity) {
        this.checkEntities.add(checkEntity);
    }

    public String[] getItem() {

        return null;
    }

    public boolean getSettingFromId(int path) {

        return false;
    }

    /**
     * Each call builds new CheckEntity objects, so entities kept from an earlier call are no
     * longer in the returned list.
     */
    public ArrayList<CheckEntity> getEntities() {
        initData();
        return checkEntities;
    }

    private static CheckManger mInstance = null;

    /**
     * The context from the first call is kept for the instance's lifetime; later contexts are
     * ignored.
     */
    public synchronized static CheckManger getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new CheckManger(context);
        }
        return mInstance;
    }

}
