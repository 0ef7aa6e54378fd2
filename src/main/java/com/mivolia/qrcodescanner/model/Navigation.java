package com.mivolia.qrcodescanner.model;

/**
 * One row of the drawer: its title and icon.
 */
public class Navigation {

    private String title;
    private int icon;

    public Navigation(String title, int icon) {
        this.title = title;
        this.icon = icon;
    }

    public String getTitle() {
        return title;
    }

    public int getIcon() {
        return icon;
    }
}
