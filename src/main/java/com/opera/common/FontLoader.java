/*
 * Builds the ordered list of font files. It gathers files from a path read from a settings file
 * and from the system font directory, picks a preferred Japanese and a non-Japanese fallback font
 * by name, ranks every file with a FontPriority and sorts by that rank. The sorted files and the
 * default font name are kept in static fields, so both getters return null until loadFonts has
 * run.
 */
package com.opera.common;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.ListIterator;
import java.util.Locale;

public final class FontLoader
{
    private static ArrayList fontFiles     = null;
    private static String    defaultFontName = null;

    public static Collection getFontFiles() {
        return fontFiles;
    }

    public static String getDefaultFontName() {
        return defaultFontName;
    }

    /**
     * Gathers files from the directory named in settings (not recursive) and from the system font
     * directory (recursive), then orders them by priority. Throws AppException when both give
     * nothing.
     */
    public static void loadFonts() throws AppException {
        String fontPathFromSettings = readSettingsFontPath();
        List allFontFiles = new ArrayList();

        if (fontPathFromSettings != null) {
            File fontDir = new File(fontPathFromSettings);
            allFontFiles.addAll(listFontFiles(fontDir, false));
        }

        File systemFontDir = new File("/system/fonts/");
        allFontFiles.addAll(listFontFiles(systemFontDir, true));

        if (allFontFiles.size() == 0) {
            throw new AppException("No font files found");
        }

        // Only bare names are kept, so a candidate matches a file with that name in any scanned
        // directory.
        HashSet fileNameSet = new HashSet();
        for (ListIterator it = allFontFiles.listIterator(); it.hasNext();) {
            File fontFile = (File) it.next();
            String filename = fontFile.getName();
            fileNameSet.add(filename);
        }

        // Only the language is checked, so every Japanese locale variant swaps which fallback font
        // ranks first.
        boolean forceJapaneseInUI = Locale.getDefault().getLanguage().startsWith("ja");
        String primaryJapaneseFont = (String) firstAvailable(new String[] {
                "DroidSansJapanese.ttf",
                "MTLmr3m.ttf",
                "MTLc3m.ttf",
                "RyoGothicPlusN-Medium.otf"
        }, fileNameSet);

        String primaryNonJapaneseFont = (String) firstAvailable(new String[] {
            "DroidSansFallback.ttf",
        }, fileNameSet);

        // Example: with a non-Japanese locale and both fonts present, the non-Japanese fallback is
        // primary and the Japanese one secondary; a Japanese locale reverses them.
        String primaryFont = forceJapaneseInUI ? primaryJapaneseFont : primaryNonJapaneseFont;
        String secondaryFont = forceJapaneseInUI ? primaryNonJapaneseFont : primaryJapaneseFont;

        ArrayList sortedFontFiles = new ArrayList();
        for (ListIterator it = allFontFiles.listIterator(); it.hasNext();) {
            File fontFile = (File) it.next();
            String filename = fontFile.getName();
            // The primary and secondary checks come before the DroidSans prefix rule. So a
            // DroidSans-named fallback gets HIGH or MEDIUM from its role, not from its prefix.
            if (filename.equals(primaryFont)) {
                sortedFontFiles.add(new FontEntry(fontFile, FontPriority.HIGH));
            } else if(filename.equals(secondaryFont)){
                sortedFontFiles.add(new FontEntry(fontFile, FontPriority.MEDIUM));
            } else if (filename.startsWith("DroidSans")) {
                // The subset file is dropped entirely, and DroidSans.ttf is the only file that
                // gets HIGHEST.
                if (!filename.equals("DroidSans_Subset.ttf")) {
                    FontPriority priority = FontPriority.HIGH;
                    if (filename.equals("DroidSans.ttf"))
                        priority = FontPriority.HIGHEST;

                    sortedFontFiles.add(new FontEntry(fontFile, priority));
                }
            } else if (!(filename.startsWith("Sky") && primaryFont != null && secondaryFont != null) &&
                        !filename.equals("Clockopia.ttf")) {
                // Files starting with Sky are dropped only when both fallback fonts were found,
                // Clockopia.ttf is always dropped, and every other file is LOW.
                sortedFontFiles.add(new FontEntry(fontFile, FontPriority.LOW));
            }
        }

        // Collections.sort is stable, so files of equal priority keep their discovery order, with
        // the settings directory ahead of the system directory.
        Collections.sort(sortedFontFiles, new PriorityComparator());
        // The default name is the Japanese candidate whatever the locale, and it is null when none
        // of those files exists.
        defaultFontName = primaryJapaneseFont;
        fontFiles = new ArrayList();
        for (ListIterator it = sortedFontFiles.listIterator(); it.hasNext();)
            fontFiles.add(((FontEntry) it.next()).file);

    }

    /**
     * Returns the trimmed first line of the settings font-path file. It returns null when the file
     * is absent, cannot be opened or read, or is empty.
     */
    private static String readSettingsFontPath() {
        BufferedReader reader = null;
        try {
            File fontPathFile = new File("/data/data/com.android.settings/app_fonts/sans.loc");
            if (fontPathFile.exists())
                reader = new BufferedReader(new FileReader(fontPathFile));
            else
                reader = null;
        } catch (SecurityException ex) {
            reader = null;
        } catch (IOException ex) {
            reader = null;
        }

        if (reader == null)
            return null;

        String firstLine;
        try {
            firstLine = reader.readLine();
        } catch (IOException ex) {
            firstLine = null;
        }

        try {
            reader.close();
        } catch (IOException ex) {
        }

        if (firstLine != null) {
            return firstLine.trim();
        } else {
            return null;
        }
    }

    /**
     * Returns an empty list for null or non-directory input. Files come before subdirectory
     * contents, and subdirectories are scanned only when recursive is set.
     */
    private static List listFontFiles(File directory, boolean recursive) {
        List fontFiles = new ArrayList();
        if ((directory == null) || (!directory.isDirectory())) {
            return fontFiles;
        }
        // A SecurityException keeps whatever had been gathered before it was thrown.
        try {
            File[] files = directory.listFiles(new FileOnlyFilter());
            if (files != null) {
                fontFiles.addAll(Arrays.asList(files));
                if (recursive) {
                    File[] subdirs = directory.listFiles(new DirectoryFilter());
                    if (subdirs != null) {
                        for (File subdir : subdirs)
                            fontFiles.addAll(listFontFiles(subdir, recursive));
                    }
                }
            }
        } catch (SecurityException ex) {
        }
        return fontFiles;
    }

    /**
     * Scans the candidates in array order, so that order is the preference order; returns null
     * when no candidate is in the set.
     */
    private static Object firstAvailable(Object[] candidates, Collection set) {
        for (Object candidate : candidates)
            if (set.contains(candidate))
                return candidate;

        return null;
    }
}
