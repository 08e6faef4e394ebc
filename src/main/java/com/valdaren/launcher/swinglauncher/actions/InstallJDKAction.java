/*
 * Extracts a JDK zip through the inherited run method and, only if extraction succeeds, points the
 * app's JDK setting at the destination directory.
 */
package com.valdaren.launcher.swinglauncher.actions;

import com.valdaren.launcher.swinglauncher.App;

import java.io.File;

public class InstallJDKAction extends UnzipAction
{
    public InstallJDKAction(String zipFileLocation, File destinationDirectory)
    {
        super(zipFileLocation, destinationDirectory);
    }
    
    
    @Override
    public void processAction(App app) 
    {
        if (run())
        {
            app.setJDK(destinationDirectory.toString());
        }
    }
    
}
