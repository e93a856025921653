package com.mitavan.smartagentpro.models;

/**
 * One tile of the TV home grid. localImageResource is a drawable name, not a resource id.
 */
public class Card {
    private String title;
    private String description;
    private String localImageResource;
    private Type type;

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getLocalImageResource() {
        return localImageResource;
    }

    public Type getType() {
        return type;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setLocalImageResource(String localImageResource) {
        this.localImageResource = localImageResource;
    }

    public void setType(Type type) {
        this.type = type;
    }

    public enum Type {
        GRID_SQUARE
    }
}
