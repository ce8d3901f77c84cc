/*
 * Plain pair of a setting name and whether that setting is on.
 */
package com.talvirio.harassblock.util.setting;

public class SettingEntity {
    public boolean isOpen;
    public String name;

    public SettingEntity() {
        super();
    }
}
