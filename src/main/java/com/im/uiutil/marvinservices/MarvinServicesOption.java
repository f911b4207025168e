/*
 * Registers a command-line option, marvinServices, that requires an argument and installs Marvin
 * Services from each argument read as a URL. Each URL goes to MarvinServicesInitializer
 * separately. A failure shows a dialog and is logged, and the remaining URLs are still tried.
 */
package com.im.uiutil.marvinservices;

import java.io.IOException;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.netbeans.api.sendopts.CommandException;
import org.netbeans.spi.sendopts.Env;
import org.netbeans.spi.sendopts.Option;
import org.netbeans.spi.sendopts.OptionProcessor;
import org.openide.DialogDisplayer;
import org.openide.NotifyDescriptor;
import org.openide.util.NbBundle;

@org.openide.util.lookup.ServiceProvider(
		service = org.netbeans.spi.sendopts.OptionProcessor.class)
public final class MarvinServicesOption extends OptionProcessor {
	
	private Option option;
	
	private static final String OPTION_NAME = "marvinServices";
	
	private static final Logger LOG =
			Logger.getLogger(MarvinServicesOption.class.getName());

	@Override
	protected Set<Option> getOptions() {
		// Built once and cached, so process looks its values up with the same Option object.
		if (option == null) {
			Option opt = Option.requiredArgument(Option.NO_SHORT_NAME, 
					OPTION_NAME);
			option = Option.shortDescription(opt, 
					"com.im.uiutil.marvinservices.Bundle", "MSG_OptionsDesc");
		}
		return Collections.singleton(option);
	}

	@Override
	protected void process(Env env, Map<Option, String[]> values) 
			throws CommandException {
		String[] args = values.get(option);
		// With an empty argument array, only a dialog is shown and nothing is installed.
		if (args.length == 0) {
			message(NbBundle.getMessage(
					MarvinServicesOption.class, "MarvinServicesOption.msg.noOptionParam"));
		} else {
			MarvinServicesInitializer marvinServices = 
					new MarvinServicesInitializer();
			for (String arg : args) {
				try {
					// new URL throws MalformedURLException, a subclass of IOException, so a badly
					// formed argument is reported by the same dialog as a failed install.
					marvinServices.installMarvinServices(new URL(arg));
				} catch (IOException ex) {
					message(NbBundle.getMessage(
							MarvinServicesOption.class, 
							"MarvinServicesOption.msg.installationError", 
							ex.getMessage()));
					LOG.log(Level.INFO, ex.getMessage(), ex);
				}
			}
		}
	}
	
	private static void message(String msg) {
		DialogDisplayer.getDefault().notify(new NotifyDescriptor.Message(msg));
	}
}
