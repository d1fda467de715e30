// Stand-in for the maker's kernel library (com.lansadex.openkernel), which is not served: only the members that PMB calls.
package com.lansadex.openkernel.pmb;

public interface IOKPmbNaming
{
	String[] GetVisibleNames(String strFilter);

	boolean PublishName(String strName);

	boolean RecallName(String strName);
}
