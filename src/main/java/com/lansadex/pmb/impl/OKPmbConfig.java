package com.lansadex.pmb.impl;

import com.lansadex.openfoundation.util.XPEnvironment;

/**
  This class contains all the PMB configuration parameters,
*/

public class OKPmbConfig
{
	/*************
	Tuneables **
	*************/

	public static final int NUM_WORKER_THREADS  = 4;
	public static final int MAX_NUM_NAMES = 128;
	public static final int DEFAULT_TTL = 2;
	
	public static final int DEFAULT_PORT = 31313;

	/** the maximum allowed length of the combined name+data */
	public static final int MAX_MSG_SIZE = 0xf000;

	/** the logging levels */
	public final int LOG_FATAL = 0;
	public final int LOG_ERROR = 1;
	public final int LOG_WARN = 2;
	public final int LOG_INFO = 3;
	public final int LOG_DEBUG = 4;


	/** The variables associated with this object. Most of them can be set via Environment Variables. */

	protected int DefaultRecvTo	= 0;
	 
	protected int		DebugLevel		;
	protected int		UDPPort		;
	/**
	 * Field initialisers run before any constructor body, so ttl is ready when the OKPmb
	 * constructor indexes the socket array. It defaults to 2.
	 */
	protected int		ttl = GetIntegerProperty("PT_PMB_SCOPE", DEFAULT_TTL);
	protected static String	CryptoKey		;
	protected String	MCInterface	;
	protected String	BNDInterface	;

	// get an environment variable and substitute a default value if it isn't set.

	
	private static int GetIntegerProperty( String propertyKey, int defaultValue )
	{
	    int value = defaultValue;
	    String sValue = XPEnvironment.GetEnvironmentVariable( propertyKey );
	    if( sValue != null ) 
	    {
	    	// The default is passed on as the fallback for a value that cannot be parsed.
	    	value = PmbUtility.parseInt(sValue, defaultValue);
	    }
	
	    return value;
	}
	
	private static String GetStringProperty( String propertyKey, String defaultValue)
	{
	    String sValue = XPEnvironment.GetEnvironmentVariable( propertyKey );
	
	    // A variable that is set but empty returns "", not the default.
	    return ( sValue != null ) ? sValue : defaultValue;
	}
	
	
	protected OKPmbConfig()
	{

		// Settings are read from the environment once, at construction. DebugLevel defaults to
		// LOG_FATAL, so error output stays off unless it is set to 1 or more.
		UDPPort = GetIntegerProperty("PT_PMB_PORT", PmbUtility.GetEnvPort());
		DebugLevel = GetIntegerProperty("PT_PMB_DEBUG", LOG_FATAL);
		CryptoKey = GetStringProperty("PT_PMB_CRYPT","<crypto-key>");
		MCInterface = GetStringProperty("PT_PMB_MCIF", "");
		BNDInterface = GetStringProperty("PT_PMB_BNDIF","");
	}
}
