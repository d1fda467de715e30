/*
 * Holds a receive buffer whose size is fixed at construction, with fields for the received length
 * and sender address.
 */
package com.lansadex.pmb.impl;

//-----------------------------------------------------------------------------
//	PmbReceiveDatagram
//-----------------------------------------------------------------------------
public class PmbReceiveDatagram {

	PmbReceiveDatagram(int bufferSize) {
		_recvData = new byte[bufferSize];
	}

	byte[] _recvData;

	int _recvLen;

	String _fromAddress;

}
