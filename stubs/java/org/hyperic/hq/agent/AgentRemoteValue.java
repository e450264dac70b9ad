/*
 * Stand-in for the agent program's AgentRemoteValue: the string keys and values of a command or
 * its answer, with the stream form they take on the wire.
 */
package org.hyperic.hq.agent;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

public class AgentRemoteValue {

    private Map vals = new TreeMap();

    public AgentRemoteValue() {
    }

    public void setValue(String key, String val) {
        vals.put(key, val);
    }

    public String getValue(String key) {
        return (String)vals.get(key);
    }

    /**
     * Count of entries, then each key and value as modified UTF-8.
     */
    public void toStream(DataOutputStream os) throws IOException {
        os.writeInt(vals.size());
        for (Iterator i = vals.entrySet().iterator(); i.hasNext();) {
            Map.Entry e = (Map.Entry)i.next();
            os.writeUTF((String)e.getKey());
            os.writeUTF((String)e.getValue());
        }
        os.flush();
    }

    public static AgentRemoteValue fromStream(DataInputStream is) throws IOException {
        AgentRemoteValue res = new AgentRemoteValue();
        int n = is.readInt();
        for (int i = 0; i < n; i++) {
            String key = is.readUTF();
            res.setValue(key, is.readUTF());
        }
        return res;
    }

    public String toString() {
        return vals.toString();
    }
}
