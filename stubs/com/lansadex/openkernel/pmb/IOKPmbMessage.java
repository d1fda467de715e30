// Stand-in for the maker's kernel library (com.lansadex.openkernel), which is not served: only the members that PMB calls.
package com.lansadex.openkernel.pmb;

public interface IOKPmbMessage
{
	IOKPmbApplication GetApplication();

	IOKPmbGroup GetGroup();

	String GetMessageType();

	byte[] GetMessage();

	String GetDestinationName();

	String GetSourceName();
}
