// Stand-in for the game's forum server, which can't be had here; it is not the real server.
// A small HTTP server on 127.0.0.1 answering the game's GET /jhxq/RC?c=... requests:
//   c=getNotify                     the notice, read at start from notice.txt
//   c=sendMSG&uname=NAME&msg=TEXT   keeps the post in memory
//   c=getMSG&type=T&rc=N&page=P     page P (from 1, N posts a page), newest first, as
//                                   name|message|name|message...; type 0 the posts sent, type 1
//                                   the featured posts read at start from featured.txt
// Run: java stubs/ForumServer.java PORT [DIR]  (DIR holds the two text files; default stubs)
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ForumServer {
    static String notice;
    static List<String> featured;
    static final List<String> posts = new ArrayList<>();

    public static void main(String[] args) throws Exception {
        String dir = args.length > 1 ? args[1] : "stubs";
        notice = new String(Files.readAllBytes(Paths.get(dir, "notice.txt")), StandardCharsets.UTF_8).trim();
        featured = Files.readAllLines(Paths.get(dir, "featured.txt"), StandardCharsets.UTF_8);
        ServerSocket server = new ServerSocket(Integer.parseInt(args[0]), 50, InetAddress.getLoopbackAddress());
        System.out.println("forum stand-in at http://127.0.0.1:" + server.getLocalPort() + "/jhxq/RC?");
        while (true) {
            try (Socket socket = server.accept()) {
                answer(socket);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    static void answer(Socket socket) throws Exception {
        InputStream in = socket.getInputStream();
        String line = readLine(in);
        while (readLine(in).length() > 0) {
            // headers, X-Online-Host among them, are not used
        }
        // The game's text may hold spaces: the target runs from the first space to the last.
        String target = line.substring(line.indexOf(' ') + 1, Math.max(line.indexOf(' ') + 1, line.lastIndexOf(' ')));
        int mark = target.indexOf('?');
        int status = 200;
        String body = "";
        if (!target.startsWith("/jhxq/RC") || mark < 0) {
            status = 404;
        } else {
            Map<String, String> query = new HashMap<>();
            for (String pair : target.substring(mark + 1).split("&")) {
                int eq = pair.indexOf('=');
                query.put(eq < 0 ? pair : pair.substring(0, eq), eq < 0 ? "" : unescape(pair.substring(eq + 1)));
            }
            String command = query.getOrDefault("c", "");
            if (command.equals("getNotify")) {
                body = notice;
            } else if (command.equals("sendMSG")) {
                synchronized (posts) {
                    posts.add(0, query.get("uname") + "|" + query.get("msg"));
                }
                body = "ok";
            } else if (command.equals("getMSG")) {
                List<String> list;
                synchronized (posts) {
                    list = new ArrayList<>("1".equals(query.get("type")) ? featured : posts);
                }
                int count = Integer.parseInt(query.getOrDefault("rc", "5"));
                int first = (Integer.parseInt(query.getOrDefault("page", "1")) - 1) * count;
                body = String.join("|", list.subList(Math.min(Math.max(first, 0), list.size()), Math.min(Math.max(first + count, 0), list.size())));
            } else {
                status = 404;
            }
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        OutputStream out = socket.getOutputStream();
        out.write(("HTTP/1.1 " + status + (status == 200 ? " OK" : " Not Found") + "\r\nContent-Type: text/plain; charset=utf-8\r\nContent-Length: "
                + bytes.length + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
        out.write(bytes);
        out.flush();
        System.out.println(status + " " + new String(line.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
    }

    // The request line is read as bytes: the game sends its text unescaped, as raw UTF-8. Each
    // byte is kept as one char (ISO-8859-1) until unescape turns the bytes back into UTF-8 text.
    static String readLine(InputStream in) throws Exception {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int b;
        while ((b = in.read()) != -1 && b != '\n') {
            if (b != '\r') {
                line.write(b);
            }
        }
        return new String(line.toByteArray(), StandardCharsets.ISO_8859_1);
    }

    // Decodes %-escapes and raw bytes alike as UTF-8.
    static String unescape(String value) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (c == '%' && i + 2 < value.length() && isHex(value, i + 1)) {
                bytes.write(Integer.parseInt(value.substring(i + 1, i + 3), 16));
                i += 2;
            } else {
                bytes.write(c);
            }
        }
        return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
    }

    static boolean isHex(String value, int at) {
        return Character.digit(value.charAt(at), 16) >= 0 && Character.digit(value.charAt(at + 1), 16) >= 0;
    }
}
