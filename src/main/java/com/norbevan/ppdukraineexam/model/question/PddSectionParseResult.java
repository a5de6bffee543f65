/*
 * Carries a parsed section reference (its type, source, target and term), set once in the
 * constructor and read back only through getters.
 */
package com.norbevan.ppdukraineexam.model.question;

import com.norbevan.ppdukraineexam.model.PddSectionType;

public class PddSectionParseResult {

    private PddSectionType type;
    /**
     * QuestionData keeps the target, type and term from this result but not the source.
     */
    private String source, target, term;

    public PddSectionParseResult(PddSectionType type, String source, String target, String term) {
        this.type = type;
        this.source = source;
        this.target = target;
        this.term = term;
    }

    public PddSectionType getType() {
        return type;
    }

    public String getSource() {
        return source;
    }

    public String getTarget() {
        return target;
    }

    public String getTerm() {
        return term;
    }

    /**
     * Strings are wrapped in single quotes, so a null term prints as 'null'.
     */
    @Override
    public String toString() {
        return "PddSectionParseResult{" +
                "type=" + type +
                ", source='" + source + '\'' +
                ", target='" + target + '\'' +
                ", term='" + term + '\'' +
                '}';
    }

}
