/*
 * Stand-in for the app's server: a small working HTTP server of this project on a loopback port,
 * serving the web services the app calls, the upload URL it hands out and the stored files on
 * the image/video paths the app builds. Not part of the app; the tests
 * and the start command point the app at it with the system property app.server.
 */
package com.prinenor.indeemo.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * In-memory server: {@link #start()} binds 127.0.0.1 on a free port, {@link #url()} is what the
 * app's app.server property takes, {@link #state()} is what it holds (tests read and change it),
 * {@link #failNext(String)} makes the next call of a path answer HTTP 500. Every response carries
 * Cache-Control: no-store.
 */
public class StandInServer {

    private final ServerState state;
    private final Endpoints endpoints;
    private final List<String> failNext = new ArrayList<>();
    private final List<String> requests = new ArrayList<>();
    private final java.util.concurrent.atomic.AtomicInteger inFlight = new java.util.concurrent.atomic.AtomicInteger();
    private HttpServer http;
    private ExecutorService pool;

    /** A server holding the seed data (see {@link Seed}). */
    public StandInServer() {
        this(Seed.load());
    }

    public StandInServer(ServerState state) {
        this.state = state;
        this.endpoints = new Endpoints(state, this::url);
    }

    /** Starts on a free loopback port and returns it. */
    public int start() {
        return start(0);
    }

    /** Starts on the given loopback port (0: a free one) and returns the port. */
    public synchronized int start(int port) {
        try {
            http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stand-in-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::handle);
        http.start();
        return port();
    }

    public synchronized int port() {
        return http.getAddress().getPort();
    }

    /** http://127.0.0.1:port */
    public String url() {
        return "http://127.0.0.1:" + port();
    }

    public synchronized void stop() {
        if (http == null) return;
        http.stop(0);
        pool.shutdownNow();
        http = null;
    }

    public ServerState state() {
        return state;
    }

    /** The next request on this path (e.g. "/webservices/1.8.0/syncallnew", "/tasklist"), any method, gets HTTP 500. */
    public void failNext(String path) {
        synchronized (failNext) {
            failNext.add(path);
        }
    }

    /** Every request received so far, as "METHOD /path", in order. */
    public List<String> requests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    /** True while a request is being answered. */
    public boolean busy() {
        return inFlight.get() > 0;
    }

    private void handle(HttpExchange ex) throws IOException {
        inFlight.incrementAndGet();
        try (ex) {
            Request r = new Request(ex);
            synchronized (requests) {
                requests.add(r.method + " " + r.path);
            }
            boolean fail;
            synchronized (failNext) {
                fail = failNext.remove(r.path);
            }
            Endpoints.Reply reply;
            try {
                reply = fail ? null : endpoints.handle(r);
            } catch (RuntimeException e) {
                e.printStackTrace();
                reply = null;
            }
            if (reply == null) {
                reply = new Endpoints.Reply(500, "text/plain; charset=utf-8", "Server error".getBytes());
            }
            ex.getResponseHeaders().set("Cache-Control", "no-store");
            if (reply.contentType != null) ex.getResponseHeaders().set("Content-Type", reply.contentType);
            if (reply.body == null || r.method.equals("HEAD")) {
                ex.sendResponseHeaders(reply.status, -1);
            } else {
                ex.sendResponseHeaders(reply.status, reply.body.length);
                try (OutputStream out = ex.getResponseBody()) {
                    out.write(reply.body);
                }
            }
        } finally {
            inFlight.decrementAndGet();
        }
    }

    /** Starts the server on the port given as the first argument (default: a free one) and prints its URL. */
    public static void main(String[] args) throws InterruptedException {
        StandInServer server = new StandInServer();
        server.start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println(server.url());
        Thread.currentThread().join();
    }
}
