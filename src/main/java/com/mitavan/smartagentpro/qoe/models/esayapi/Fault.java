package com.mitavan.smartagentpro.qoe.models.esayapi;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Fault {
    @Expose
    @SerializedName("status")
    private String status;

    public String getStatus() {
        return this.status;
    }
}
