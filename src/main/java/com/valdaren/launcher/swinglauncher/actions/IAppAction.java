/*
 * Single-method contract that every launcher step implements to act on the shared App.
 */
package com.valdaren.launcher.swinglauncher.actions;

import com.valdaren.launcher.swinglauncher.App;

public interface IAppAction
{
    public void processAction(App app);
}
