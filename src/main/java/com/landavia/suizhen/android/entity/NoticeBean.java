/*
 * Serializable holder for a single text field named content.
 */
package com.landavia.suizhen.android.entity;

import java.io.Serializable;

public class NoticeBean implements Serializable {
    public String content;
}
