// Stand-in for the app's backend server (the real one can't be had): the HTTP server itself.
package com.syvenix.backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.JarURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.jar.JarEntry;

/**
 * A small working replacement of the app's backend (base_url http://localhost:18080/): the JDK's
 * HTTP server, a Store seeded from stubs/data/seed.json, and the endpoint areas (*Area classes of
 * this package, found when it starts). Requests are served one at a time.
 */
public class BackendServer {
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static HttpServer server;
    private static ExecutorService executor;
    private static Store store;

    /**
     * Starts the server on the port unless this JVM (class loader) already runs it. If the port is
     * held by a running instance (another process or class loader), that one is left to serve and
     * false is returned; store() is then null here. True when this class loader runs it.
     */
    public static synchronized boolean start(int port) {
        if (server != null) return true;
        HttpServer s;
        try {
            s = HttpServer.create(new InetSocketAddress(port), 0);
        } catch (BindException e) {
            if (answers(port)) return false;
            throw new IllegalStateException("port " + port + " is taken by something else", e);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        Store st = new Store("http://localhost:" + port);
        Router router = new Router();
        for (Area a : areas()) a.routes(router, st);
        s.createContext("/", ex -> serve(ex, router, st));
        executor = Executors.newSingleThreadExecutor(r -> {
            Thread t = new Thread(r, "backend-" + port);
            t.setDaemon(true);
            return t;
        });
        s.setExecutor(executor);
        s.start();
        server = s;
        store = st;
        System.out.println("[backend] serving " + st.base + "/");
        return true;
    }

    public static synchronized void stop() {
        if (server == null) return;
        server.stop(0);
        executor.shutdownNow();
        server = null;
        store = null;
    }

    /** The running server's data (reset(), lastSms(…)), or null when this class loader does not run it. */
    public static synchronized Store store() {
        return store;
    }

    /** Starts on port 18080 (or args[0]) and serves until killed. */
    public static void main(String[] args) throws InterruptedException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18080;
        if (!start(port)) {
            System.out.println("[backend] a running instance already serves port " + port);
            return;
        }
        Thread.currentThread().join();
    }

    private static boolean answers(int port) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL("http://localhost:" + port + "/version").openConnection();
            c.setConnectTimeout(1500);
            c.setReadTimeout(1500);
            return c.getResponseCode() == 200;
        } catch (IOException e) {
            return false;
        }
    }

    private static void serve(HttpExchange ex, Router router, Store st) throws IOException {
        int status = 200;
        Object out;
        String type = "application/json; charset=utf-8";
        byte[] bytes;
        synchronized (st) {
            try {
                Req r = new Req(ex, st);
                Router.Handler h = router.match(r.method, r.segs, r.params);
                if (h == null) throw Reply.notFound();
                out = h.handle(r);
            } catch (Reply.Err e) {
                status = e.status;
                out = e.json();
            } catch (Exception e) {
                e.printStackTrace();
                status = 500;
                out = Reply.err(500, 0, "服务器错误：" + e).json();
            }
            if (out instanceof Reply.Raw) {
                type = ((Reply.Raw) out).type;
                bytes = ((Reply.Raw) out).bytes;
            } else {
                bytes = GSON.toJson(out).getBytes(StandardCharsets.UTF_8);
            }
        }
        ex.getResponseHeaders().set("Content-Type", type);
        if (status == 401) ex.getResponseHeaders().set("WWW-Authenticate", "Token");
        System.out.println("[backend] " + ex.getRequestMethod() + " " + ex.getRequestURI() + " -> " + status);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    /** One instance of every class named *Area in this package that implements Area. */
    private static List<Area> areas() {
        List<Area> out = new ArrayList<>();
        try {
            URL self = BackendServer.class.getResource("BackendServer.class");
            List<String> names = new ArrayList<>();
            if (self.getProtocol().equals("jar")) {
                for (JarEntry e : Collections.list(((JarURLConnection) self.openConnection()).getJarFile().entries())) {
                    names.add(e.getName().replace('/', '.'));
                }
            } else {
                for (String n : new File(self.toURI()).getParentFile().list()) names.add("com.syvenix.backend." + n);
            }
            Collections.sort(names);
            for (String n : names) {
                if (n.startsWith("com.syvenix.backend.") && n.endsWith("Area.class") && !n.contains("$")) {
                    Class<?> c = Class.forName(n.substring(0, n.length() - 6), true, BackendServer.class.getClassLoader());
                    if (Area.class.isAssignableFrom(c) && !c.isInterface()) out.add((Area) c.newInstance());
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("cannot load the backend areas", e);
        }
        return out;
    }
}
