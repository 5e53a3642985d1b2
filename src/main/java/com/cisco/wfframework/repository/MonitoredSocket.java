package com.cisco.wfframework.repository;

import com.cisco.wfframework.repository.utils.trace._Trace_;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.SocketException;
import java.net.SocketImpl;
import java.net.UnknownHostException;

/**
 * A <code>Socket</code> that logs its construction, connection and shutdown
 * through the trace facility.
 * 
 */

public class MonitoredSocket extends Socket
{
	/**
	 * Per-socket log prefix, built on first use from the identity hash code, e.g. "[S#12345] ".
	 */
	private String	preamble;


	/**
	 * Creates an unconnected socket, with the
	 * system-default type of SocketImpl.
	 *
	 */
	public MonitoredSocket() 
	{
		// Logged with the prefix only; there is no connection yet.
		log("init");
	}

    /**
     * Creates a stream socket and connects it to the specified port
     * number on the named host.
     *
     * If the specified host is <tt>null</tt> it is the equivalent of
     * specifying the address as
     * {@link java.net.InetAddress#getByName InetAddress.getByName}<tt>(null)</tt>.
     * In other words, it is equivalent to specifying an address of the
     * loopback interface. </p>
     *
     * If the application has specified a socket factory, that factory's
     * <code>createSocketImpl</code> method is called to create the
     * actual socket implementation. Otherwise a &quot;plain&quot; socket is created.
     * </p>
     *
     * If there is a security manager, its
     * <code>checkConnect</code> method is called
     * with the host address and <code>port</code>
     * as its arguments. This could result in a
     * SecurityException.
     *
     * @param     host   the host name, or <code>null</code> for the loopback address.
     * @param     port   the port number.
     *
     * @exception  UnknownHostException  if the IP address of 
     * the host could not be determined.
     *
     * @exception  IOException  if an I/O error occurs when creating the socket.
     * @exception  SecurityException  if a security manager exists and its   
     *             <code>checkConnect</code> method doesn't allow the operation.
     * @exception  IllegalArgumentException if the  port parameter is outside 
     *             the specified range of valid port values, which is between 
     *             0 and 65535, inclusive.
     *
     * @see        java.net.SocketImpl
     * @see        java.net.SocketImplFactory#createSocketImpl()
     * @see        java.net.Socket#setSocketImplFactory(java.net.SocketImplFactory)
     *
     */
	public MonitoredSocket(String host, int port)
		throws UnknownHostException, IOException
	{
		// The connection is made in super, so a failed connect throws before anything is logged.
		super(host, port);
		// String.valueOf keeps a null host as the text "null" rather than throwing.
		StringBuffer msg = new StringBuffer(String.valueOf(host)).append(":").append(port); 
		log(msg);
	}

	/**
    * Creates a stream socket and connects it to the specified port
    * number on the named host.
    *
    * If the specified host is <tt>null</tt> it is the equivalent of
    * specifying the address as
    * {@link java.net.InetAddress#getByName InetAddress.getByName}<tt>(null)</tt>.
    * In other words, it is equivalent to specifying an address of the
    * loopback interface. </p>
    *
    * If the stream argument is <code>true</code>, this creates a 
    * stream socket. If the stream argument is <code>false</code>, it   
    * creates a datagram socket.
    *
    * If the application has specified a socket factory, that factory's
    * <code>createSocketImpl</code> method is called to create the   
    * actual socket implementation. Otherwise a &quot;plain&quot; socket is created.
    *
    * If there is a security manager, its
    * <code>checkConnect</code> method is called
    * with the host address and <code>port</code>
    * as its arguments. This could result in a
    * SecurityException.
    *
    * @param      host     the host name, or <code>null</code> for the loopback  
    *                      address.
    * @param      port     the port number.
    * @param      stream   if <code>true</code>, create a stream socket; 
    *                      otherwise, create a datagram socket.
    *
    * @exception  IOException  if an I/O error occurs when creating the socket.      
    * @exception  SecurityException  if a security manager exists and its   
    *             <code>checkConnect</code> method doesn't allow the operation.
    * @exception  IllegalArgumentException if the  port parameter is outside 
    *             the specified range of valid port values, which is between 
    *             0 and 65535, inclusive.
    *
    * @see        java.net.SocketImpl
    * @see        java.net.SocketImplFactory#createSocketImpl()
    * @see        java.net.Socket#setSocketImplFactory(java.net.SocketImplFactory)
    */
	public MonitoredSocket(String host, int port, boolean stream)
		throws IOException
	{
		super(host, port, stream);
		StringBuffer msg = new StringBuffer(String.valueOf(host)).append(":").append(port).append(" ").append(stream); 
		log(msg);
	}

	/**
	* Creates a stream socket and connects it to the specified port
	* number at the specified IP address.
	*
	* If the application has specified a socket factory, that factory's
	* <code>createSocketImpl</code> method is called to create the
	* actual socket implementation. Otherwise a &quot;plain&quot; socket is created.
	*
	* If there is a security manager,
	* its <code>checkConnect</code> method is called
	* with the host address and <code>port</code> as its arguments.
	* This could result in a SecurityException.
	*
    * @param      address   the IP address.         
    * @param      port      the port number.
	*
	* @exception  IOException  if an I/O error occurs when creating the socket.
	* @exception  SecurityException  if a security manager exists and its  
	*             <code>checkConnect</code> method doesn't allow the operation.
	* @exception  IllegalArgumentException if the  port parameter is outside
	*             the specified range of valid port values, which is between
	*             0 and 65535, inclusive.
	*
	* @see        java.net.SocketImpl
	* @see        java.net.SocketImplFactory#createSocketImpl()         
	* @see        java.net.Socket#setSocketImplFactory(java.net.SocketImplFactory)
	*/
	public MonitoredSocket(InetAddress address, int port)
		throws IOException
	{
		super(address, port);
		// A null address would throw here, but super has already rejected it.
		StringBuffer msg = new StringBuffer(address.getHostAddress()).append(":").append(port);
		log(msg);
		
	}

	/**
	* Creates a socket and connects it to the specified port number at
	* the specified IP address.
	*
	* If the stream argument is <code>true</code>, this creates a stream    
	* socket. If the stream argument is <code>false</code>,           
	* it creates a datagram socket.
	*
	* If the application has specified a socket factory, that factory's
	* <code>createSocketImpl</code> method is called to create the actual
	* socket implementation. Otherwise a &quot;plain&quot; socket is created.
	*
	* If there is a security manager,
	* its <code>checkConnect</code> method is called with the
	* host address and <code>port</code> as its arguments.
	* This could result in a SecurityException.
	*
    * @param      host     the IP address.                  
    * @param      port     the port number.
    * @param      stream   a <code>boolean</code> indicating whether this is 
    *                      a stream socket or a datagram socket. 
	*
	* @exception  IOException  if an I/O error occurs when creating the socket.     
	* @exception  SecurityException  if a security manager exists and its      
	*             <code>checkConnect</code> method doesn't allow the operation.
	* @exception  IllegalArgumentException if the  port parameter is outside
	*             the specified range of valid port values, which is between
	*             0 and 65535, inclusive.
	*
	* @see        java.net.SocketImpl
	* @see        java.net.SocketImplFactory#createSocketImpl()         
	* @see        java.net.Socket#setSocketImplFactory(java.net.SocketImplFactory)
	*/
	public MonitoredSocket(InetAddress host, int port, boolean stream)
		throws IOException
	{
		super(host, port, stream);
		StringBuffer msg = new StringBuffer(host.getHostAddress()).append(":").append(port).append(" ").append(stream);
		log(msg);
	}

	/**
	* Creates an unconnected socket, using the type of socket
	* implementation given as an argument.
	*
	* If the <code>impl</code> argument is <code>null</code>        
	* then the default socket implementation is used. Otherwise 
	* that object is used to create the actual socket implementation. 
	*
	*
	* @param      impl   an instance of a <B>SocketImpl</B>          
	*                    the subclass wishes to use on the Socket.
	*
	* @exception SocketException if an error occurs while creating 
	*            the socket.    
	*/
	public MonitoredSocket(SocketImpl impl)
		throws SocketException
	{
		super(impl);
		// A null impl is allowed and picks the default implementation, so it is logged as "null".
		log(impl == null ? "null" : impl.getClass().getName());
	}

	/**
	* Creates a socket and connects it to the specified port
	* number on the named host.
	*
	* If the specified host is <tt>null</tt> it is the equivalent of
	* specifying the address as
	* {@link java.net.InetAddress#getByName InetAddress.getByName}<tt>(null)</tt>.
	* In other words, it is equivalent to specifying an address of the
	* loopback interface.
	*
	* If there is a security manager, its
	* <code>checkConnect</code> method is called
	* with the host address and <code>port</code>
	* as its arguments. This could result in a
	* SecurityException.
	*
	* If the application has specified a socket factory, that factory's
	* <code>createSocketImpl</code> method is called to create the
	* actual socket implementation. Otherwise a &quot;plain&quot; socket is created.
	*
	* If there is a security manager, its
	* <code>checkConnect</code> method is called
	* by the <code>setLocalAddress</code> method with <code>localAddr</code>
	* and <code>localPort</code> as its arguments to see if the operation is allowed. 
	* If the operation is not allowed, a <code>SecurityException</code>
	* is thrown.
	*
    * @param      host     the host name.
    * @param      port     the port number.
    * @param      localAddr    the local address the socket is bound to.
    * @param      localPort    the local port the socket is bound to.
	*
	* @exception  IOException  if an I/O error occurs when creating the socket.     
	* @exception  SecurityException  if a security manager exists and its
	*             <code>checkConnect</code> method doesn't allow the operation.
	* @exception  IllegalArgumentException if the <code>port</code> parameter or
	*             <code>localPort</code> parameter is outside the specified 
	*             range of valid port values, which is between 0 and 65535, 
	*             inclusive.     
	*
	* @see        java.net.SocketImpl   
	* @see        java.net.SocketImplFactory#createSocketImpl()
	* @see        java.net.Socket#setSocketImplFactory(java.net.SocketImplFactory)
	*/
	public MonitoredSocket(String host, int port, InetAddress localAddr, int localPort)
		throws IOException
	{
		super(host, port, localAddr, localPort);
		// A null local address, any local address to the base socket, is logged as null.
		StringBuffer msg = new StringBuffer(String.valueOf(host)).append(":").append(port).append("<-").append(localAddr == null ? null : localAddr.getHostAddress()).append(":").append(localPort); 
		log(msg);
	}

	/**
	* Creates a socket and connects it to the specified port number at
	* the specified IP address.
	*
    * If the application has specified a server socket factory, that
    * factory's <code>createSocketImpl</code> method is called to create
    * the actual socket implementation. Otherwise a "plain" socket is
    * created.
	*
	*
	* If there is a security manager,
	* its <code>checkConnect</code> method is called with the
	* host address and <code>port</code> as its arguments.
	* This could result in a SecurityException.
	*
    * @param      address   the IP address.
    * @param      port      the port number.
	* @param      localAddr    the local address the socket is bound to.
	* @param      localPort    the local port the socket is bound to.
	*
	* @exception  IOException  if an I/O error occurs when creating the socket.    
	* @exception  SecurityException  if a security manager exists and its    
	*             <code>checkConnect</code> method doesn't allow the operation.
	* @exception  IllegalArgumentException if the  port parameter or
	*             <code>localPort</code> parameter is outside the specified
	*             range of valid port values, which is between 0 and 65535,
	*             inclusive.
	*
	* @see        java.net.SocketImpl
	* @see        java.net.SocketImplFactory#createSocketImpl()
	* @see        java.net.Socket#setSocketImplFactory(java.net.SocketImplFactory)
	*/
	public MonitoredSocket(InetAddress address, int port, InetAddress localAddr, int localPort)
		throws IOException
	{
		super(address, port, localAddr, localPort);
		// A null local address, any local address to the base socket, is logged as null.
		StringBuffer msg = new StringBuffer(address.getHostAddress()).append(":").append(port).append("<-").append(localAddr == null ? null : localAddr.getHostAddress()).append(":").append(localPort);
		log(msg);
	}

	/**
	* Binds this Socket to a local address.  If the address
	* is <code>null</code>  then the system will pick up
	* an ephemeral port and a valid local address to bind the socket.
	* <p>
	*
	* @param      bindpoint the socketaddress to bind to
	*
	*/
	public void bind(SocketAddress bindpoint)
		throws IOException
	{
		// The bind request is logged before binding, so failed binds still leave a trace; a null
		// bindpoint prints as "null".
		StringBuffer msg = new StringBuffer("bind() ");
		msg.append(bindpoint);
		log(msg);

		super.bind(bindpoint);
	}

    /**
     * Closes this socket.
     * <p>
     * Any thread currently blocked in an I/O operation upon this socket 
     * will throw a {@link SocketException}. 
     * 
     * <p> Once a socket has been closed, it is not available for further networking
     * use (i.e. can't be reconnected or rebound). A new socket needs to be
     * created. 
     *
     * <p> Closing this socket will also close the socket's 
     * {@link java.io.InputStream InputStream} and 
     * {@link java.io.OutputStream OutputStream}. 
     * 
     * <p> If this socket has an associated channel then the channel is closed 
     * as well.
     * 
     * @exception  IOException  if an I/O error occurs when closing this socket.
     */
	public synchronized void close()
		throws IOException 
	{
		log("close() IN");
		// The caller's stack is traced so the code that closed the socket can be found.
		_Trace_.lStac();
 		// Logging brackets the close, so an "IN" with no "OUT" means close threw.
 		super.close();
		log("close() OUT");
	}
 
	/**
	 * Connects this socket to the server.
	 *
	 * @param	endpoint the <code>SocketAddress</code>
	 * @param	timeout the timeout value to be used in milliseconds.
	 *
	 * @throws	IOException if an error occurs during the connection
	 * @throws	SocketTimeoutException if timeout expires before connecting
	 * @throws	IllegalArgumentException if endpoint is null or is a
	 *          <code>SocketAddress</code> subclass not supported by this socket
	 *
	 * @see java.net.Socket#setSoTimeout(int)
	 */
	public void connect(SocketAddress endpoint, int timeout)
		throws IOException
	{
		StringBuffer msg = new StringBuffer("connect() IN ").append(endpoint).append(" ").append(timeout);
		log(msg);
		// The stack is traced before a possibly blocking connect, so the caller is recorded even
		// if the connect times out.
		_Trace_.lStac();
		super.connect(endpoint, timeout);
		// Reached only on success; it logs the local and remote endpoints that are now known.
		logConnect();
	}

 	public InputStream getInputStream() throws IOException 
 	{
		// Every stream request is traced along with the caller's stack.
		_Trace_.lStac("getInputStream()");
		_Trace_.lStac();		
		return super.getInputStream(); 
 	}

	public OutputStream getOutputStream() throws IOException 
	{
		_Trace_.lStac("getOutputStream()");
		_Trace_.lStac();		
		return super.getOutputStream(); 
	}

	public void shutdownInput() throws IOException 
	{
		// IN and OUT bracket the call, so a missing OUT shows that it threw.
		log("shutdownInput() IN");
		super.shutdownInput();
		log("shutdownInput() OUT");
	}
	
	public void shutdownOutput() throws IOException 
	{
		log("shutdownOutput() IN");
		super.shutdownOutput();
		log("shutdownOutput() OUT");
	}

	private void log(String msg) 
	{
		log(new StringBuffer(msg));
	}


	private void log(StringBuffer msg) 
	{
		// The prefix is built lazily so that constructors that log right after super() still get
		// it.
		if (preamble == null) 
		{
			StringBuffer sb = new StringBuffer("[S#");
			sb.append(hashCode());
			sb.append("] ");
			preamble = sb.toString();
		}
		// The prefix is inserted into the caller's buffer, which changes that buffer.
		_Trace_.lSock(msg.insert(0, preamble).toString());
	}


	private boolean isLogEnabled() 
	{
		return _Trace_.isSocketTracingEnabled();
	}
	
	private void logConnect() 
	{
		// Needs a connected socket; getLocalAddress and getInetAddress are read to build the
		// endpoint text.
		StringBuffer msg = new StringBuffer("connect() OUT ")
			.append(getLocalAddress().getHostAddress()).append(":").append(getLocalPort()).append("->")
			.append(getInetAddress().getHostAddress()).append(":").append(getPort());
	
		log(msg);
	}

}
