/*
 * Pairs a typed code with the caption and image text that replaced it, so the editor can swap the
 * code back when exporting its source.
 */
package com.norbevan.ppdukraineexam.view.comments.editor;

public class Transformation {

    private String sourceCode;
    private String spanSourceCode;

    public Transformation(String sourceCode, String spanSourceCode) {
        this.sourceCode = sourceCode;
        this.spanSourceCode = spanSourceCode;
    }

    public String getSourceCode() {
        return sourceCode;
    }

    public String getSpanSourceCode() {
        return spanSourceCode;
    }
}
