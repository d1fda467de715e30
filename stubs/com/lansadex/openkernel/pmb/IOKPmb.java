// Stand-in for the maker's kernel library (com.lansadex.openkernel), which is not served: only the members that PMB calls.
package com.lansadex.openkernel.pmb;

import com.lansadex.openkernel.config.IOKComponent;

public interface IOKPmb
{
	void init(IOKComponent configComponent);

	void init();

	IOKPmbApplication createApplication(String strApplicationName);

	boolean RegisterHandler(String strName, IOKPmbListener handler, Object param);

	boolean UnRegisterHandler(String strName, IOKPmbListener handler, Object param);

	boolean SendTo(String strDest, byte[] arrbyteMessage);

	boolean SendTo(String strDest, byte[] arrbyteMessage, int nTtl);

	String GenCompName(IOKComponent cConfig, String strAppName, String strGroupName, String strMessageType);

	String GenUniqName(String strPrefix);

	IOKPmbNaming GetNamingService();

	String GetErrorInfo();

	double getVersion();
}
