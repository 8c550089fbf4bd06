/*
 * Holds what one navigation entry needs: an int icon and an int background colour, a title, a
 * description, and whether to draw a divider above and below. All fields are private behind
 * getters and setters, and the class is Serializable so it can go through Java serialization.
 */
package com.norrivik.smartzone.Model;

import java.io.Serializable;

public class NavModel implements Serializable {
    private int icon;

    private int backgrounColor;
    private String title;
    private String desc;
    private boolean showTopDivier;
    private boolean showBottomDivier;



    /**
     * Takes every field at once. The divider flags are set only here or through their setters.
     */
    public NavModel(int icon, int backgrounColor, String title, String desc, boolean showTopDivier, boolean showBottomDivier) {
        this.icon = icon;
        this.backgrounColor = backgrounColor;
        this.title = title;
        this.desc = desc;
        this.showTopDivier = showTopDivier;
        this.showBottomDivier = showBottomDivier;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public int getIcon() {
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public int getBackgrounColor() {
        return backgrounColor;
    }

    public void setBackgrounColor(int backgrounColor) {
        this.backgrounColor = backgrounColor;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * These accessor names do not match the field name showTopDivier, and the bottom pair
     * likewise. Tools that pair properties by reflection will not link them, so call the methods
     * by name.
     */
    public boolean getTopShowDivider() {
        return showTopDivier;
    }

    public void setTopShowDivider(boolean show) {
        this.showTopDivier = show;
    }

    public boolean getBottomShowDivider() {
        return showBottomDivier;
    }

    public void setBottomShowDivider(boolean show) {
        this.showBottomDivier = show;
    }
}
