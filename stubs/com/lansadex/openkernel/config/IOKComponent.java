// Stand-in for the maker's kernel library (com.lansadex.openkernel), which is not served: only the members that PMB calls.
// The host hands in its component; PMB only reads settings from it.
package com.lansadex.openkernel.config;

public interface IOKComponent
{
	String getSettingValue(String name, String defaultValue);

	boolean getSettingValue(String name, boolean defaultValue);

	int getSettingValue(String name, int defaultValue);
}
