/*
 * Empty class with no fields or methods.
 */
package com.landavia.suizhen.android.entity;

public class Patient {
}
