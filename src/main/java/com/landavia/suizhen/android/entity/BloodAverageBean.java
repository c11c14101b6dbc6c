/*
 * Serializable holder for an average as text, plus counts of qualified and unqualified readings.
 */
package com.landavia.suizhen.android.entity;

import java.io.Serializable;

public class BloodAverageBean implements Serializable {
    public String averageNumber;

    public int qualifiedNumber;

    public int unQualifiedNumber;
}
