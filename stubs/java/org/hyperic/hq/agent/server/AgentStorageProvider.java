/*
 * Stand-in for the agent program's storage: values and lists kept in files under one folder, so
 * that an agent started again on the same folder sees what was stored before.
 */
package org.hyperic.hq.agent.server;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class AgentStorageProvider {

    private static final String VALUES_FILE = "values.properties";
    private static final String LIST_SUFFIX = ".list";

    private File dir;
    private Properties values = new Properties();
    private Map lists = new HashMap();

    public AgentStorageProvider(File dir) throws AgentStorageException {
        this.dir = dir;
        try {
            Files.createDirectories(dir.toPath());
            File vals = new File(dir, VALUES_FILE);
            if (vals.exists()) {
                InputStream in = new FileInputStream(vals);
                try {
                    values.load(in);
                } finally {
                    in.close();
                }
            }
            File[] files = dir.listFiles();
            for (int i = 0; i < files.length; i++) {
                String name = files[i].getName();
                if (name.endsWith(LIST_SUFFIX)) {
                    lists.put(name.substring(0, name.length() - LIST_SUFFIX.length()),
                              new ArrayList(Files.readAllLines(files[i].toPath(),
                                                               StandardCharsets.UTF_8)));
                }
            }
        } catch (IOException e) {
            throw new AgentStorageException("Unable to read storage in " + dir + ": " + e);
        }
    }

    public synchronized String getValue(String key) {
        return values.getProperty(key);
    }

    public synchronized void setValue(String key, String value) {
        if (value == null) {
            values.remove(key);
        } else {
            values.setProperty(key, value);
        }
        try {
            OutputStream out = new FileOutputStream(new File(dir, VALUES_FILE));
            try {
                values.store(out, null);
            } finally {
                out.close();
            }
        } catch (IOException e) {
            throw new IllegalStateException("Unable to write storage in " + dir, e);
        }
    }

    /**
     * Sizes a list from a boot property; records are not limited in size here.
     */
    public void addOverloadedInfo(String listName, String info) {
    }

    public synchronized void createList(String listName, int recSize)
        throws AgentStorageException {
        if (lists.containsKey(listName)) {
            throw new AgentStorageException("List '" + listName + "' already exists");
        }
        lists.put(listName, new ArrayList());
        saveList(listName);
    }

    public synchronized void addToList(String listName, String value)
        throws AgentStorageException {
        List l = (List)lists.get(listName);
        if (l == null) {
            throw new AgentStorageException("List '" + listName + "' does not exist");
        }
        l.add(value);
        saveList(listName);
    }

    /**
     * Walks a copy of the list; remove() takes the current element out of the stored list.
     * Null when there is no such list.
     */
    public synchronized Iterator getListIterator(final String listName) {
        final List l = (List)lists.get(listName);
        if (l == null) {
            return null;
        }
        final Iterator copy = new ArrayList(l).iterator();
        return new Iterator() {
            private Object current;

            public boolean hasNext() {
                return copy.hasNext();
            }

            public Object next() {
                current = copy.next();
                return current;
            }

            public void remove() {
                synchronized (AgentStorageProvider.this) {
                    l.remove(current);
                    saveList(listName);
                }
            }
        };
    }

    private void saveList(String listName) {
        try {
            Files.write(new File(dir, listName + LIST_SUFFIX).toPath(),
                        (List)lists.get(listName), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new IllegalStateException("Unable to write storage in " + dir, e);
        }
    }
}
