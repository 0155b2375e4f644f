/*
 * Pairs a string id with a bitmap in two public fields, without accessors.
 */
package com.torlenor.bean;

import android.graphics.Bitmap;

public class ImageBean {
    public String id;
    public Bitmap bitmap;
}
