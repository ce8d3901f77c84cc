/*
 * Holds, for one package, the receiver class names found for boot and for other background
 * broadcasts, plus an enabled flag; AutorunManager fills the public fields directly and reads them
 * through the getters.
 */
package com.talvirio.harassblock.util.autorun;

import java.util.ArrayList;
import java.util.List;

public class AutorunInfo {

        public String getPackageName() {
            return mPackageName;
        }

        public boolean isEnabled() {
            return mEnabled;
        }

        public List<String> getBootList() {
            return mBootList;
        }

        public List<String> getBackgroundList() {
            return mBackgroundList;
        }

        public String mPackageName;

        public boolean mEnabled;
        public List<String> mBootList = new ArrayList<String>();
        public List<String> mBackgroundList = new ArrayList<String>();

    }
