/*
 * Serializable entry in a choice of alarm sounds, pairing a display name with the stored tone name
 * and a checked flag.
 */
package com.fennovel.app.entitys;

import java.io.Serializable;

public class AlarmToneEntity implements Serializable {
    private String 	PromptToneShowName;
    private String 	PromptToneName;
    /**
     * Marks this tone as the selected one; the entity itself does not keep this exclusive among
     * entries.
     */
    private boolean Checked;

    public String getPromptToneShowName() {
        return PromptToneShowName;
    }

    public void setPromptToneShowName(String PromptToneShowName) {
        this.PromptToneShowName = PromptToneShowName;
    }

    public String getPromptToneName() {
        return PromptToneName;
    }

    public void setPromptToneName(String PromptToneName) {
        this.PromptToneName = PromptToneName;
    }

    public boolean isChecked() {
        return Checked;
    }

    public void setChecked(boolean checked) {
        Checked = checked;
    }
}
