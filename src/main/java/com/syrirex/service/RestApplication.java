/*
 * Scans this package for resources and registers CorsFilter with Jersey.
 */
package com.syrirex.service;

import org.glassfish.jersey.server.ResourceConfig;

public class RestApplication extends ResourceConfig {

    public RestApplication() {
        packages("com.syrirex.service");
        register(CorsFilter.class);
    }
}
