/*
 * Builds the launcher panel and drives it: settings are read from launcher.properties in the
 * working directory, and start() fetches ics.jnlp from the configured codebase into ics/, parses
 * the local copy and auto-launches. The buttons install a JDK into jdk/ or launch ICS, each on a
 * worker thread. Each action gets this App and works through its public fields, which createArgs
 * turns into the java command line.
 */
package com.valdaren.launcher.swinglauncher;

import com.valdaren.launcher.swinglauncher.actions.AutoLaunch;
import com.valdaren.launcher.swinglauncher.actions.CommandLineAction;
import com.valdaren.launcher.swinglauncher.actions.DownloadAction;
import com.valdaren.launcher.swinglauncher.actions.InstallJDKAction;
import com.valdaren.launcher.swinglauncher.actions.ParseServerJNLP;
import com.valdaren.launcher.swinglauncher.actions.UntarAction;
import com.valdaren.launcher.swinglauncher.actions.ValidateICSJars;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class App extends JPanel
{
    public static final String DEFAULT_ICS_DIR = "ics";
    public static final String DEFAULT_JDK_DIR = "jdk";
    public static final String PROPERTIES_FILE = "launcher.properties";

    public String detectedOS = System.getProperty("os.name").startsWith("Windows") ? "WIN" : "UNIX";
    /**
     * Null when launcher.properties or its ics.codebase key is missing. Start then builds
     * "null/ics.jnlp", which has no protocol, so the download fails and only the local
     * ics/ics.jnlp is parsed.
     */
    public String ICS_CODEBASE;
    public List<String> jarFiles = new ArrayList<String>();
    public String classPath;
    public String[] javaArgs;
    public String mainClass;
    public boolean icsOK = false;
    public JButton launchICSButton = new JButton("Launch ICS");

    protected Properties props = new Properties();
    protected JLabel jdkLabel = new JLabel();

    public App()
    {
        File propsFile = new File(PROPERTIES_FILE);
        if (propsFile.exists())
        {
            try (InputStream in = new FileInputStream(propsFile))
            {
                props.load(in);
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
        ICS_CODEBASE = props.getProperty("ics.codebase");

        JButton installJDKButton = new JButton("Install JDK...");
        installJDKButton.addActionListener(e -> {
            JFileChooser chooser = new JFileChooser();
            if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION)
            {
                // Running on its own thread lets the button's event-thread callback return while
                // the archive is extracted.
                new Thread(() -> installJDK(chooser.getSelectedFile())).start();
            }
        });
        // createArgs runs on the worker thread at click time. If javaArgs is still null there,
        // Arrays.asList throws on that thread and nothing launches.
        launchICSButton.addActionListener(
                e -> new Thread(() -> new CommandLineAction(true, createArgs()).processAction(this)).start());

        add(jdkLabel);
        add(installJDKButton);
        add(launchICSButton);
        // Sets the launch button's first state, which is disabled because icsOK is still false.
        // "jdk" applies when no jdk key was saved.
        setJDK(props.getProperty("jdk", DEFAULT_JDK_DIR));
    }

    /*
     * Installs the JDK from a .zip archive, or from any other archive with tar, into DEFAULT_JDK_DIR.
     */
    public void installJDK(File archive)
    {
        if (archive.getName().toLowerCase().endsWith(".zip"))
        {
            new InstallJDKAction(archive.getPath(), new File(DEFAULT_JDK_DIR)).processAction(this);
        }
        else
        {
            // tar -C needs an existing directory. For x.tar.gz this runs tar -xzf x.tar.gz -C jdk.
            new File(DEFAULT_JDK_DIR).mkdirs();
            new UntarAction(new String[] {"tar", "-xzf", archive.getPath(), "-C", DEFAULT_JDK_DIR}).processAction(this);
        }
    }

    /*
     * Updates ICS from the server, then launches it when the JDK is ready too.
     */
    public void start()
    {
        try
        {
            // DownloadAction handles its own IOException, so with the server unreachable the steps
            // below still run on whatever copy is already in ics/.
            new DownloadAction(new URL(ICS_CODEBASE + "/ics.jnlp"), new File(DEFAULT_ICS_DIR)).processAction(this);
        }
        catch (MalformedURLException e)
        {
            e.printStackTrace();
        }
        new ParseServerJNLP(new File(DEFAULT_ICS_DIR, "ics.jnlp")).processAction(this);
        new AutoLaunch().processAction(this);
    }

    public void setJDK(String jdkDir)
    {
        // This changes memory only; saveProps writes it to disk.
        props.setProperty("jdk", jdkDir);
        jdkLabel.setText("JDK: " + jdkDir);
        launchICSButton.setEnabled(checkReadyToLaunch());
    }

    public String getJDK()
    {
        return props.getProperty("jdk");
    }

    public boolean checkJDKReady()
    {
        String java = "WIN".equals(detectedOS) ? "java.exe" : "java";
        // Only checks that the file exists, e.g. jdk/bin/java, or jdk\bin\java.exe on Windows. The
        // binary is not run.
        return new File(getJDK() + File.separator + "bin" + File.separator + java).isFile();
    }

    public boolean checkReadyToLaunch()
    {
        return icsOK && checkJDKReady();
    }

    public String[] createArgs()
    {
        List<String> args = new ArrayList<String>();
        // The result is java, javaArgs..., -cp, classPath, mainClass, e.g. jdk/bin/java
        // -Dics.host=local -cp ... ics.Missing.
        args.add(getJDK() + File.separator + "bin" + File.separator + "java");
        args.addAll(Arrays.asList(javaArgs));
        args.add("-cp");
        args.add(classPath);
        args.add(mainClass);
        return args.toArray(new String[args.size()]);
    }

    public void validateJars()
    {
        new ValidateICSJars().processAction(this);
    }

    public void saveProps()
    {
        try (OutputStream out = new FileOutputStream(PROPERTIES_FILE))
        {
            props.store(out, "ICS Launcher settings");
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }

    public static void main(String[] args)
    {
        JFrame frame = new JFrame("ICS Launcher");
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        App app = new App();
        frame.add(app);
        frame.pack();
        // The frame is shown first because start then blocks this thread through download, parse
        // and auto-launch.
        frame.setVisible(true);
        // main runs off the Swing event thread
        app.start();
    }
}
