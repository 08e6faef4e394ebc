/*
 * Runs an external command built from the given arguments, and the child shares the launcher's
 * console streams. In terminate mode it watches the child for two seconds. If the child is still
 * alive, the launch counts as good: settings are saved, the window is hidden and the launcher
 * exits once the child does. If the child has already died, jar validation runs instead.
 */
package com.valdaren.launcher.swinglauncher.actions;

import com.valdaren.launcher.swinglauncher.App;

import java.awt.Window;
import java.io.IOException;
import java.util.Arrays;

import javax.swing.SwingUtilities;

public class CommandLineAction implements IAppAction
{
    protected String[] args;
    protected boolean terminateOnLaunch;
    
   public CommandLineAction(boolean terminateOnLaunch,String... args)
    {
        this.args = args;
        this.terminateOnLaunch = terminateOnLaunch;
    }   
   
   @Override
    public void processAction(App app) 
    {

        ProcessBuilder pb = new ProcessBuilder(args);
        
        try
        {
            System.out.println(Arrays.toString(args));
            Process process = pb.inheritIO().start();
            Window parent = SwingUtilities.getWindowAncestor(app);
            // Without terminate mode the method returns as soon as the child has started, and the
            // launcher stays open.
            if(terminateOnLaunch)
            {
                //Wait 2 seconds, and check to see if launched ok. 
                Thread.sleep(2000);
                
                if(process.isAlive())
                {
                    System.out.println("launch seems successful... closing launcher now. ");
                    // Store Config Properties
                    app.saveProps();
                    parent.setVisible(false);
                    
                    // Blocks until the launched program exits, so the hidden launcher lives as
                    // long as the child and then exits with status 0.
                    process.waitFor();
                    System.exit(0);
                }
                else
                {
                    System.out.println("ICS instance was lost. Validating Jars Now.");
                    app.validateJars();
                }
                
            }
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
