package com.im.uiutil.example;

import org.netbeans.api.sendopts.CommandException;
import org.netbeans.api.sendopts.CommandLine;

/**
 * The host's part of the services option: hands the command line to the registered option
 * processors, so that {@code --marvinServices URL} installs the services of that file, and ends
 * once they are done, even when a dialog has started the event thread.
 */
public class ServicesLauncher {

    public static void main(String[] args) throws CommandException {
        CommandLine.getDefault().process(args);
        System.exit(0);
    }
}
