package com.dalvavex.config;

/**
 * The one setting that points every server address of the app (rubik API, video API, stats, cloud control,
 * plugin downloads) at another server: the system property {@code rubik.server}, e.g. "http://127.0.0.1:18080".
 * When it is set, {@link #url(String)} keeps an address's path and query and puts the setting's scheme, host and
 * port in front; when it is not, addresses stay as the code gives them.
 */
public final class ServerSettings {

    public static final String PROPERTY = "rubik.server";

    private ServerSettings() {
    }

    public static String url(String address) {
        String server = System.getProperty(PROPERTY);
        if (server == null || server.isEmpty() || address == null) {
            return address;
        }
        // The authority ends at the first "/", "?" or "#" after "://". The address is not parsed as a URI: the
        // code hands raw query values to the HTTP client (a date with a space), which encodes them itself.
        int end = address.indexOf("://") + 3;
        while (end < address.length() && "/?#".indexOf(address.charAt(end)) < 0) {
            end++;
        }
        String rest = address.substring(end);
        return server.endsWith("/") && rest.startsWith("/") ? server + rest.substring(1) : server + rest;
    }
}
