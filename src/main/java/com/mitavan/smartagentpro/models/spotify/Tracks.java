package com.mitavan.smartagentpro.models.spotify;

import java.util.List;

/**
 * One page of playlist entries.
 */
public class Tracks {

    private List<Item> items = null;

    /**
     * @return The items
     */
    public List<Item> getItems() {
        return items;
    }

}
