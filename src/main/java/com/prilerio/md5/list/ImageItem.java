/*
 * Holds one show cell's id, title and icon URL. toString() returns the title, because ArrayAdapter
 * writes toString() into the cell's title view.
 */
package com.prilerio.md5.list;

/**
 * A show of the Show grid.
 */
public class ImageItem {
    private String id, title, icon;

    public ImageItem(String id, String title, String icon) {
        this.id = id;
        this.title = title;
        this.icon = icon;
    }

    public String getId() { return id; }
    public String getTitle() { return title; }
    public String getIcon() { return icon; }
    public String toString() { return title; }
}
