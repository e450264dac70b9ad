/*
 * Stand-in for the plug-in framework's response-time plug-in manager. Which resource types have
 * response time, and end-user response time, comes from rt-plugins.properties. On the agent it
 * collects a schedule's figures from the service's request log: the files matching
 * responsetime.logMask (default *.log) in the folder responsetime.logDir of the schedule's
 * configuration, one request a line, "time clientIP URL responseTime status" (time in ms since
 * the epoch, response time in ms). Each call reads only the lines it has not read before.
 */
package org.hyperic.hq.product;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hyperic.util.config.ConfigResponse;

public class RtPluginManager {

    public static final String PROP_LOG_DIR  = "responsetime.logDir";
    public static final String PROP_LOG_MASK = "responsetime.logMask";

    private static final String DESCRIPTION = "rt-plugins.properties";

    private Log log = LogFactory.getLog(RtPluginManager.class);
    private Properties types = new Properties();
    // file and schedule -> number of bytes already read
    private Map offsets = new HashMap();

    public RtPluginManager() {
        try {
            InputStream in = RtPluginManager.class.getClassLoader()
                .getResourceAsStream(DESCRIPTION);
            try {
                types.load(in);
            } finally {
                in.close();
            }
        } catch (Exception e) {
            throw new IllegalStateException("Unable to read " + DESCRIPTION, e);
        }
    }

    public boolean supportsAny(String type) {
        return types.getProperty(type) != null;
    }

    public boolean supportsEndUser(String type) throws PluginException {
        String desc = types.getProperty(type);
        return desc != null && desc.endsWith(",enduser");
    }

    /**
     * The figures of the requests logged since the last call for this schedule, one RtStat
     * per URL.
     */
    public synchronized Collection getTimes(String type, ConfigResponse config, Integer svcID,
                                            boolean enduser, boolean collectIPs)
        throws PluginException {
        String desc = types.getProperty(type);
        if (desc == null) {
            throw new PluginException("No response time plugin for type " + type);
        }
        if (enduser && !supportsEndUser(type)) {
            throw new PluginException("No end-user response time for type " + type);
        }
        int svcType = enduser ? 1 : Integer.parseInt(desc.split(",")[0]);

        String dir = config.getValue(PROP_LOG_DIR);
        String mask = config.getValue(PROP_LOG_MASK);
        if (dir == null || !new File(dir).isDirectory()) {
            throw new PluginException("Log folder " + dir + " does not exist");
        }

        Map stats = new LinkedHashMap();
        List files = new ArrayList();
        try {
            DirectoryStream ds = Files.newDirectoryStream(new File(dir).toPath(),
                                                          mask == null ? "*.log" : mask);
            try {
                for (Iterator i = ds.iterator(); i.hasNext();) {
                    files.add(i.next());
                }
            } finally {
                ds.close();
            }
            Collections.sort(files);
            for (Iterator i = files.iterator(); i.hasNext();) {
                readNewLines((Path)i.next(), svcID, enduser, svcType, collectIPs, stats);
            }
        } catch (IOException e) {
            throw new PluginException("Unable to read logs in " + dir + ": " + e, e);
        }
        return stats.values();
    }

    private void readNewLines(Path file, Integer svcID, boolean enduser, int svcType,
                              boolean collectIPs, Map stats)
        throws IOException {
        String key = svcID + "/" + enduser + ":" + file.toAbsolutePath();
        Long done = (Long)offsets.get(key);
        long start = (done == null) ? 0 : done.longValue();

        RandomAccessFile raf = new RandomAccessFile(file.toFile(), "r");
        byte[] data;
        try {
            if (raf.length() < start) {
                // the log was started over
                start = 0;
            }
            data = new byte[(int)(raf.length() - start)];
            raf.seek(start);
            raf.readFully(data);
        } finally {
            raf.close();
        }

        String text = new String(data, StandardCharsets.UTF_8);
        int complete = text.lastIndexOf('\n') + 1;
        // a last line without its newline is read on a later call
        offsets.put(key, new Long(start + text.substring(0, complete)
                                  .getBytes(StandardCharsets.UTF_8).length));

        String[] lines = text.substring(0, complete).split("\n");
        for (int i = 0; i < lines.length; i++) {
            String line = lines[i].trim();
            if (line.length() == 0) {
                continue;
            }
            String[] f = line.split("\\s+");
            RtStat one = new RtStat(svcID);
            try {
                long time = Long.parseLong(f[0]);
                double ms = Double.parseDouble(f[3]);
                one.setUrl(f[2]);
                if (collectIPs) {
                    one.setIp(f[1]);
                }
                one.setMin(ms);
                one.setMax(ms);
                one.setTotal(ms);
                one.setCount(1);
                one.setBegin(time);
                one.setEnd(time);
                one.getStatus().put(Integer.valueOf(f[4]), new Integer(1));
            } catch (RuntimeException e) {
                log.warn("Skipping bad line in " + file + ": " + line);
                continue;
            }
            one.setSvcType(svcType);
            RtStat stat = (RtStat)stats.get(one.getUrl());
            if (stat == null) {
                stat = new RtStat(svcID);
                stats.put(one.getUrl(), stat);
            }
            stat.recompute(one);
        }
    }
}
