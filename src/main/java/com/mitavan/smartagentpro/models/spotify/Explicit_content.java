package com.mitavan.smartagentpro.models.spotify;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds two Boolean flags plus any extra name/value pairs. The flags are boxed, so null means "not
 * set" and is distinct from false.
 */
public class Explicit_content {

    private Boolean filter_enabled;
    private Boolean filter_locked;
    /**
     * Created once per instance and never replaced. The getter hands out this same map, so changes
     * made through it change this object.
     */
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    /**
     * @return The additionalProperties
     */
    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    /**
     * @return The filter_enabled
     */
    public Boolean getFilter_enabled() {
        return filter_enabled;
    }

    /**
     * @return The filter_locked
     */
    public Boolean getFilter_locked() {
        return filter_locked;
    }

    /**
     * @param name  The property name
     * @param value To assign to the additionalProperties
     */
    public void setAdditionalProperty(String name, Object value) {
        // A second call with the same name replaces the earlier value.
        this.additionalProperties.put(name, value);
    }

    /**
     * @param filter_enabled The filter_enabled
     */
    public void setFilter_enabled(Boolean filter_enabled) {
        this.filter_enabled = filter_enabled;
    }

    /**
     * @param filter_locked The filter_locked
     */
    public void setFilter_locked(Boolean filter_locked) {
        this.filter_locked = filter_locked;
    }

}
