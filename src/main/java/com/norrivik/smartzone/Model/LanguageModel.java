package com.norrivik.smartzone.Model;

/**
 * A language the user can choose: its code, its shown name and its flag.
 */
public class LanguageModel {

    public String key;
    public String name;
    public int image;

    public LanguageModel(String key, String name, int image) {
        this.key = key;
        this.name = name;
        this.image = image;
    }
}
