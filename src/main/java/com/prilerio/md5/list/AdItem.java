/*
 * Holds one movie row's values. toString() returns the title, because ArrayAdapter writes
 * toString() into the row's title view; id has no getter.
 */
package com.prilerio.md5.list;

/**
 * A movie of the Funs and PhimV lists.
 */
public class AdItem {
    private String id, title, dienvien, noidung, link, icon;

    public AdItem(String id, String title, String dienvien, String noidung, String link, String icon) {
        this.id = id;
        this.title = title;
        this.dienvien = dienvien;
        this.noidung = noidung;
        this.link = link;
        this.icon = icon;
    }

    public String toString() { return title; }
    public String getDienvien() { return dienvien; }
    public String getNoidung() { return noidung; }
    public String getLink() { return link; }
    public String getIcon() { return icon; }
}
