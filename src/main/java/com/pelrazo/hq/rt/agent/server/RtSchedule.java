/*
 * Persists response-time schedule records in the agent storage list rt_schedule. Each entry is the
 * ident, a colon, and the Base64 text of the serialized arguments. storeRt appends an entry,
 * deleteRt removes the first matching entry, findRt tests whether a match exists, and getRtList
 * decodes every readable entry back into argument objects. All matching is done by the prefix made
 * of the ident and a colon.
 */
package com.pelrazo.hq.rt.agent.server;

import com.pelrazo.hq.rt.agent.commands.RtPlugin_args;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hyperic.hq.agent.AgentRemoteException;
import org.hyperic.hq.agent.AgentRemoteValue;
import org.hyperic.hq.agent.server.AgentStorageException;
import org.hyperic.hq.agent.server.AgentStorageProvider;
import org.hyperic.util.StringUtil;
import org.hyperic.util.encoding.Base64;

class RtSchedule {

	/**
	 * This name serves both as the storage list name and as the boot property whose value, if set,
	 * is passed to addOverloadedInfo for that list.
	 */
	private static final String PROP_ARGS = "rt_schedule";

    /**
     * Record size passed to createList when the list is created.
     */
    private static final int PROP_RECSIZE = 4096;

    private AgentStorageProvider store;
    private Log log;
    
    RtSchedule(AgentStorageProvider store, Properties bootProps) {
        this.store = store;
        this.log = LogFactory.getLog(RtSchedule.class);
        String info = bootProps.getProperty(PROP_ARGS);
        if (info != null) {
            store.addOverloadedInfo(PROP_ARGS, info);
        }
        try {
            this.store.createList(PROP_ARGS, PROP_RECSIZE);
        } catch (AgentStorageException ignore) {
            // This will always throw an exception when it exists
        }
    }
    
    /**
     * Serializes the arguments into a byte buffer with toStream and Base64-encodes the bytes,
     * which gives text that can follow the ident and colon in an entry.
     */
    private String encodeArgs(RtPlugin_args arg) throws IOException {
    	final ByteArrayOutputStream bOs = new ByteArrayOutputStream();
    	final DataOutputStream dOs = new DataOutputStream(bOs);
    	    	
    	arg.toStream(dOs);
    	    	
    	return Base64.encode(bOs.toByteArray());
    }
    
    /**
     * Reverses encodeArgs by reading the decoded bytes as an AgentRemoteValue and wrapping the
     * result in a new argument object.
     */
    private RtPlugin_args decodeArgs(String val) throws IOException, AgentRemoteException {
        final ByteArrayInputStream bIs = 
            new ByteArrayInputStream(Base64.decode(val));
        final DataInputStream dIs = new DataInputStream(bIs);
        
        return new RtPlugin_args(AgentRemoteValue.fromStream(dIs));
    }
    
    /**
     * Appends without checking for an entry that already has this ident, so storing the same ident
     * twice leaves two entries. Failures are logged and not rethrown.
     */
    public void storeRt(RtPlugin_args newColl) {
        try {
            String ident = newColl.getRtIdent();
            String coll = encodeArgs(newColl);
            this.store.addToList(PROP_ARGS,
                                 ident + ":" + coll);
            this.log.debug("Added record to Rt Schedule. " + newColl);
        } catch (Exception e) {
            this.log.error("Unable to store data: " + e);
        }
    }

    /**
     * Removes only the first entry that matches. The colon in the prefix keeps the ident ab from
     * matching an entry for abc.
     */
    public void deleteRt(String ident) {
        Iterator iterator =
            this.store.getListIterator(PROP_ARGS);
        while (iterator.hasNext()) {
            String stored = (String)iterator.next();

            if (stored.startsWith(ident + ":")) {
                iterator.remove();
                break;
            }
        }
    }
    
    // Whether a schedule record is stored for the ident.
    public boolean findRt(String ident) {
        Iterator iterator =
            this.store.getListIterator(PROP_ARGS);
        // A null iterator is treated as a list with no records.
        if (iterator != null) {
	        while (iterator.hasNext()) {
	            String stored = (String)iterator.next();
	
	            if (stored.startsWith(ident + ":")) {
	            	return true;
	            }
	        }
        }
        return false;
    }


    public List getRtList() {
        Iterator i = this.store.getListIterator(PROP_ARGS);
        List l = new ArrayList();
        
        if (i == null) {
        	return l;
        }

            while (i.hasNext()) {
                String stored = (String)i.next();
                if (stored == null)
                	return l;
                // A record that can't be read is logged and passed over.
                try {
                // For a stored entry ab:XYZ, explode returns [ab, XYZ], and index 1 is decoded.
                List values = StringUtil.explode(stored, ":");
                RtPlugin_args rtargs = decodeArgs((String)values.get(1));
                
                l.add(rtargs);
                } catch (Exception e) {
                    this.log.error("Unable to retreive data from store: " + e);
                }
            }

        return l;
    }

    private class CorruptDataException extends Exception {
        CorruptDataException(String s) {
            super(s);
        }
    }

}
