/*
 * Content languages, each holding the code that toString returns. fromName maps a code back, gives
 * UA for any unrecognised code and throws on null.
 */
package com.norbevan.ppdukraineexam.model;

public enum LanguageEnum {
    UA("uk"),
    RU("ru");

    private String name;
    LanguageEnum(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }

    public static LanguageEnum fromName(String value) {
        switch (value) {
            case "uk":
                return UA;
            case "ru":
                return RU;
        }
        return UA;
    }
}
