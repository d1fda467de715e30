// Stand-in for the maker's kernel library (com.lansadex.openkernel), which is not served: only the members that PMB calls.
package com.lansadex.openkernel.pmb;

public interface IOKPmbApplication
{
	String GetApplicationName();

	IOKPmbGroup Join(String strGroupName);

	IOKPmbGroup Join(String strGroupName, String strAddress);

	void Leave(String strGroupName);

	void RegisterHandler(String strGroupName, String strMessageType, IOKPmbMessageListener handler);

	void Send(String strGroupName, String strMessageType, byte[] arrbyteMessage);

	void SendToMachine(String strGroupName, String strMachineName, String strMessageType, byte[] arrbyteMessage);
}
