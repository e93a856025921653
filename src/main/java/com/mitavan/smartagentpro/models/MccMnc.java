/*
 * Holds one row that links a mobile country code and network code to a network name, a country, an
 * ISO code and a country dialling code, all as strings. The constructor fills all six fields and
 * setters can replace any of them. The fields are package-private, so classes in the same package
 * can read them directly, not only through the getters.
 */
package com.mitavan.smartagentpro.models;

public class MccMnc
{

    String country;
    String country_code;
    String iso;
    String mcc;
    String mnc;

    public String getNetwork() {
        return network;
    }

    public String getCountry() {
        return country;
    }

    public String getCountry_code() {
        return country_code;
    }

    public String getIso() {
        return iso;
    }

    public String getMcc() {
        return mcc;
    }

    public String getMnc() {
        return mnc;
    }

    public void setNetwork(String network) {
        this.network = network;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setCountry_code(String country_code) {
        this.country_code = country_code;
    }

    public void setIso(String iso) {
        this.iso = iso;
    }

    public void setMcc(String mcc) {
        this.mcc = mcc;
    }

    public void setMnc(String mnc) {
        this.mnc = mnc;
    }

    /**
     * Declared after the accessors but set by the constructor just like the other five fields.
     */
    String network;

    /**
     * The argument order (network, country, mcc, iso, country_code, mnc) differs from the order
     * the fields are declared. Since all six arguments are strings, the compiler cannot catch a
     * swapped argument at a call site.
     */
    public MccMnc(String network, String country, String mcc, String iso, String country_code, String mnc) {
        this.network = network;
        this.country = country;
        this.mcc = mcc;
        this.iso = iso;
        this.country_code = country_code;
        this.mnc = mnc;
    }
}
