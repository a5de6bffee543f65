/*
 * A copied section that also records whether its questions should be shuffled.
 */
package com.norbevan.ppdukraineexam.model;

public class SelectedSection extends Section {
    private boolean useShuffle;

    public SelectedSection(Section section, boolean isUseShuffle) {
        super(section);
        useShuffle = isUseShuffle;
    }

    public boolean isUseShuffle() {
        return useShuffle;
    }
}
