// Stand-in for the maker's kernel library (com.lansadex.openkernel), which is not served: only the members that PMB calls.
package com.lansadex.openkernel.pmb;

import com.lansadex.openkernel.config.IOKComponent;

public interface IOKPmbService
{
	void init(IOKComponent configComponent);

	void init();

	IOKPmbApplication createApplication(String strApplicationName);

	double getVersion();
}
