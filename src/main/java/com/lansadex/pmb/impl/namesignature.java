package com.lansadex.pmb.impl;

import com.lansadex.openfoundation.util.XPConvert;
import com.lansadex.openfoundation.util.XPEncoding;
import com.lansadex.openfoundation.util.XPStringUtility;
import com.lansadex.openfoundation.util.XPSystem;

public class namesignature 
{
	public namesignature(String Name) throws Exception
	{
		//parse //name/element/... and generate a signature
		//the second element may carry options after '|', separated by ';'
		m_Name = Name;

		byte[] utf8bytes = XPStringUtility.GetBytes(Name);	
		// The indexes below count bytes, so Name is read one char per byte from here on.
		Name = XPEncoding.GetString(utf8bytes, "ISO-8859-1");
		// Needs "//" plus at least one more byte.
		if ((utf8bytes.length<=2)||(utf8bytes[0]!=(byte)'/'||utf8bytes[1]!=(byte)'/'))
		{	throw new Exception("Invalid name used for PMB (format does not match //x)");}
		try
		{
			int k = 0;
			for (int i = 2;i < utf8bytes.length && k < MAX_PATH_ELEMENTS;i++)
			{
				// Element 1 is the network part. "*" and "localhost" become wildcard 0, and
				// localhost also sets TTL 0. A resolvable host becomes 0xFFFF and keeps its
				// address; anything else is hashed.
				if (k==1)
				{
					//handle options and * etc
					int firstslashidx = Name.indexOf('|',i);
					if (firstslashidx==-1)
						firstslashidx = Name.indexOf('/',i); //no trailing options
					if (firstslashidx != -1 && firstslashidx-i>0) //is there a trailing /
					{
						String NetName = Name.substring(i,firstslashidx);
						if (NetName.compareTo("*")==0)
							{ signature[k] = 0; i=firstslashidx; }
						else
							if (NetName.compareTo("localhost")==0)
								{ signature[k] = 0; m_TTL = 0; i=firstslashidx; } //means ttl 0
							else
							{
								m_Addr = PmbUtility.Resolve(NetName);
								if (m_Addr!=null)
								{
									{	signature[k] = (short)0xFFFF;
										i = firstslashidx;
									}
								}
								else 
								{
									//unresolved name: hash it
									signature[k] = (short)0xF3A7;
									// The hash starts at 0xF3A7 and does h = h*131 + byte, kept to
									// 16 bits.
									while (i < utf8bytes.length && utf8bytes[i]!=(byte)'/' && (k!=1 || utf8bytes[i]!=(byte)'|'))
									{	signature[k] = (short)(signature[k]*131+utf8bytes[i]);
										i++;
									}
									// 0 is the wildcard and -1 (0xFFFF) marks a resolved host, so
									// hashes landing there become -2.
									if (signature[k]==0 || signature[k]==-1)//already reserved - fixup
										signature[k] = -2; //0 and -1 are reserved
								}
							}
					}

					if (utf8bytes[i]==(byte)'|')
					{
						++i;
						firstslashidx = Name.indexOf('/',i);
						if (firstslashidx == -1)
							firstslashidx = utf8bytes.length;
						while (i < firstslashidx)
						{
							//look at supported options
							int firstscidx = Name.indexOf(';',i);
							// An option ends at ';' or at the next '/', whichever comes first.
							// Recognised options are ttl=, port=, zip=1 and crypt=1.
							if (firstscidx == -1 || firstscidx > firstslashidx)
								firstscidx = firstslashidx;
							//test for ttl
							if (Name.substring(i,i+4).equals("ttl="))
							{
								String Snum = Name.substring(i+4,firstscidx);
									m_TTL = XPConvert.ToInteger(Snum);
							}
							else
							if (Name.substring(i,i+5).equals("port="))
							{
								String Snum = Name.substring(i+5,firstscidx);
								m_Port = XPConvert.ToInteger(Snum);
							}
							else
							if (Name.substring(i,i+5).equals("zip=1"))
							{
								m_Zip = true;
							}
							else
							if (Name.startsWith("crypt=1",i))
							{
								m_Crypt = true;
							}
							if (firstscidx > 0 && firstscidx < firstslashidx) //is there a trailing ;
								i = firstscidx+1;
							else
								i = firstslashidx; //no next option
						}
					}

					if (i==utf8bytes.length)
						break;
				}
			// A bare '*' element stays 0, the wildcard.
			if (utf8bytes[i]==(byte)'*')
					{	signature[k] = 0;
				}
			else
			if (utf8bytes[i]==(byte)'/')
			{
				++k;
				if (k >= MAX_PATH_ELEMENTS)
					break;
			}
			else
			{
				signature[k] = (short)0xF3A7;
				while (i < utf8bytes.length && utf8bytes[i]!=(byte)'/'&& (k!=1 || utf8bytes[i]!=(byte)'|'))
				{	signature[k] = (short)(signature[k]*131+utf8bytes[i]);
					i++;
				}
				if (signature[k]==0 || signature[k]==-1)//already reserved - fixup
					signature[k] = -2; //0 and -1 are reserved
				++k;
				if (k >= MAX_PATH_ELEMENTS)
					break;
			}
		}
		numelements = k;
		// Unused elements are 0, so they match anything.
		for (;k < MAX_PATH_ELEMENTS;k++)
			signature[k] = 0;
		}
		catch (Exception ex)
		{
			// Parse errors are logged and thrown, so no half-built signature is used.
			XPSystem.Out.WriteLine("NameSignature() caused an exception "+ex.toString());
			throw ex;
		}
	}

	public boolean Match(namesignature cmp)
	{
		int ntomatch;
		// Compares up to the longer name. The shorter name's zero padding matches anything, so
		// "//a" matches "//a/b".
		if (numelements>cmp.numelements)
			ntomatch = numelements;
		else
			ntomatch = cmp.numelements;
		for (int i = 0;i < ntomatch;i++)
		{
			if (signature[i] != cmp.signature[i] && signature[i]!=0 && cmp.signature[i]!=0) //0 is a wildcard on either side
				return false;
		}
		return true;
	}
	
	boolean Match2(namesignature cmp)
	{
		// Only the first two elements are compared.
		for (int i = 0;i < 2;i++)
		{
			if (signature[i] != 0 && cmp.signature[i]!=0 && signature[i] != cmp.signature[i]) 
			return false;
		}
		return true;
	}

	public PmbIPAddress MakeIP()
	{
		// A resolved or previously built address is reused.
		if (m_Addr!=null)
			return m_Addr;
		byte[] byteaddr = new byte[4];
		byteaddr[0] = (byte)239;
		byteaddr[1] = (byte)192;
		//last two octets derived from the first two signature elements
		byteaddr[2] = (byte)(signature[1] ^ (signature[0] >> 8));
		byteaddr[3] = (byte)(signature[0] ^ (signature[1] >> 8));
		// Octets 0 or 255 become 0x85.
		if (byteaddr[2] == (byte)0xff || byteaddr[2] == (byte)0x00)
			byteaddr[2] = (byte)(0x85);
		if (byteaddr[3] == (byte)0xff || byteaddr[3] == (byte)0x00)
			byteaddr[3] = (byte)(0x85);
		try
		{
			m_Addr = new PmbIPAddress(byteaddr);
			return m_Addr;
		}
		catch (Exception ex)
		{
			XPSystem.Out.WriteLine("MakeIP() caused an exception "+ex.toString());
			return null;
		}
	}

	boolean LimitTTL()
	{
		return (signature[1]==(short)0xFFFF && m_Addr==null);
	}

	public int TTL()
	{
		if (m_TTL!=-1) //allow override
			return m_TTL;
		// The default is 2 unless ttl= or localhost set it.
		return OKPmbConfig.DEFAULT_TTL;
	}

	public int GetPort()
	{
		return m_Port;
	}

	public boolean equals(Object obj)
	{
		return Match((namesignature)obj);
	}

	public int hashCode()
	{
		// Only element 0 feeds the hash.
		return (signature[0]); //only first short used
	}

	static final int	MAX_PATH_ELEMENTS=16;

	public String m_Name;

	private short []	signature = new short[MAX_PATH_ELEMENTS];
	private int			numelements; //count before padding out

	private PmbIPAddress m_Addr = null;
	public int m_TTL = -1;
	public int m_Port = new sig_config().GetDefaultPort();
	public boolean m_Zip = false;
	public boolean m_Crypt = false;
}
