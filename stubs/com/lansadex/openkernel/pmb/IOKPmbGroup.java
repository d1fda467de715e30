// Stand-in for the maker's kernel library (com.lansadex.openkernel), which is not served: only the members that PMB calls.
package com.lansadex.openkernel.pmb;

public interface IOKPmbGroup
{
	String GetGroupName();

	void Leave();

	void RegisterHandler(String strMessageType, IOKPmbMessageListener handler);

	void Send(String strMessageType, byte[] arrbyteMessage);

	void SendToMachine(String strMachineName, String strMessageType, byte[] arrbyteMessage);
}
