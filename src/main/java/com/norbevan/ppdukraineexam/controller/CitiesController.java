/*
 * Converts city records from web responses into CityObject values, one per input in the same
 * order, keeping only the id and name.
 */
package com.norbevan.ppdukraineexam.controller;

import com.norbevan.ppdukraineexam.model.CityObject;
import com.norbevan.ppdukraineexam.web.model.CityWebData;

import java.util.ArrayList;
import java.util.List;

public class CitiesController {

    public List<CityObject> convert(List<CityWebData> webDataList) {
        List<CityObject> objects = new ArrayList<>();
        for (CityWebData data : webDataList) {
            objects.add(new CityObject(data.getId(), data.getName()));
        }
        return objects;
    }
}
