package com.mitavan.smartagentpro.qoe.models.esayapi;

import r9.a_2;
import r9.c_2;

public class Policy {
    @a_2
    @c_2("policyName")
    private String policyName;
    /**
     * policyValue is typed Object, so a caller must check its runtime type before casting.
     */
    @a_2
    @c_2("policyValue")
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
