/*
 * Holds one episode's id, title and link; toString() returns the title, which ItemAdapter shows as
 * the row text.
 */
package com.prilerio.md5.list;

/**
 * An episode of the ShowView list.
 */
public class ListItem {
    private String id, title, link;

    public ListItem(String id, String title, String link) {
        this.id = id;
        this.title = title;
        this.link = link;
    }

    public String toString() { return title; }
    public String getLink() { return link; }
}
