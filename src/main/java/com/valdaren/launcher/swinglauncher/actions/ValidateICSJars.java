/*
 * Checks every jar named in app.jarFiles under the ICS directory by opening it as a zip and
 * listing its entries. A jar that is missing or not a valid zip is deleted if present and
 * downloaded again from the codebase. Any other failure is only printed. The launch button is
 * disabled while this runs and enabled again at the end whatever the results.
 */
package com.valdaren.launcher.swinglauncher.actions;

import com.valdaren.launcher.swinglauncher.App;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.file.NoSuchFileException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

public class ValidateICSJars implements IAppAction
{
    @Override
    public void processAction(App app)
    {
        // disable the button
        app.launchICSButton.setEnabled(false);
        
        // Validate all the jar files in the ICS folder
        // Redownload if necessary 
        for (String jarFileName : app.jarFiles)
        {
            File jarFile = new File(App.DEFAULT_ICS_DIR + File.separator + jarFileName);
            ZipFile zipFile = null;
            
            try
            {
                // Opening the ZipFile reads the archive's central directory, so a truncated or
                // corrupt jar fails here with a ZipException.
                zipFile = new ZipFile(jarFile);

                Enumeration<? extends ZipEntry> entries = zipFile.entries();
                while (entries.hasMoreElements())
                {
                    ZipEntry entry = entries.nextElement();
                    System.out.println("Scanning: " +  entry.getName());
                }
 
            }
            catch (ZipException | FileNotFoundException | NoSuchFileException e)
            {
                System.out.println("Found bad jar: " + jarFileName + ". Redownloading now.");
                // We need to delete the bad file, if it is there, and redownload it
                if(jarFile.delete() || !jarFile.exists())
                {
                    URL fileToDownload;
                    try
                    {
                        fileToDownload = new URL(app.ICS_CODEBASE + "/" + jarFileName);
                        IAppAction action = new DownloadAction(fileToDownload, new File(App.DEFAULT_ICS_DIR));
                        // call download action
                        action.processAction(app);
                    }
                    catch (MalformedURLException e1)
                    {
                        e1.printStackTrace();
                    }
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            finally{
                // zipFile stays null when opening failed, so only an archive that was opened gets
                // closed.
                if(zipFile !=null){
                    try 
                    {
                        zipFile.close();
                    } 
                    catch (IOException e) 
                    {
                        e.printStackTrace();
                    }
                }
            }
        }
        System.out.println("Validation complete.");
        app.launchICSButton.setEnabled(true);
    }
}
