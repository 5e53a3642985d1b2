/*
 * Builds the sockets for code that takes a javax.net.SocketFactory. Each createSocket overload
 * passes its arguments unchanged to the matching MonitoredSocket constructor, so every socket it
 * returns is already connected and traces its connect and close.
 */
package com.cisco.wfframework.repository;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;

import javax.net.SocketFactory;

public class MonitoredSocketFactory extends SocketFactory 
{
	public Socket createSocket(String host, int port)
		throws IOException, UnknownHostException
	{
		return new MonitoredSocket(host, port);
	}

	public Socket createSocket(InetAddress addr, int port)
		throws IOException
	{
		return new MonitoredSocket(addr, port);
	}

	public Socket createSocket(String host, int port, InetAddress lhost,
		int lport) throws IOException, UnknownHostException
	{
		return new MonitoredSocket(host, port, lhost, lport);
	}

	public Socket createSocket(InetAddress addr, int port,
		InetAddress laddr, int lport) throws IOException 
	{
		return new MonitoredSocket(addr, port, laddr, lport);
	}

	/**
	 * This static method hides the inherited SocketFactory.getDefault and returns a fresh factory
	 * on each call.
	 */
	public static SocketFactory getDefault() 
	{
		return new MonitoredSocketFactory();
	}
    
}
