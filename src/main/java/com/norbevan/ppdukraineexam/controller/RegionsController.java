/*
 * Finds where a region sits in the region list by scanning for its id; the first match wins if ids
 * repeat.
 */
package com.norbevan.ppdukraineexam.controller;

import com.norbevan.ppdukraineexam.model.Region;

import java.util.List;

public class RegionsController {

    /**
     * Position of the region in DataControllerHelper.getRegions(), -1 when it is not there.
     */
    public int getRegionListIndexOf(int regionId) {
        List<Region> regions = DataControllerHelper.getRegions();
        for (int i = 0; i < regions.size(); i++) {
            if (regions.get(i).getId() == regionId) {
                return i;
            }
        }
        return -1;
    }
}
