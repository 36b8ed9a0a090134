package com.dalvavex.config;

import java.net.URI;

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
        URI uri = URI.create(address);
        String rest = address.substring(address.indexOf(uri.getRawAuthority()) + uri.getRawAuthority().length());
        return server.endsWith("/") && rest.startsWith("/") ? server + rest.substring(1) : server + rest;
    }
}
