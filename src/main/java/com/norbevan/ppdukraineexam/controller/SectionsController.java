/*
 * Maps the user's categories to the exam sections they draw questions from, and looks up sections
 * by id or by neighbour. getUnlockedSectionSet passes the user's categories to
 * getSectionIdListByCategories, which matches them against the exam-sections table. It then splits
 * each slot into section ids. Every call reads the data again through DataControllerHelper.
 */
package com.norbevan.ppdukraineexam.controller;

import com.norbevan.ppdukraineexam.model.CategoryEnum;
import com.norbevan.ppdukraineexam.model.Section;
import com.norbevan.ppdukraineexam.model.question.QuestionData;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SectionsController {

    /**
     * The exam slots for a set of categories from json/exam_sections_for_questions.json: each item
     * lists the section ids of one slot joined by ";". The key is matched as the set of real
     * categories, in any order. Null when the combination has no entry.
     */
    public List<String> getSectionIdListByCategories(List<CategoryEnum> categories) {
        // For example, "B,A" and an entry key "A, B" both become the set {A, B}, so they match;
        // repeated categories collapse.
        Set<String> wanted = new HashSet<>(Arrays.asList(new CategoriesController().getRealCategoriesString(categories).split(",")));
        for (Map.Entry<String, List<String>> entry : DataControllerHelper.getExamSectionsForQuestions().entrySet()) {
            // Spaces are removed from the key before splitting, and the first equal entry is
            // returned.
            if (new HashSet<>(Arrays.asList(entry.getKey().replace(" ", "").split(","))).equals(wanted)) {
                return entry.getValue();
            }
        }
        return null;
    }

    /**
     * Ids of the sections that the user's categories take questions from.
     */
    public Set<Integer> getUnlockedSectionSet() {
        Set<Integer> result = new HashSet<>();
        // No entry for the categories gives an empty set, not null.
        List<String> slots = getSectionIdListByCategories(DataControllerHelper.getUserQuestionsCategories());
        if (slots != null) {
            for (String slot : slots) {
                for (String id : slot.split(";")) {
                    // An id that appears in several slots is kept once; a non-numeric id throws
                    // NumberFormatException.
                    result.add(Integer.parseInt(id.trim()));
                }
            }
        }
        return result;
    }

    /**
     * The section with this id, null when there is none.
     */
    public Section getSection(int id) {
        for (Section section : DataControllerHelper.getSections()) {
            if (section.getId() == id) {
                return section;
            }
        }
        return null;
    }

    public Section getSection(QuestionData questionData) {
        return getSection(questionData.getSectionId());
    }

    /**
     * The neighbours in the sorted section list; null at either end.
     */
    public Section getPrevSection(Section section) {
        return getSection(section, -1);
    }

    public Section getNextSection(Section section) {
        return getSection(section, 1);
    }

    private Section getSection(Section section, int shift) {
        List<Section> sections = DataControllerHelper.getSections();
        // indexOf uses Section.equals, so the passed section must equal one in the list, or the
        // result is null.
        int index = sections.indexOf(section);
        // For example, the first section with shift -1 gives index -1, out of range, so null.
        if (index < 0 || index + shift < 0 || index + shift >= sections.size()) {
            return null;
        }
        return sections.get(index + shift);
    }
}
