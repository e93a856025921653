package com.mitavan.smartagentpro.qoe.models;

/**
 * Public address details as returned by ip-api.com. query is the address itself and as is the AS
 * number followed by the operator name.
 */
public class IpApiResponse {
    private String as;
    private String query;

    public String getAs() {
        return as;
    }

    public String getQuery() {
        return query;
    }
}
