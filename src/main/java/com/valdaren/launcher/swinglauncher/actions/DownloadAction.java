/*
 * Downloads one URL into a directory and names the file after the URL's last path segment, so
 * file:/x/server/ics.jnlp becomes ics/ics.jnlp.
 */
package com.valdaren.launcher.swinglauncher.actions;

import com.valdaren.launcher.swinglauncher.App;

import java.io.File;
import java.io.IOException;
import java.net.URL;

import org.apache.commons.io.FileUtils;

public class DownloadAction implements IAppAction
{
    protected URL fileToDownload;
    protected File destinationDirectory;

    public DownloadAction(URL fileToDownload, File destinationDirectory)
    {
        this.fileToDownload = fileToDownload;
        this.destinationDirectory = destinationDirectory;
    }

    @Override
    public void processAction(App app)
    {
        File destination = new File(destinationDirectory, new File(fileToDownload.getPath()).getName());
        try
        {
            System.out.println("Downloading " + fileToDownload + " to " + destination);
            // Commons IO creates missing parent directories and overwrites an existing file.
            // Failures are only printed, so the caller goes on with any older copy.
            FileUtils.copyURLToFile(fileToDownload, destination);
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }
}
