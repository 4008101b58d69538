/*
 * Holds organization entries in insertion order, with bounds-checked lookup by index and a
 * comma-joined summary of the names of certain types.
 */
package com.telderio.ui.common;

import java.util.Collections;
import java.util.Vector;

public class OrganizationsGroupsList {

    private Vector<OrganizationsGroupsData> data;

    public OrganizationsGroupsList() {
        data = new Vector<OrganizationsGroupsData>();
    }

    public void addData(String organizationId, String organizationName, String organizationType) {
        OrganizationsGroupsData bean = new OrganizationsGroupsData(organizationId, organizationName, organizationType);
        data.add(bean);
    }

    public OrganizationsGroupsData getDataByIndex(int index) {
        // An out-of-range index, negative or at least the size, returns null instead of throwing.
        if ((index > -1) && (index < data.size())) {
            return data.elementAt(index);
        }
        return null;
    }

    /**
     * Return comma separated organization names
     */
    public String getOrganizationNamesWithComma() {
        // Only entries of type "0" or "4" are included. With two or more names they are sorted
        // before joining; for example, "Beta" and "Alpha" give "Alpha, Beta". With no matching
        // entries the result is an empty string.
        String name = "";
        
        int len = data.size(); 
        OrganizationsGroupsData organizationsTemp;
        Vector<String> allValues = new Vector<String>();
        for (int i = 0; i < len; i++) {
            organizationsTemp = data.elementAt(i);
            if(organizationsTemp.getType().equals("0") || organizationsTemp.getType().equals("4"))
                allValues.add(organizationsTemp.getName());
        }  
        
        int size = allValues.size();
        if(size > 0){
            if(size == 1){
                name = allValues.elementAt(0);
            } else {
                Collections.sort(allValues);
                for (int i = 0; i < size; i++) {
                    name += allValues.elementAt(i);
                    if (i < (size - 1)) {
                        name += ", ";
                    }
                }   
            }   
        }   
        
        return name;
    }   

    public int getSize() {
        // The constructor always creates data, so in practice this returns the vector's size.
        if (data != null) {
            return data.size();
        } else {
            return 0;
        }
    }
}
