package com.telderio.wrapper;

import java.io.Serializable;
import java.util.ArrayList;

/** 
* StaffMap class contains information of the doctor contact details.
* 
* Doctor contact details are :
*  
* ArrayList<SecureTextContactInfo>.
* staffId staffId.
*/

public class StaffMap implements Serializable  {


    /**
     * Changing this value makes instances serialized under the old value fail to deserialize.
     */
    private static final long serialVersionUID = 1L;
    /**
     * Package-private and null until setContactInfo is called; serializing this object also
     * serializes every element of the list.
     */
    ArrayList<SecureTextContactInfo>  contactInfo;  
    private String staffId;

    public ArrayList<SecureTextContactInfo> getContactInfo() {
        return contactInfo;
    }

    public void setContactInfo(ArrayList<SecureTextContactInfo> contactInfo) {
        this.contactInfo = contactInfo;
    }

    public String getStaffId() {
        return staffId;
    }

    public void setStaffId(String staffId) {
        this.staffId = staffId;
    }
}
