package com.im.uiutil.example;

import org.netbeans.api.sendopts.CommandException;
import org.netbeans.api.sendopts.CommandLine;

/**
 * The host's part of the services option: hands the command line to the registered option
 * processors, so that {@code --marvinServices URL} installs the services of that file.
 */
public class ServicesLauncher {

    public static void main(String[] args) throws CommandException {
        CommandLine.getDefault().process(args);
    }
}
