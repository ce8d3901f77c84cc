package com.talvirio.guard.bean.v1_5;

/**
 * The lists the guard server keeps a version of, asked for with getVersionCode.
 */
public class VersionCode {
  public enum VERSION_ENUM {
    WHITE_LIST,
    FILTER_KEY_WORD_LIST;

    /**
     * The index is the ordinal, so reordering or inserting constants changes each list's number.
     */
    public int getIndex() {
      return ordinal();
    }
  }
}
