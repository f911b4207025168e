package com.im.uiutil.marvinservices;

import chemaxon.common.util.DotfileUtil;
import chemaxon.marvin.services.ServiceDescriptor;
import chemaxon.marvin.services.ServiceDescriptorReader;
import chemaxon.marvin.services.ServiceDescriptorTools;
import chemaxon.marvin.services.ServiceDescriptorWriter;

import com.google.common.base.Objects;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class MarvinServicesInitializer {
	
	private static final Logger LOG = Logger
			.getLogger(MarvinServicesInitializer.class.getName());
	
	/**
	 * Installs the given Marvin Services. All the previously installed 
	 * services with the same name will be replaced.
	 * @param newServices 
	 * @throws IOException 
	 */
	public void installMarvinServices(List<ServiceDescriptor> newServices) throws IOException {
		// An IOException from reading or writing is logged and rethrown, so callers can tell the
		// user that the install failed.
		try {
			List<ServiceDescriptor> defaultServices = readDefaultServices();
			// Services are merged by name: a match replaces the entry in place and keeps its
			// position; a new one is appended. If a name repeats in newServices, the later entry
			// wins.
			for (ServiceDescriptor service : newServices) {
				int idx = indexOfService(service.getName(), defaultServices);
				if (idx != -1) {
					defaultServices.set(idx, service);
				} else {
					defaultServices.add(service);
				}
			}
			// The merged list is written to the services file in the user's dot directory, which
			// replaces the whole file.
			writeDefaultServices(defaultServices);
		} catch (IOException ioe) {
			LOG.log(Level.SEVERE, ioe.getMessage(), ioe);
			throw ioe;
		}
	}
	
	/**
	 * Reads in the Marvin Services from the given URL and installs them.
	 * @param newServicesURL Cannot be {@code null}.
	 * @throws IOException 
	 */
	public void installMarvinServices(URL newServicesURL) throws IOException {
		// The stream is closed even if reading fails; read and install errors reach the caller.
		try (InputStream is = newServicesURL.openStream()) {
			ServiceDescriptorReader reader = ServiceDescriptorTools.
					getDefaultServiceDescriptorReader();
			installMarvinServices(reader.readServiceDescriptors(is));
		}
	}

	private int indexOfService(String serviceName,
			List<ServiceDescriptor> services) {
		for (int index = 0; index < services.size(); index++) {
			ServiceDescriptor service = services.get(index);
			// Null-safe comparison, so a null name matches only the first service whose name is
			// also null.
			if (Objects.equal(serviceName, service.getName())) {
				return index;
			}
		}
		return -1;
	}

	private List<ServiceDescriptor> readDefaultServices() throws IOException {
		ServiceDescriptorReader reader = ServiceDescriptorTools.
				getDefaultServiceDescriptorReader();
		try (InputStream is = ServiceDescriptorTools.
				getServiceDescriptorConfigurationAsStream()) {
			return reader.readServiceDescriptors(is);
		}
	}

	private void writeDefaultServices(List<ServiceDescriptor> defaultServices) 
			throws IOException {
		ServiceDescriptorWriter writer = ServiceDescriptorTools.
				getDefaultServiceDescriptorWriter();
		File servicesFile = DotfileUtil.getDotFile("servicesconfig.xml");
		try (FileOutputStream servicesOs =	new FileOutputStream(
				servicesFile)) {
			writer.writeServiceDescriptors(defaultServices, servicesOs);
		}
	}
}
