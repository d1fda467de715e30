/*
 * Multicast send socket whose constructors ask for a 64 KiB send buffer and, when the OS grants
 * less, request a smaller buffer sized in pages.
 */
package com.lansadex.pmb.impl;

import java.io.IOException;

public class PmbSendSocket extends PmbSocket {

	PmbSendSocket() throws IOException
	{
		// 64k
		_socket.setSendBufferSize(MAX_DATAGRAM);
		if (_socket.getSendBufferSize() < (MAX_DATAGRAM)) {
			// fall back to a 2 page buffer
			for (int i = MIN_BUF_PAGES; i <= MAX_BUF_PAGES; i++) {
				// The break ends the loop after its first pass, so only MIN_BUF_PAGES pages (2 ×
				// 4096 = 8192 bytes) are requested, and a shortfall is only reported on stderr.
				_socket.setSendBufferSize(PAGE_SIZE * i);
				if (_socket.getSendBufferSize() < (PAGE_SIZE * i)) {
					System.err.println("PmbSendSocket() unable to set send buffer to requested size.");
				}
				break;
			}
		}
	}

	/**
	 * Applies the same buffer sizing after the base class opens the socket on port.
	 */
	PmbSendSocket(int port) throws IOException {
		super(port);

		// 64k
		_socket.setSendBufferSize(MAX_DATAGRAM);
		if (_socket.getSendBufferSize() < (MAX_DATAGRAM)) {
			// fall back to a 2 page buffer
			for (int i = MIN_BUF_PAGES; i <= MAX_BUF_PAGES; i++) {
				_socket.setSendBufferSize(PAGE_SIZE * i);
				if (_socket.getSendBufferSize() < (PAGE_SIZE * i)) {
					System.err.println("PmbSendSocket() unable to set send buffer to requested size.");
				}
				break;
			}
		}
	}

	private static final int MAX_BUF_PAGES = 16;
}
