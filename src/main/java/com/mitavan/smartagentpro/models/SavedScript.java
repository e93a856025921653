/*
 * Room entity that keeps a script under a title as a JSON string plus a Date; the title is the
 * primary key, so each title maps to a single row.
 */
package com.mitavan.smartagentpro.models;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

import java.util.Date;

@Entity
public class SavedScript {

    @PrimaryKey @NonNull
    @ColumnInfo(name="title")
    private String title;
    @ColumnInfo(name="scriptJson")
    private String scriptJson;
    @ColumnInfo(name="date")
    private Date date;

    public SavedScript(@NonNull String title, String scriptJson, Date date) {
        this.title = title;
        this.scriptJson = scriptJson;
        this.date = date;
    }

    public Date getDate() {
        return date;
    }

    public String getScriptJson() {
        return scriptJson;
    }

    public String getTitle() {
        return title;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public void setScriptJson(String scriptJson) {
        this.scriptJson = scriptJson;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public String toString() {
        // Includes the full scriptJson text, so the output grows with the size of the stored
        // script.
        return "SavedScript{" +
                "title='" + title + '\'' +
                ", scriptJson='" + scriptJson + '\'' +
                ", date=" + date +
                '}';
    }
}
