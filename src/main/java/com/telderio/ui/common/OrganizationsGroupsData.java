package com.telderio.ui.common;

/**
 * One organization of a contact: id, name and type, as held by {@link OrganizationsGroupsList}.
 */
public class OrganizationsGroupsData {

    private String id;
    private String name;
    /**
     * Organization type code as text; "0" and "4" are the ones listed by name.
     */
    private String type;

    public OrganizationsGroupsData(String id, String name, String type) {
        this.id = id;
        this.name = name;
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

}
