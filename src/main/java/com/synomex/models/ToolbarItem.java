package com.synomex.models;

/**
 * An entry of the toolbar menu list: a web page (action, a path with ":userID" and
 * ":organizationID" placeholders) or a built-in screen.
 */
public class ToolbarItem {

    private String id, name, description, action, imageUrl;
    private int type, iconResId;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setIconResId(int iconResId) {
        this.iconResId = iconResId;
    }

    public int getIconResId() {
        return iconResId;
    }

    public String getAction() {
        return action;
    }

    public int getType() {
        return type;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
