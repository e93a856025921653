/*
 * Pairs a policy name with a value typed as Object, so Gson fills the value from whatever JSON it
 * finds: a string, a Double for any number, a Boolean, a List, a map for a JSON object, or null.
 */
package com.mitavan.smartagentpro.qoe.models.esayapi;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Policy {
    @Expose
    @SerializedName("policyName")
    private String policyName;
    @Expose
    @SerializedName("policyValue")
    private Object policyValue;

    public String getPolicyName() {
        return this.policyName;
    }

    public Object getPolicyValue() {
        return this.policyValue;
    }

    public void setPolicyName(String policyName) {
        this.policyName = policyName;
    }

    public void setPolicyValue(Object policyValue) {
        this.policyValue = policyValue;
    }
}
