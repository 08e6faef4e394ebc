/*
 * Launches the app with its own arguments in terminate mode, so the launcher exits with the child,
 * only when the app reports it is ready.
 */
package com.valdaren.launcher.swinglauncher.actions;

import com.valdaren.launcher.swinglauncher.App;

public class AutoLaunch implements IAppAction
{
    @Override
    public void processAction(App app) {
        if(app.checkReadyToLaunch())
        {
            new CommandLineAction(true, app.createArgs()).processAction(app);
        }
    }
}
