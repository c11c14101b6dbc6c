/*
 * Serializable key/value pair whose natural order is ascending by key.
 */
package com.landavia.suizhen.android.entity;

import java.io.Serializable;

public class BloodBean implements Serializable,Comparable<BloodBean> {
    public int key;
    public float value;

    @Override
    public int compareTo(BloodBean another) {
        // The result is negative when this key is smaller; for example, keys 3 and 5 give -2.
        return this.key - another.key;
    }


    public BloodBean(int key, float value){
        this.key = key;
        this.value = value;
    }
}
