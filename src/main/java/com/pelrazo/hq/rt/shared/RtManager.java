/*
 * Remote session interface whose single call deletes request info between start and end.
 */
package com.pelrazo.hq.rt.shared;

import java.rmi.RemoteException;

import javax.ejb.EJBObject;

public interface RtManager 
    extends EJBObject
{
   public int deleteRequestInfo( long start, long end) throws RemoteException;
}
