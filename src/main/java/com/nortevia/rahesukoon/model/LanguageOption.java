/*
 * Pairs a language code with a display name, and getLanguageOptions supplies the fixed list
 * offered for selection.
 */
package com.nortevia.rahesukoon.model;

import java.util.ArrayList;
import java.util.List;

public class LanguageOption {

    private String name;
    private String code;

    /**
     * Arguments are code first and name second, which is the reverse of the field order above.
     */
    public LanguageOption(String code, String name) {
        this.name = name;
        this.code = code;
    }

    /**
     * Returns a newly built list on each call, so callers may change it freely. The order is the
     * placeholder at index 0, then en, fa and hi.
     */
    public static List<LanguageOption> getLanguageOptions() {
        List<LanguageOption> languageOptions = new ArrayList<>();
        languageOptions.add(new LanguageOption("Select Language", "Select Language"));
        languageOptions.add(new LanguageOption("en", "English"));
        languageOptions.add(new LanguageOption("fa", "Urdu(Persian)"));
        languageOptions.add(new LanguageOption("hi", "Urdu(Devanagari)"));

        return languageOptions;
    }

    public String getName() {
        return name;
    }

    public String getCode() {
        return code;
    }

}
