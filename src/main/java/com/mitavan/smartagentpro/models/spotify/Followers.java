package com.mitavan.smartagentpro.models.spotify;

public class Followers {

    /**
     * href is typed Object, so any value may be stored and callers must cast.
     */
    private Object href;
    /**
     * Primitive, so an unset total reads as 0.
     */
    private int total;

    /**
     * @return The href
     */
    public Object getHref() {
        return href;
    }

    /**
     * @return The total
     */
    public int getTotal() {
        return total;
    }

    /**
     * @param href The href
     */
    public void setHref(Object href) {
        this.href = href;
    }

    /**
     * @param total The total
     */
    public void setTotal(int total) {
        this.total = total;
    }

}
