package com.cisco.repository;

/**
 * <p>This interface represents a Repository that supports
 *  hierarchical namespace.  A container object is
 *  called a 'dir' in here.  (Some stores may support symlinks,
 *  but we will treat them as regular containers).
 * </p>
 * <p>
 * An instance of this repository must remember the
 * root of its tree, and the current dir ('pwd').
 * <pre>
 * Upon instantiation, 'pwd' is typically set to
 * 'root'.
 * </pre></p>
 */
public abstract class Repository {

    /**Reinitialize the repository.  This reassigns the 'pwd'  */
    public abstract void reinitialize();

    /**Called to traverse into a dir contexts hierarchically
     * (Note that a '/' delimited dir name string is not passed.)</p>
     */
    public abstract void traverseDown(String[] dirs) throws RepositoryException;

    /**Called to traverse towards root.</p>
     * <pre>
     * 'dirName' could be:
     *           '.' = no effect
     *          '..' = up one level
     *         '...' = up two levels
     *        '....' = up three levels
     *            .
     *            .
     *   '../../../../../' = up upto 'root'
     * </pre>
     */
    public abstract void traverseUp(String dirName) throws RepositoryException;

    /**Check if an object by this name is present under 'pwd'.*/
    public abstract boolean isObjectPresent(String name) throws RepositoryException;

    /**Check if a particular 'dir' is present under 'pwd'.*/
    public abstract boolean isDirPresent(String name) throws RepositoryException;

    /**<p>This call results in the provided bean object to get
     * stored (persisted) in the repository under 'pwd'.</p>
     */
    public abstract void createObject(ConfigObject cfgObj) throws RepositoryException;

    /**<p>This call results in the provided bean object to get
     * modified (re-persisted) in the repository under 'pwd'.</p>
     */
    public abstract void modifyObject(ConfigObject cfgObj) throws RepositoryException;

    /**<p>Remove the persisted bean corresponding to 'name',
     * under the 'pwd' of this Repository instance.</p>
     */
    public abstract void deleteObject(String name) throws RepositoryException;

    /**<p>Returns the bean under the 'pwd' of this Repository
     * by the specified name.</p>
     *
     * @return bean of type ConfigObject.
     */
    public abstract ConfigObject getObject(String name) throws RepositoryException;

    /**<p>Returns all the 'beans' currently available under
     * this hierarchy represented by this Repository instance.</p>
     *
     * @return beans of type ConfigObject.
     */
    public abstract ConfigObject[] getAllObjects() throws RepositoryException;

    /**Convenience method to retrieve the names of beans currently
     * present in this Repository.*/
    public abstract String[] listObjectNames() throws RepositoryException;

    /**Provides a listing of dir entries in the Repository.*/
    public abstract String[] listDirNames() throws RepositoryException;

}
