// Stand-in for the OpenVPN core library's config parser, which no registry serves here: it reads
// an OpenVPN config (a directive and its arguments a line, # and ; comments, inline <tag> blocks)
// and makes a profile of its remote servers.
package de.blinkt.openvpn.core;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import de.blinkt.openvpn.VpnProfile;

public class ConfigParser {
    /** Directives that are of no use without an argument. */
    private static final List<String> NEED_ARGUMENTS = Arrays.asList("remote", "proto", "port", "dev");
    private final Map<String, List<List<String>>> options = new HashMap<>();

    public void parseConfig(Reader reader) throws IOException, ConfigParseException {
        BufferedReader in = new BufferedReader(reader);
        for (String line; (line = in.readLine()) != null; ) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#") || line.startsWith(";")) {
                continue;
            }
            if (line.startsWith("<") && line.endsWith(">")) {
                String tag = line.substring(1, line.length() - 1);
                StringBuilder block = new StringBuilder();
                String blockLine;
                while ((blockLine = in.readLine()) != null && !blockLine.trim().equals("</" + tag + ">")) {
                    block.append(blockLine).append('\n');
                }
                if (blockLine == null) {
                    throw new ConfigParseException("<" + tag + "> is not closed");
                }
                add(Arrays.asList(tag, block.toString()));
            } else {
                // This splits on whitespace only, while the library also honours quotes and
                // backslash escapes, so a quoted argument with spaces stays whole there but is cut
                // apart here.
                List<String> arguments = Arrays.asList(line.split("\\s+"));
                if (arguments.size() < 2 && NEED_ARGUMENTS.contains(arguments.get(0))) {
                    throw new ConfigParseException(arguments.get(0) + " needs an argument");
                }
                add(arguments);
            }
        }
    }

    private void add(List<String> arguments) {
        options.computeIfAbsent(arguments.get(0), k -> new ArrayList<>()).add(arguments);
    }

    private String last(String option, String defaultValue) {
        List<List<String>> all = options.get(option);
        return all == null ? defaultValue : all.get(all.size() - 1).get(1);
    }

    /** A profile with each remote's host, port (else the port option, else 1194) and protocol. */
    public VpnProfile convertProfile() throws ConfigParseException {
        VpnProfile profile = new VpnProfile();
        String port = last("port", "1194");
        String proto = last("proto", "udp");
        for (List<String> remote : options.getOrDefault("remote", new ArrayList<>())) {
            String remotePort = remote.size() > 2 ? remote.get(2) : port;
            if (!remotePort.matches("\\d{1,5}")) {
                throw new ConfigParseException("Bad port " + remotePort);
            }
            // Only remote, port and proto reach the profile here, while the library also converts
            // ca, cert, key, auth-user-pass and many other directives.
            profile.remotes.add(remote.get(1) + " " + remotePort + " " + (remote.size() > 3 ? remote.get(3) : proto));
        }
        return profile;
    }

    public static class ConfigParseException extends Exception {
        public ConfigParseException(String message) {
            super(message);
        }
    }
}
