/*
 * Serves the sections for the current question bank type, loaded from AssetsStorage, sorted once
 * by their sorting value and then cached. Saving is refused with false. clear empties the cache so
 * that the next read loads and sorts the sections for whatever bank type is current at that time.
 */
package com.norbevan.ppdukraineexam.data;

import com.norbevan.ppdukraineexam.controller.DataControllerHelper;
import com.norbevan.ppdukraineexam.model.DataProvider;
import com.norbevan.ppdukraineexam.model.DataProviderEnum;
import com.norbevan.ppdukraineexam.model.Section;
import com.norbevan.ppdukraineexam.storage.local.AssetsStorage;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SectionsDataProvider extends DataProvider {

     private List<Section> data;
     private AssetsStorage localStorage;

     public SectionsDataProvider() {
         localStorage = new AssetsStorage();
     }

    @Override
    public Object getDataFromLocal() {
        if (data == null) {
            // The bank type is taken at load time, so the cache keeps that type's sections until
            // clear.
            data = localStorage.loadSections(DataControllerHelper.getQuestionBankType());
            // Sorting happens only on load and in place on the returned list, so every later call
            // gets the ordered list without re-sorting.
            Collections.sort(data, new Comparator<Section>() {
                @Override
                public int compare(Section section, Section other) {
                    // Ascending by the sorting value: sections with sorting 1, 3 and 2 end up in
                    // the order 1, 2, 3.
                    return section.getSorting() - other.getSorting();
                }
            });
        }
        return data;
    }

    @Override
    public boolean saveDataToLocal(Object data) {
        return false;
    }

    @Override
    public DataProviderEnum getTypeEnum() {
        return DataProviderEnum.SECTIONS;
    }

    @Override
    public void clear() {
        data = null;
    }

    @Override
    public boolean isForAuthorizedUser() {
        return false;
    }
}
