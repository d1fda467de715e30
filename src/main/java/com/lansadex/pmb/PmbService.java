/*
 * Entry point of the PMB service: both init overloads do nothing, createApplication wraps the
 * given name in a new PmbApplication, and getVersion reports 1.0.
 */
package com.lansadex.pmb;

import com.lansadex.openkernel.config.IOKComponent;
import com.lansadex.openkernel.pmb.IOKPmbApplication;
import com.lansadex.openkernel.pmb.IOKPmbService;
import com.lansadex.pmb.impl.PmbApplication;

public class PmbService implements IOKPmbService {
	
	public PmbService() {
		
	}
	
	public void init(IOKComponent configComponent) {	
	}
	
	public void init() {
	}
	

	public IOKPmbApplication createApplication(String strApplicationName) {
		 return new PmbApplication(strApplicationName);
	}

	
	public double getVersion() {
		 return 1.0;
		}
}
