/*
 * Stand-in for the utility library's ConfigResponse: string keys and values, with a byte form
 * (encode/decode) that travels in the rt command arguments.
 */
package org.hyperic.util.config;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

public class ConfigResponse {

    private Map values = new TreeMap();

    public ConfigResponse() {
    }

    public String getValue(String key) {
        return (String)values.get(key);
    }

    public void setValue(String key, String value) {
        values.put(key, value);
    }

    /**
     * Count of entries, then each key and value as modified UTF-8.
     */
    public byte[] encode() throws EncodingException {
        ByteArrayOutputStream bOs = new ByteArrayOutputStream();
        DataOutputStream dOs = new DataOutputStream(bOs);
        try {
            dOs.writeInt(values.size());
            for (Iterator i = values.entrySet().iterator(); i.hasNext();) {
                Map.Entry e = (Map.Entry)i.next();
                dOs.writeUTF((String)e.getKey());
                dOs.writeUTF((String)e.getValue());
            }
            dOs.flush();
        } catch (IOException e) {
            throw new EncodingException(e.getMessage());
        }
        return bOs.toByteArray();
    }

    public static ConfigResponse decode(byte[] data) throws EncodingException {
        ConfigResponse res = new ConfigResponse();
        if (data == null) {
            throw new EncodingException("No data to decode");
        }
        DataInputStream dIs = new DataInputStream(new ByteArrayInputStream(data));
        try {
            int n = dIs.readInt();
            for (int i = 0; i < n; i++) {
                String key = dIs.readUTF();
                res.setValue(key, dIs.readUTF());
            }
        } catch (IOException e) {
            throw new EncodingException("Invalid config data: " + e);
        }
        return res;
    }

    public String toString() {
        return values.toString();
    }
}
