/*
 * Key entry with an id, a name and a haveLearn flag, ordered by keyId so lists of it can be sorted
 * by natural order. The static delShow is one value shared by every instance.
 */
package com.valvito.threeinone.model;

import android.support.annotation.NonNull;

public class IirDevLearnTheKeyModel implements Comparable<IirDevLearnTheKeyModel> {
    private int keyId;
    private String keyName;
    public boolean haveLearn;

    public static int delShow = 1;

    public int getKeyId() {
        return keyId;
    }

    public void setKeyId(int keyId) {
        this.keyId = keyId;
    }

    public String getKeyName() {
        return keyName;
    }

    public void setKeyName(String keyName) {
        this.keyName = keyName;
    }

    public boolean isHaveLearn() {
        return haveLearn;
    }

    public void setHaveLearn(boolean haveLearn) {
        this.haveLearn = haveLearn;
    }

    @Override
    public int compareTo(@NonNull IirDevLearnTheKeyModel iirDevLearnTheKeyModel) {
        // Uses comparisons instead of subtracting ids, so extreme values cannot overflow: ids 3
        // and 7 give -1, 7 and 3 give 1, and equal ids give 0.
        if (getKeyId() > iirDevLearnTheKeyModel.getKeyId()) {
            return 1;
        }
        if (getKeyId() < iirDevLearnTheKeyModel.getKeyId()) {
            return -1;
        }
        return 0;
    }
}
