package com.cisco.wfframework.repository.configuration.engine;


/**
 * The EngineConfiguration interface represents the public interface
 * to the engine initialization parameters with reference with Repository.
 */

public interface EngineConfiguration {
  /**  Sets the RMI port on which the remote objects will be
  *    published. Used to set the port value for RMI. <br>
  *    If any other application is using the port, a separate
  *    port needs to be used
  *
  *    @param rmiport RMI port to be used to publish objects
  */
  public void setRMIPort( int rmiport ) ;

  /**  Gets the RMI port on which the remote objects will be
  *    published. Used to get the port value for RMI.
  *
  *    @return an <code>int</code> value for the RMI port
  */
  public int getRMIPort() ;

  /**  Sets whether RMI Registry needs to be initialized.<br>
  *    If set to true, then the Registry will be either started or bound to.
  *
  *    @param register whether RMI registry needs to be setup
  */
  public void setRMIRegistry( boolean register ) ;

  /**  Gets whether RMI Registry needs to be initialized. For details see
  *    {@link #setRMIRegistry setRMIRegistry}
  *
  *    @return boolean value specifying whether RMI Registry needs
  *                    to be setup
  */
  public boolean getRMIRegistry() ;

  /**  Sets maximum number of steps for all procedures in this engine.<br>
  *    The maximum number of steps that can be performed for any procedure
  *    in this engine.
  *
  *    @param steps int number of maximum steps for any procedure in
  *                     this engine
  */
  public void setMaxSteps( int steps ) ;

  /**  Gets maximum number of steps for all procedures in this engine.
  *
  *    @return an <code>int</code> value for the maximum number of steps for
  *                         any procedure
  */
  public int getMaxSteps() ;

  /**  Sets whether Engine Log file & Trace File should be created for this engine.<bR>
  *    This parameter indicates if <i>Trace file</i> and <i>Engine Log file</i> are
  *    to be created for all procedures in this engine.
  *
  *    @param flag boolean value to indicate if Engine & Trace file is
  *                     to be created
  *
  */
  public void setDebug( boolean flag ) ;

  /** Gets whether Engine & Trace file should be created for the process.
  *
  *  @return boolean  <code>true</code> if Engine & Trace needs to be generated
  *                             <code>false</code> if Engine & Trace needs not be generated
  *  @see #setDebug setDebug
  */
  public boolean getDebug() ;


  /**  Sets the ProcedureRepository URL of the repository of
  *    processes which can be accessed.
  *
  *    @param url String specifies the ProcedureRepository URL
  *    @see #getWFRepositoryURL getWFRepositoryURL
  */
  public void setWFRepositoryURL( String url ) ;

  /**  Gets the ProcedureRepository URL of the repository of
  *    processes which can be accessed.
  *
  *    @return String a valid URL value giving access to ProcedureRepository
  */
  public String getWFRepositoryURL() ;

  /** Sets the identity for the engine, used to connect to
  *   the repository server where the procedures are stored.
  *
  *   @param identity provides the identity which can be used to
  *                                  connect to RepositoryServer
  *   @see #setWFRepositoryCredentials setWFRepositoryCredentials
  *   @see #getWFRepositoryCredentials getWFRepositoryCredentials
  *   @see #getWFRepositoryIdentity getWFRepositoryIdentity
  */
  public void setWFRepositoryIdentity( String identity ) ;

  /** Gets the identity for the engine. Used to get
  *   the identity associated with this Engine
  *
  *   @return String specifying the identity associated with this Engine
  *   @see #setWFRepositoryIdentity setWFRepositoryIdentity
  */
  public String getWFRepositoryIdentity() ;

  /**  Sets the password for the engine. Used to set
  *    the credentials for authentication for the user <code>
  *    getWFRepositoryIdentity()</code>.
  *
  *    @param credentials String providing the password to be associated with
  *                        the engine
  *    @see #getWFRepositoryCredentials getWFRepositoryCredentials
  *    @see #setWFRepositoryIdentity setWFRepositoryIdentity
  *    @see #getWFRepositoryIdentity getWFRepositoryIdentity
  */
  public void setWFRepositoryCredentials( String credentials ) ;

  /** Gets the password to be associated with
  *   the engine's ID. Used to get
  *   the password associated with this Engine
  *
  *   @return String specifying the password associated with this Engine
  *   @see #setWFRepositoryCredentials setWFRepositoryCredentials
  */
  public String getWFRepositoryCredentials() ;

  /**  Sets the Type of Repository Server being accessed.
  *
  *    @param type int specifying type of server which the Engine is
  *                     accessing.
  *    @see #getWFRepositoryServerType getWFRepositoryServerType
  */
  public void setWFRepositoryServerType( int type ) ;

  /** Gets the Type of Repository Server currently being accessed.<br>
  *
  *  @return int specifying the type of server being accessed
  *
  */
  public int getWFRepositoryServerType() ;

  /** Sets # of processes which can run concurrently in this engine.<br>
  *
  */
  public void setMaxTasks( int maxTasks ) ;

  /** Gets # of processes which can run concurrently in this engine.<br>
  *
  */
  public int getMaxAdditionalTasks() ;

  /** Gets default # of processes which can run concurrently in this engine.<br>
  *
  */
  public int getDefaultMaxTasks() ;

  /**
   * Sets the host name for this engine; the shown code gives no other rule for the value.
   */
  public void setHostname( String hostname );

  /**
   * Returns the host name set through setHostname.
   */
  public String getHostname();

}
