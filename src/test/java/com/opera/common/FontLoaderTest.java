/*
 * Checks that starting the activity under a Japanese locale reads the font folder named in a
 * settings file and exposes that folder's fonts through AppBridge and FontLoader. Setup writes the
 * settings file, records every directory it had to create, and fills a temporary folder with four
 * font files. Teardown removes all of these, going backwards through the record. The test then
 * checks a path lookup, the default font name and the order of the loaded files.
 */
package com.opera.common;

import static org.junit.Assert.assertEquals;

import com.opera.core.location.AppBridge;
import com.opera.spx.emu.OperaActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * The app loads the fonts of the folder the font setting names (the settings app's
 * sans.loc, which this test writes) and the engine asks for their paths.
 */
@RunWith(RobolectricTestRunner.class)
public class FontLoaderTest {
    private static final File SETTING = new File("/data/data/com.android.settings/app_fonts/sans.loc");
    private final List<File> made = new ArrayList<>();
    private File fonts;

    @Before
    public void writeFontSetting() throws Exception {
        // Walks up from the setting's folder to the first ancestor that exists, inserting each
        // missing one at the front, so the list runs from outermost to innermost.
        for (File dir = SETTING.getParentFile(); !dir.exists(); dir = dir.getParentFile()) {
            made.add(0, dir);
        }
        SETTING.getParentFile().mkdirs();
        // Added last so the backwards teardown deletes the file before its emptied folders;
        // File.delete removes only empty directories.
        made.add(SETTING);
        fonts = Files.createTempDirectory("fonts").toFile();
        // The path is padded with spaces and ends in a newline, so the loader must trim what it
        // reads.
        Files.write(SETTING.toPath(), (" " + fonts + " \n").getBytes());
        for (String name : new String[] {"Roboto.ttf", "DroidSans.ttf", "MTLmr3m.ttf", "Clockopia.ttf"}) {
            Files.write(new File(fonts, name).toPath(), new byte[] {0, 1, 0, 0});
        }
    }

    @After
    public void removeFontSetting() {
        for (int i = made.size() - 1; i >= 0; i--) {
            made.get(i).delete();
        }
        for (File f : fonts.listFiles()) {
            f.delete();
        }
        fonts.delete();
    }

    @Test
    @Config(qualifiers = "ja")
    public void startLoadsTheSettingsFontsInPriorityOrder() {
        Robolectric.buildActivity(OperaActivity.class).setup();

        assertEquals(new File(fonts, "DroidSans.ttf").getPath(), AppBridge.findFontPath("DroidSans.ttf"));
        assertEquals("MTLmr3m.ttf", AppBridge.getDefaultFontName());
        List<String> order = new ArrayList<>();
        for (Object f : FontLoader.getFontFiles()) {
            order.add(((File) f).getName());
        }
        // Clockopia.ttf was written but is absent from the result, so not every font in the folder
        // is loaded.
        assertEquals(List.of("DroidSans.ttf", "MTLmr3m.ttf", "Roboto.ttf"), order);
    }
}
