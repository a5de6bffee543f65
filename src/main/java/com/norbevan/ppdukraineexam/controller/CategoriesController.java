/*
 * Turns lists of CategoryEnum values into display strings and supplies the fixed category
 * combinations. getRealCategoriesString maps each category through toReal and joins the distinct
 * results with commas. getUserCategoriesString joins each category's own toString with spaces, and
 * by default it takes the user's categories from DataControllerHelper.
 */
package com.norbevan.ppdukraineexam.controller;

import com.norbevan.ppdukraineexam.model.CategoryEnum;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class CategoriesController {

    /**
     * Duplicates are checked after toReal, so categories sharing a real category appear once. For
     * example, inputs whose real values are R1, R2, R1 give "R1,R2". The trailing comma is cut,
     * and an empty list gives an empty string.
     */
    public String getRealCategoriesString(List<CategoryEnum> categories) {
        List<String> tmpList = new ArrayList<>();
        String categoriesString = "";
        for (CategoryEnum category : categories) {
            String realCategory = category.toReal().toString();
            if (!tmpList.contains(realCategory)) {
                categoriesString += realCategory + ",";
                tmpList.add(realCategory);
            }
        }
        if (categoriesString.length() > 0) {
            categoriesString = categoriesString.substring(0, categoriesString.length() - 1);
        }
        return categoriesString;
    }

    public String getUserCategoriesString() {
        List<CategoryEnum> categories = DataControllerHelper.getUserQuestionsCategories();
        return getUserCategoriesString(categories);
    }

    /**
     * No duplicates are removed: each toString is followed by a space, and the last space is cut.
     * An empty list gives an empty string.
     */
    public String getUserCategoriesString(List<CategoryEnum> categories) {
        String categoriesString = "";
        for (CategoryEnum category : categories) {
            categoriesString += category.toString() + " ";
        }
        if (categoriesString.length() > 0) {
            categoriesString = categoriesString.substring(0, categoriesString.length() - 1);
        }
        return categoriesString;
    }

    /**
     * Returns sixteen fixed combinations in the order listed, built anew on each call. Each inner
     * list comes from Arrays.asList, so elements can be replaced but the list cannot grow or
     * shrink.
     */
    public List<List<CategoryEnum>> getAllCategoriesSet() {
        List<List<CategoryEnum>> sets = new ArrayList<>();
        sets.add(Arrays.asList(CategoryEnum.A));
        sets.add(Arrays.asList(CategoryEnum.B));
        sets.add(Arrays.asList(CategoryEnum.A, CategoryEnum.B));
        sets.add(Arrays.asList(CategoryEnum.C));
        sets.add(Arrays.asList(CategoryEnum.B, CategoryEnum.C));
        sets.add(Arrays.asList(CategoryEnum.A, CategoryEnum.B, CategoryEnum.C));
        sets.add(Arrays.asList(CategoryEnum.A, CategoryEnum.C));
        sets.add(Arrays.asList(CategoryEnum.D));
        sets.add(Arrays.asList(CategoryEnum.A, CategoryEnum.D));
        sets.add(Arrays.asList(CategoryEnum.B, CategoryEnum.D));
        sets.add(Arrays.asList(CategoryEnum.C, CategoryEnum.D));
        sets.add(Arrays.asList(CategoryEnum.T));
        sets.add(Arrays.asList(CategoryEnum.BE, CategoryEnum.CE));
        sets.add(Arrays.asList(CategoryEnum.BE, CategoryEnum.CE, CategoryEnum.A));
        sets.add(Arrays.asList(CategoryEnum.BE, CategoryEnum.CE, CategoryEnum.D));
        sets.add(Arrays.asList(CategoryEnum.DE));
        return sets;
    }

    /**
     * Copies getSynonyms into a new HashSet, so duplicates collapse and changing the result does
     * not touch the enum's collection.
     */
    public Set<CategoryEnum> getSynonyms(CategoryEnum categoryEnum) {
        Set<CategoryEnum> set = new HashSet<>();
        set.addAll(categoryEnum.getSynonyms());
        return set;
    }
}
