package com.valsaren.vr;

/**
 * Immutable triple. readRecognizer fills shortName from info[1] and longName from info[0].
 */
public class RecognizerName {
    public RecognizerName(String path, String shortName, String longName) {
        this.path = path;
        this.shortName = shortName;
        this.longName = longName;
    }

    public String getLongName() {
        return longName;
    }

    public String getPath() {
        return path;
    }

    public String getShortName() {
        return shortName;
    }

    private String path;
    private String shortName;
    private String longName;
}
