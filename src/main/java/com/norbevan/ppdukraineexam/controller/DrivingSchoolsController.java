/*
 * Converts a list of web driving-school records into app DrivingSchoolObject instances.
 */
package com.norbevan.ppdukraineexam.controller;

import com.norbevan.ppdukraineexam.model.DrivingSchoolObject;
import com.norbevan.ppdukraineexam.web.model.DrivingSchoolWebData;

import java.util.ArrayList;
import java.util.List;

public class DrivingSchoolsController {

    /**
     * Builds a new list in input order, copying only the id and name of each record.
     */
    public List<DrivingSchoolObject> convert(List<DrivingSchoolWebData> webData) {
        List<DrivingSchoolObject> schools = new ArrayList<>();
        for (DrivingSchoolWebData web : webData) {
            schools.add(new DrivingSchoolObject(web.getId(), web.getName()));
        }
        return schools;
    }
}
