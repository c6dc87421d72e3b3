package site;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.net.URLStreamHandlerFactory;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the social site, which can't be reached here, for tests and runs. Once serve()
 * is called, https and http addresses are answered from this process: an address that was
 * handed a page gets it as HTML, any other is an unknown host, as with no network.
 * The pages live in the system properties, so that every class loader sees the same ones.
 */
public final class StandInSite {

    private StandInSite() {
    }

    @SuppressWarnings("unchecked")
    private static Map<String, String> pages() {
        return (Map<String, String>) System.getProperties()
                .computeIfAbsent("standin.site.pages", k -> new ConcurrentHashMap<String, String>());
    }

    /** Answers the address with the page from now on; null takes the page away. */
    public static synchronized void serve(String url, String html) {
        if (System.getProperties().putIfAbsent("standin.site.installed", true) == null) {
            URL.setURLStreamHandlerFactory(new URLStreamHandlerFactory() {
                @Override
                public URLStreamHandler createURLStreamHandler(String protocol) {
                    return protocol.startsWith("http") ? new Handler() : null;
                }
            });
        }
        if (html == null) {
            pages().remove(url);
        } else {
            pages().put(url, html);
        }
    }

    private static final class Handler extends URLStreamHandler {
        @Override
        protected URLConnection openConnection(URL url) {
            return new Connection(url);
        }
    }

    private static final class Connection extends HttpURLConnection {
        /**
         * Every served address answers 200 with UTF-8 HTML, whatever the request method.
         */
        private final String[][] headers = {
                {null, "HTTP/1.1 200 OK"}, {"Content-Type", "text/html; charset=UTF-8"}};

        Connection(URL url) {
            super(url);
        }

        private String page() throws IOException {
            String page = pages().get(url.toString());
            // A missing page fails as an unknown host, not with the 404 a reachable site would
            // give.
            if (page == null) {
                throw new UnknownHostException(url.getHost());
            }
            return page;
        }

        @Override
        public void connect() throws IOException {
            page();
            connected = true;
        }

        @Override
        public InputStream getInputStream() throws IOException {
            return new ByteArrayInputStream(page().getBytes(StandardCharsets.UTF_8));
        }

        @Override
        public String getHeaderFieldKey(int n) {
            return n < headers.length ? headers[n][0] : null;
        }

        @Override
        public String getHeaderField(int n) {
            return n < headers.length ? headers[n][1] : null;
        }

        @Override
        public String getHeaderField(String name) {
            return "Content-Type".equalsIgnoreCase(name) ? headers[1][1] : null;
        }

        @Override
        public void disconnect() {
        }

        @Override
        public boolean usingProxy() {
            return false;
        }
    }
}
