/*
 * Room entity that stores a named list as a JSON string together with a Date, one row per title
 * because the title column is the primary key.
 */
package com.mitavan.smartagentpro.models;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

import java.util.Date;

@Entity
public class SavedList {

    @PrimaryKey @NonNull
    @ColumnInfo(name="title")
    private String title;
    @ColumnInfo(name="listJson")
    private String listJson;
    @ColumnInfo(name="date")
    private Date date;

    public SavedList(@NonNull String title, String listJson, Date date) {
        this.title = title;
        this.listJson = listJson;
        this.date = date;
    }

    public Date getDate() {
        return date;
    }

    public String getListJson() {
        return listJson;
    }

    public String getTitle() {
        return title;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public void setListJson(String listJson) {
        this.listJson = listJson;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public String toString() {
        // Prints all three fields, the whole JSON text included, so a long list gives equally long
        // output.
        return "SavedScript{" +
                "title='" + title + '\'' +
                ", listJson='" + listJson + '\'' +
                ", date=" + date +
                '}';
    }
}
