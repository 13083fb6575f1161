/*
 * Stand-in for the catalog API that the app reads (DataLoader.APIURL), which can't be had here.
 * It serves b/listCategories, b/searchItems, b/itemImage and b/listNews on 127.0.0.1, computing
 * each answer from the request and the catalog in catalog.txt beside it.
 * Start: java stubs/CatalogServer.java [port] [catalog file], then run the app with
 * -Dcz.obvelin.api=http://127.0.0.1:PORT/ (JDK only, no build needed).
 */
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.imageio.ImageIO;

public class CatalogServer {

    private final List<String[]> categories = new ArrayList<>();
    private final List<String[]> items = new ArrayList<>();
    private final List<String[]> news = new ArrayList<>();

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        String file = args.length > 1 ? args[1] : "stubs/catalog.txt";
        CatalogServer catalog = new CatalogServer();
        for (String line : Files.readAllLines(Paths.get(file), StandardCharsets.UTF_8)) {
            if (line.isBlank() || line.startsWith("#"))
                continue;
            String[] f = line.split("\\|");
            String[] rest = java.util.Arrays.copyOfRange(f, 1, f.length);
            switch (f[0]) {
                case "category": catalog.categories.add(rest); break;
                case "item": catalog.items.add(rest); break;
                case "news": catalog.news.add(rest); break;
                default: throw new IOException("unknown record: " + line);
            }
        }
        // A plain socket server: the app's paths start with a doubled slash, which the JDK's
        // HttpServer refuses.
        ServerSocket server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        System.out.println("CatalogServer on http://127.0.0.1:" + port + "/");
        while (true) {
            Socket socket = server.accept();
            new Thread(() -> catalog.serve(socket)).start();
        }
    }

    private void serve(Socket socket) {
        try (socket) {
            BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.ISO_8859_1));
            String target = in.readLine().split(" ")[1];
            for (String header = in.readLine(); header != null && !header.isEmpty(); header = in.readLine())
                ;
            int question = target.indexOf('?');
            String path = (question < 0 ? target : target.substring(0, question)).replaceAll("/+$", "");
            Map<String, String> q = query(question < 0 ? null : target.substring(question + 1));
            byte[] body = null;
            String type = "text/xml; charset=utf-8";
            if (path.endsWith("/b/listCategories")) {
                body = plist(listCategories());
            } else if (path.endsWith("/b/searchItems")) {
                body = plist(searchItems(q));
            } else if (path.endsWith("/b/listNews")) {
                body = plist(listNews(q));
            } else if (path.endsWith("/b/itemImage")) {
                body = itemImage(q);
                type = "image/png";
            }
            String head = body == null ? "HTTP/1.1 404 Not Found\r\nContent-Length: 0\r\n"
                : "HTTP/1.1 200 OK\r\nContent-Type: " + type + "\r\nContent-Length: " + body.length + "\r\n";
            OutputStream out = socket.getOutputStream();
            out.write((head + "Connection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
            if (body != null)
                out.write(body);
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
        }
    }

    private List<String> listCategories() {
        List<String> dicts = new ArrayList<>();
        for (String[] c : categories)
            dicts.add(category(c[0], c[1], "    "));
        return dicts;
    }

    /** The items whose name or description holds sp, of catID when given, the page of 10 from offset. */
    private List<String> searchItems(Map<String, String> q) {
        String sp = q.getOrDefault("sp", "").toLowerCase(Locale.ROOT);
        String catId = q.getOrDefault("catID", "");
        int offset = Integer.parseInt(q.getOrDefault("offset", "0"));
        List<String[]> found = new ArrayList<>();
        for (String[] it : items) {
            boolean text = it[1].toLowerCase(Locale.ROOT).contains(sp) || it[2].toLowerCase(Locale.ROOT).contains(sp);
            boolean cat = catId.isEmpty() || List.of(it[9].split(",")).contains(catId);
            if (text && cat)
                found.add(it);
        }
        List<String> dicts = new ArrayList<>();
        for (String[] it : found.subList(Math.min(offset, found.size()), Math.min(offset + 10, found.size()))) {
            StringBuilder d = new StringBuilder("    <dict>\n");
            String[] keys = {"id", "name", "description", "author", "origin", "originDate", "signature", "artworkType"};
            for (int i = 0; i < keys.length; i++)
                d.append(entry(keys[i], "string", it[i], "        "));
            d.append(entry("filesCount", "integer", it[8], "        "));
            d.append("        <key>categories</key>\n        <array>\n");
            for (String id : it[9].split(","))
                for (String[] c : categories)
                    if (c[0].equals(id))
                        d.append(category(c[0], c[1], "            "));
            d.append("        </array>\n    </dict>\n");
            dicts.add(d.toString());
        }
        return dicts;
    }

    /** The news newer than lastNewsItem (seconds), newest first. */
    private List<String> listNews(Map<String, String> q) {
        long last = Long.parseLong(q.getOrDefault("lastNewsItem", "0"));
        List<String[]> newer = new ArrayList<>();
        for (String[] n : news)
            if (Long.parseLong(n[1]) > last)
                newer.add(n);
        newer.sort((a, b) -> Long.compare(Long.parseLong(b[1]), Long.parseLong(a[1])));
        List<String> dicts = new ArrayList<>();
        for (String[] n : newer)
            dicts.add("    <dict>\n" + entry("id", "string", n[0], "        ")
                + entry("title", "string", n[2], "        ") + entry("perex", "string", n[3], "        ")
                + entry("text", "string", n[4], "        ") + entry("insertTime", "integer", n[1], "        ")
                + "    </dict>\n");
        return dicts;
    }

    /** A PNG for the item's file at index: a small one for type=icon, a large one for type=image. */
    private byte[] itemImage(Map<String, String> q) throws IOException {
        String id = q.getOrDefault("itemID", "");
        int index = Integer.parseInt(q.getOrDefault("index", "0"));
        String[] item = null;
        for (String[] it : items)
            if (it[0].equals(id))
                item = it;
        if (item == null || index < 0 || index >= Integer.parseInt(item[8]))
            return null;
        boolean icon = "icon".equals(q.get("type"));
        BufferedImage img = new BufferedImage(icon ? 64 : 320, icon ? 64 : 240, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(Color.HSBtoRGB((Integer.parseInt(id) * 7 + index * 3) % 36 / 36f, 0.6f, 0.8f)));
        g.fillRect(0, 0, img.getWidth(), img.getHeight());
        g.setColor(Color.WHITE);
        g.fillRect(4, 4, 4 + index * 8, 4);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    private static String category(String id, String name, String indent) {
        return indent + "<dict>\n" + entry("catID", "string", id, indent + "    ")
            + entry("name", "string", name, indent + "    ") + indent + "</dict>\n";
    }

    private static String entry(String key, String tag, String value, String indent) {
        return indent + "<key>" + key + "</key>\n" + indent + "<" + tag + ">" + escape(value) + "</" + tag + ">\n";
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static byte[] plist(List<String> dicts) {
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<plist version=\"1.0\">\n<array>\n");
        dicts.forEach(sb::append);
        sb.append("</array>\n</plist>\n");
        return sb.toString().getBytes(StandardCharsets.UTF_8);
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw == null)
            return q;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0)
                q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return q;
    }
}
