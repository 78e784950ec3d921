/*
 * Serializable name pair used by the city picker: name is the shown label and region holds the
 * children's JSON array as raw text, empty for areas. The no-argument constructor starts both as
 * empty strings.
 */
package com.galdavo.purification.widget.citypicker;

import java.io.Serializable;

public class Region implements Serializable{

    private String name;
    private String region;

    public Region() {
        this("", "");
    }

    public Region(String name, String region) {
        this.name = name;
        this.region = region;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    @Override
    public String toString() {
        return "{" +
                "name=" + name +
                " region=" + region +
                '}';
    }
}
