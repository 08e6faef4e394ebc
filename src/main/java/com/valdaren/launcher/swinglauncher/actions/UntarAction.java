/*
 * Runs tar through the inherited command-line setup, but waits for it and treats a non-zero exit
 * code as failure. After extraction it lifts the contents of every "jdk"-named subdirectory of the
 * default JDK directory up one level and deletes that subdirectory. It then points the app at the
 * JDK directory and reruns the app's readiness checks.
 */
package com.valdaren.launcher.swinglauncher.actions;

import com.valdaren.launcher.swinglauncher.App;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;

import org.apache.commons.io.FileUtils;

public class UntarAction extends CommandLineAction
{
    public UntarAction(String[] commandArgs)
    {
        super(false, commandArgs);
    }

    
    @Override
    public void processAction(App app) 
    {
        ProcessBuilder pb = new ProcessBuilder(args);
        
        try
        {
            System.out.println(Arrays.toString(args));
            Process process = pb.inheritIO().start();
            // Waiting for tar to finish means the flattening below never sees a half-written tree.
            // A failure jumps to the IOException handler and skips the JDK update entirely.
            if (process.waitFor() != 0)
            {
                throw new IOException("tar could not extract the archive: " + Arrays.toString(args));
            }
            
            // Flatten the jdk tar.gz structure. Currently there's one directory in the way
            File jdkDir =new File(App.DEFAULT_JDK_DIR);
            
            // Every matching subdirectory is flattened, so jdkDir/jdk-x/bin ends up as jdkDir/bin.
            for (File entry : jdkDir.listFiles())
            {
                if(entry.isDirectory() && entry.getName().contains("jdk"))
                {
                    // Move this directories files to the jdk directory
                    for (File file : entry.listFiles())
                    {
                        FileUtils.copyToDirectory(file,jdkDir);
                    }
                    // Delete old parent dir
                    FileUtils.deleteDirectory(entry);
                    
                }
            }

            // And update the location of the JDK in the app
            app.setJDK(jdkDir.toString());

            app.checkJDKReady();
            app.checkReadyToLaunch();

        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        catch (InterruptedException e)
        {
            e.printStackTrace();
        }
        catch (IllegalThreadStateException e)
        {
            e.printStackTrace();
        }
    }
}
