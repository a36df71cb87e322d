/*
 * Holds one settings group: a title, an icon resource with its tint, and an ordered list of
 * fields. Every setter except setText returns the category itself, so a group can be built in one
 * chained expression.
 */
package im.actor.sdk.controllers.settings;

import java.util.ArrayList;

public class ActorSettingsCategory {

    private String text;
    private int iconResourceId = 0;
    /**
     * Opaque white in Android's ARGB colour format.
     */
    private int iconColor = 0xffffffff;
    private ArrayList<ActorSettingsField> fields = new ArrayList<>();

    public ActorSettingsCategory(String text) {
        this.text = text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    public ActorSettingsCategory setIconResourceId(int iconResourceId) {
        this.iconResourceId = iconResourceId;
        return this;
    }

    public int getIconResourceId() {
        return iconResourceId;
    }

    public ActorSettingsCategory setIconColor(int iconColor) {
        this.iconColor = iconColor;
        return this;
    }

    public int getIconColor() {
        return iconColor;
    }

    public ActorSettingsCategory addField(ActorSettingsField field) {
        fields.add(field);
        return this;
    }

    /**
     * Returns the live list rather than a copy, so changes a caller makes through it change the
     * category.
     */
    public ArrayList<ActorSettingsField> getFields() {
        return fields;
    }

    /**
     * Replaces the list reference, so later addField calls append to the caller's list.
     */
    public ActorSettingsCategory setFields(ArrayList<ActorSettingsField> fields) {
        this.fields = fields;
        return this;
    }
}
