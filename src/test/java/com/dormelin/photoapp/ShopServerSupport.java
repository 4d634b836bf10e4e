package com.dormelin.photoapp;

import com.dormelin.photoapp.shopserver.ShopServer;

/**
 * Starts the shop server stand-in (stubs/shop-server) once, on a free loopback port, and points the
 * app at it (system property {@link Config#SERVER_URL_PROPERTY}). Tests reach its state, or make
 * it refuse an operation once, through {@link #server()}.
 */
public class ShopServerSupport {

    private static ShopServer sServer;

    /** @return the stand-in's base URL */
    public static synchronized String start() {
        if (sServer == null) {
            try {
                sServer = new ShopServer(0);
            } catch (Exception e) {
                throw new IllegalStateException("Shop server stand-in did not start", e);
            }
        }
        System.setProperty(Config.SERVER_URL_PROPERTY, sServer.getBaseUrl());
        return sServer.getBaseUrl();
    }

    public static synchronized ShopServer server() {
        start();
        return sServer;
    }
}
