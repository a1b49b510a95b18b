package com.syrirex.service;

import java.net.URI;

import org.glassfish.jersey.jetty.JettyHttpContainerFactory;

public class Main{

    public static void main(String[] args) throws NoSuchFieldException, IllegalAccessException {
        // Bound to loopback only, so only clients on this machine can reach port 8082.
        final URI BASE_URI = URI.create("http://127.0.0.1:8082/");
        JettyHttpContainerFactory.createServer(BASE_URI, new RestApplication());
    }
}
