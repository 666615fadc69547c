package com.telvibex.cliki.pojo;

import android.graphics.drawable.Drawable;

/**
 * One action that a button gesture can run: its id (see MyClickPreferences), the icon and label
 * shown for it, and the package name or URL that some actions need.
 */
public class MyClickActions {
    public int actionId;
    public Drawable actionIcon;
    public String actionName;
    public String packageName;
    public String url;
}
