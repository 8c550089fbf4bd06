/*
 * Holds one statistic tile: a title, icon and color values, and a count, all set in the
 * constructor.
 */
package com.norrivik.smartzone.Model;

public class AnalyticModel {
    public String title;
    public int icon;
    public int count;
    public int color;

    public AnalyticModel(String title, int icon, int count, int color) {
        this.title = title;
        this.icon = icon;
        this.count = count;
        this.color = color;
    }
}
