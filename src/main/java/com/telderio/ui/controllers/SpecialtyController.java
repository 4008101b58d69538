package com.telderio.ui.controllers;

import android.app.Activity;

import com.telderio.logs.VSTLogger;
import com.telderio.wrapper.Specialities;
import com.telderio.wrapper.Specialties;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.Vector;

public class SpecialtyController extends VSTAbstrController {

    private HashMap<Integer, String> specialtyMaps;
    private HashMap<Integer, String> selectedSpecialties;
    private static SpecialtyController instance;

    private SpecialtyController(Activity activity) {
        super(activity);
        specialtyMaps = new HashMap<Integer, String>();
    }

    public static SpecialtyController get(Activity activity) {
        if (SpecialtyController.instance == null) {
            SpecialtyController.instance = new SpecialtyController(activity);
        }

        return SpecialtyController.instance;
    }

    public void setSpecialties(List<Specialties> specialities) {
        clearSpecialties();
        if (specialities != null && !specialities.isEmpty()) {
            for (Specialties specialty : specialities) {
                try {
                    specialtyMaps.put(Integer.parseInt(specialty.getSpecialtyId()), specialty.getSpecialtyName());
                } catch (NumberFormatException e) {
                    VSTLogger.e("SpecialtyController", " error while parsing string into integer " + specialty.getSpecialtyId(), e);
                }
            }
        }
    }

    public void addSpecialty(Specialties specialty) {
        if(specialtyMaps == null) {
            specialtyMaps = new HashMap<Integer, String>();
        }

        if(specialty != null) {
            try {
                specialtyMaps.put(Integer.parseInt(specialty.getSpecialtyId()), specialty.getSpecialtyName());
            }  catch (NumberFormatException e) {
                VSTLogger.e("SpecialtyController", " error while adding specialty into list having id " + specialty.getSpecialtyId(), e);
            }
        }
    }

    public void addSpecialty(Specialities specialty) {
        if(specialtyMaps == null) {
            specialtyMaps = new HashMap<Integer, String>();
        }
        if(specialty != null) {
            try {
                specialtyMaps.put(specialty.getSpecialtyId(), specialty.getSpecialtyName());
            }  catch (NumberFormatException e) {
                VSTLogger.e("SpecialtyController", " error while adding specialty into list having id " + specialty.getSpecialtyId(), e);
            }
        }
    }

    public Map<Integer,String> getSpecialties() {
        if (specialtyMaps != null && !specialtyMaps.isEmpty()) {
            return specialtyMaps;
        } else {
            return new HashMap<Integer, String>();
        }
    }

    public List<String> getSpecialityNames() {
        if (specialtyMaps != null && !specialtyMaps.isEmpty()) {
            return new ArrayList<String>(specialtyMaps.values());
        } else {
            return new ArrayList<String>();
        }
    }

    public String getSpecialtyNames() {
        String strSpecialty = "";
        if (specialtyMaps != null && specialtyMaps.size() > 0 ){
            Vector<String> vecSpecilty = new Vector<String>(specialtyMaps.values());

            if(!vecSpecilty.isEmpty()) {
                for(String strValue : vecSpecilty) {
                    strSpecialty += strValue.toString() +"\n";
                }
                if(vecSpecilty.size()>0) {
                    strSpecialty = strSpecialty.substring(0, strSpecialty.length() - 1);
                }
            }
        }
        return strSpecialty;
    }

    public List<Integer> getSpecialtyIds() {
        if (specialtyMaps != null && !specialtyMaps.isEmpty()) {
            return new ArrayList<Integer>(specialtyMaps.keySet());
        } else {
            return new ArrayList<Integer>();
        }
    }

    public void deleteSpecialty(int specialityId) {
        if (specialtyMaps != null && !specialtyMaps.isEmpty()) {
            specialtyMaps.remove(specialityId);
        }
    }

    public void deleteSpecialty(String specialityName) {
        if (specialtyMaps != null && !specialtyMaps.isEmpty() && specialtyMaps.containsValue(specialityName)) {
            Set<Entry<Integer, String>> sets = specialtyMaps.entrySet();
            Iterator<Entry<Integer, String>> iterator = sets.iterator();

            while (iterator.hasNext()) {
                Map.Entry<Integer, String> entry = iterator.next();

                if (entry.getValue().equals(specialityName)) {
                    specialtyMaps.remove(entry.getKey());
                    break;
                }
            }
        }
    }

    public void clearSpecialties() {
        if (specialtyMaps != null) {
            specialtyMaps.clear();
        }
    }

    @Override
    public void cleanUp() {
    }
}
