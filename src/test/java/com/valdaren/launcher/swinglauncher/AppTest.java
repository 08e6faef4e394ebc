/*
 * Exercises App end to end against a local "server" folder reached through a file: codebase URL.
 * Before each test, the launcher's folders and settings are wiped and rebuilt: two tiny jars, an
 * ics.jnlp naming them with two properties and a main class, and settings pointing the JDK at jdk.
 * Each test drives App through its public methods and checks the files left behind, the command
 * line and the launch button.
 */
package com.valdaren.launcher.swinglauncher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.commons.io.FileUtils;
import org.junit.Before;
import org.junit.Test;

/*
 * Runs in Surefire's working directory under target/, where the launcher keeps ics/, jdk/ and its settings.
 */
public class AppTest
{
    private final File server = new File("server");

    @Before
    public void setUp() throws IOException
    {
        // Deleting these first keeps downloaded jars or an installed JDK from one test out of the
        // next.
        for (String name : new String[] {App.DEFAULT_ICS_DIR, App.DEFAULT_JDK_DIR, App.PROPERTIES_FILE, "server", "archive"})
        {
            FileUtils.deleteQuietly(new File(name));
        }
        writeZip(new File(server, "a.jar"), "a.txt");
        writeZip(new File(server, "b.jar"), "b.txt");
        FileUtils.writeStringToFile(new File(server, "ics.jnlp"), "<jnlp><resources>"
                + "<jar href=\"a.jar\"/><jar href=\"b.jar\"/>"
                + "<property name=\"ics.host\" value=\"local\"/><property name=\"ics.user\" value=\"@USER@\"/>"
                + "</resources><application-desc main-class=\"ics.Missing\"/></jnlp>", "UTF-8");
        writeSettings(App.DEFAULT_JDK_DIR);
    }

    @Test
    public void startUpdatesICSFromServerAndKeepsItWhenServerIsGone() throws IOException
    {
        App app = new App();
        app.start();
        assertTrue(new File("ics/a.jar").isFile() && new File("ics/b.jar").isFile());
        // Each jar is followed by the path separator, so the expected class path ends with one.
        String classPath = "ics" + File.separator + "a.jar" + File.pathSeparator + "ics" + File.separator + "b.jar" + File.pathSeparator;
        // The @USER@ property is expected to be left out, so only -Dics.host=local reaches the
        // arguments.
        assertEquals(Arrays.asList("jdk" + File.separator + "bin" + File.separator + "java", "-Dics.host=local", "-cp", classPath, "ics.Missing"),
                Arrays.asList(app.createArgs()));
        assertTrue(app.icsOK);
        // Disabled because setUp removed jdk/, so no java binary exists there.
        assertFalse(app.launchICSButton.isEnabled());

        // With the server gone the download fails, yet a new App still finds ICS usable from the
        // files the first run kept.
        FileUtils.deleteDirectory(server);
        App offline = new App();
        offline.start();
        assertTrue(offline.icsOK);
        assertEquals(classPath, offline.classPath);
    }

    @Test
    public void installJDKFromZipLiftsTopFolderAndRefusesEntriesOutside() throws IOException
    {
        File zip = new File("archive", "jdk.zip");
        writeZip(zip, "jdk-8/", "jdk-8/bin/java");
        App app = new App();
        app.installJDK(zip);
        assertTrue(new File("jdk/bin/java").isFile());
        // The single top folder jdk-8 must be lifted, leaving bin directly under jdk.
        assertFalse(new File("jdk/jdk-8").exists());
        assertEquals(App.DEFAULT_JDK_DIR, app.getJDK());

        app.setJDK("other-jdk");
        File evil = new File("archive", "evil.zip");
        // Resolved against jdk/, this entry would land at archive/outside.txt.
        writeZip(evil, "../archive/outside.txt");
        app.installJDK(evil);
        assertFalse(new File("archive", "outside.txt").exists());
        // A refused install must leave the chosen JDK unchanged.
        assertEquals("other-jdk", app.getJDK());
    }

    @Test
    public void installJDKFromTarGzLiftsJdkFolder() throws Exception
    {
        FileUtils.writeStringToFile(new File("archive/jdk-17/bin/java"), "java", "UTF-8");
        // Uses the system tar so the archive has a real jdk-17 top folder. A nonzero exit fails
        // the test here.
        assertEquals(0, new ProcessBuilder("tar", "-czf", "archive/jdk.tar.gz", "-C", "archive", "jdk-17").start().waitFor());
        App app = new App();
        app.start();
        assertFalse(app.launchICSButton.isEnabled());

        FileUtils.writeStringToFile(new File("archive/broken.tar.gz"), "broken", "UTF-8");
        app.setJDK("other-jdk");
        app.installJDK(new File("archive/broken.tar.gz"));
        assertEquals("other-jdk", app.getJDK());

        app.installJDK(new File("archive/jdk.tar.gz"));
        assertTrue(new File("jdk/bin/java").isFile());
        // This holds only off Windows, where checkJDKReady looks for java rather than java.exe.
        assertTrue(app.checkJDKReady());
        // Enabled now because start already made icsOK true and the install switched the JDK back
        // to jdk/.
        assertTrue(app.launchICSButton.isEnabled());
    }

    @Test
    public void launchThatDiesAtOnceDownloadsBrokenJarsAgain() throws IOException
    {
        // The running JVM's own java.home gives a working java binary, so the launch can go ahead.
        writeSettings(System.getProperty("java.home"));
        FileUtils.writeStringToFile(new File("ics/a.jar"), "broken", "UTF-8");
        App app = new App();
        app.start();
        // After start, the corrupt local a.jar must match the server copy again.
        assertTrue(FileUtils.contentEquals(new File(server, "a.jar"), new File("ics/a.jar")));
        assertTrue(app.launchICSButton.isEnabled());
    }

    @Test
    public void settingsAreKeptBetweenRuns()
    {
        App app = new App();
        app.setJDK("other-jdk");
        app.saveProps();
        App next = new App();
        assertEquals("other-jdk", next.getJDK());
        assertEquals(app.ICS_CODEBASE, next.ICS_CODEBASE);
    }

    private void writeSettings(String jdk) throws IOException
    {
        Properties props = new Properties();
        // The path is absolute, so App's codebase + "/ics.jnlp" points at server/ics.jnlp.
        props.setProperty("ics.codebase", "file:" + server.getAbsolutePath());
        props.setProperty("jdk", jdk);
        try (OutputStream out = new FileOutputStream(App.PROPERTIES_FILE))
        {
            props.store(out, null);
        }
    }

    private static void writeZip(File zip, String... entries) throws IOException
    {
        zip.getParentFile().mkdirs();
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip)))
        {
            for (String entry : entries)
            {
                out.putNextEntry(new ZipEntry(entry));
                // Names ending in / become directory entries with no data. Every other entry holds
                // its own name as content.
                if (!entry.endsWith("/"))
                {
                    out.write(entry.getBytes("UTF-8"));
                }
            }
        }
    }
}
