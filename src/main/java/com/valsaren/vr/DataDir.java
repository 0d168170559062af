/*
 * Parses a manifest in which each line is a decimal number, whitespace, then a file name, into a
 * map from name to that number. RecognitionController.prepare loads one manifest from the
 * recognizer directory and one from assets, then compares the numbers per file to decide what to
 * keep and what to copy. Blank lines are skipped. Malformed lines are logged and dropped. A later
 * line with the same name replaces an earlier one.
 */
package com.valsaren.vr;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DataDir {
    /**
     * Open and parse failures are only logged. An IOException from close still propagates. The
     * file's own path is then always added with Long.MAX_VALUE, so the map is never empty even
     * when the file is missing.
     */
    public DataDir(File file) throws IOException {
        Log.d(LOG_TAG, "data: DataDir ctor " + file);
        InputStream is = null;
        try {
            is = new FileInputStream(file);
            load(is);
        } catch (IOException e) {
            Log.e(LOG_TAG, "data: file loading error " + file + e.getMessage());
        }
        if (is != null) {
            is.close();
        }

        entries.put(file.toString(), Long.MAX_VALUE);

        Log.d(LOG_TAG, "data: DataDir cnt " + entries.size());
    }

    public DataDir(InputStream is) {
        load(is);
    }

    private void load(InputStream is) {
        Scanner inFile = new Scanner(is);
        try {

            Log.d(LOG_TAG, "data: DataDir load ");
            while (inFile.hasNextLine()) {
                String line = inFile.nextLine();
                if (!line.isEmpty() && !loadEntry(line)) {
                    Log.e(LOG_TAG, "Failed to parse data dir entry: " + line);
                }
            }
        } finally {
            inFile.close();
        }
    }

    private boolean loadEntry(String line) {
        Matcher m = DIR_ENTRY_PATTERN.matcher(line);
        Log.d(LOG_TAG, "data: loadEntry ( " + line + ")");

        if (!m.matches()) {
            return false;
        }

        // The pattern fixes groupCount at 2, so dateStr always comes from group 1. A number too
        // large for a long, for example 20 digits, fails Long.valueOf and the line is rejected.
        String dateStr = "1";
        if (m.groupCount() > 1) {
            dateStr = m.group(1);
        }
        try {
            entries.put(m.group(2), Long.valueOf(dateStr));
        } catch (NumberFormatException e) {
            Log.e(LOG_TAG, "Failed to parse date string: " + dateStr + e.toString());
            return false;
        }
        return true;
    }

    public HashMap<String, Long> getEntries() {
        return entries;
    }

    private static final String LOG_TAG = "DataDir";
    /**
     * Group 1 is the leading digits and group 2 the rest of the line, so "42 prc_a.xml" maps
     * "prc_a.xml" to 42.
     */
    private static final Pattern DIR_ENTRY_PATTERN = Pattern.compile("^([0-9]+)\\s+(.*)");

    private HashMap<String, Long> entries = new HashMap<>();
}
