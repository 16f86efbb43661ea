/*
 * Runs the forum screens against a separate HTTP server process started from
 * stubs/ForumServer.java, whose address reaches the game through a temporary JAD passed to
 * Host.boot. Each test opens a forum item from play with forum(), then polls the current
 * Displayable or the notice lines until the expected screen or text appears. Tests that need
 * particular replies point the static MainGameCanvas.intranetBaseUrl at a one-shot socket of their
 * own, and put the old URL back in a finally block for the later tests.
 */
package Zallatro;

import static org.junit.Assert.*;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Collections;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

// The forum screens against the stand-in in stubs/, which the game finds through the JAD's
// Forum-URL attribute.
public class ForumTest {
    static Process server;
    static MainGameCanvas canvas;

    @BeforeClass
    public static void start() throws Exception {
        // Port argument 0 lets the server take any free port; the server prints its base URL as
        // its first output line, which is read next.
        server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/ForumServer.java", "0").start();
        BufferedReader out = new BufferedReader(new InputStreamReader(server.getInputStream()));
        String line = out.readLine();
        // All later output, one line per request, keeps being drained to this JVM's console so the
        // child process never blocks on a full pipe.
        new Thread(() -> out.lines().forEach(System.out::println)).start();
        File jad = File.createTempFile("forum", ".jad");
        jad.deleteOnExit();
        // The JAD holds only a Forum-URL attribute, whose value is the first output line from its
        // first "http" on.
        Files.write(jad.toPath(), ("Forum-URL: " + line.substring(line.indexOf("http")) + "\n").getBytes());
        // These extra arguments take effect only if this is the JVM's first boot, since Host.boot
        // returns early after that.
        Host.boot("--propertiesjad", jad.getPath());
        canvas = Host.canvas;
    }

    @AfterClass
    public static void stop() {
        server.destroy();
    }

    // Opens forum item 0 notice, 1 list, 2 post or 3 featured from play through the in-game menu.
    static void forum(int item) throws Exception {
        // A notice that ends sends the game back to the in-game menu: let that pass first.
        for (int i = 0; i < 250 && canvas.messageVisible; i++) {
            Thread.sleep(20);
        }
        // After up to 250 × 20 ms = 5 s of waiting for the notice to close, 300 ms more pass
        // before play() forces its own state.
        Thread.sleep(300);
        Host.play();
        // menuIndex is static and kept from earlier tests, so it is set to 0 before the keys count
        // from it.
        MainGameCanvas.menuIndex = 0;
        Host.key(-6, -2, -2, -2, -5);
        // These keys reach state 887, and one more -5 reaches 888. There, three -1 presses and
        // then one -2 per item pick the entry.
        Host.await(887);
        Host.key(-5);
        Host.await(888);
        Host.key(-1, -1, -1);
        for (int i = 0; i < item; i++) {
            Host.key(-2);
        }
        Host.key(-5);
    }

    // Waits for a screen of the type other than the one given.
    static Displayable screen(Class<?> type, Displayable old) throws Exception {
        // Polls up to 150 × 20 ms = 3 s for a current screen that is of the type and is not old;
        // with old null, any screen of the type will do.
        for (int i = 0; i < 150 && (!type.isInstance(MyMidlet.disp.getCurrent()) || MyMidlet.disp.getCurrent() == old); i++) {
            Thread.sleep(20);
        }
        assertTrue(type.isInstance(MyMidlet.disp.getCurrent()));
        return MyMidlet.disp.getCurrent();
    }

    // Opens the notice from a server that answers once with the given reply (ISO-8859-1 bytes).
    static void noticeFrom(String reply) throws Exception {
        // Listens on the loopback address with a backlog of 1; the thread below accepts one
        // connection and then closes both sockets.
        ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        new Thread(() -> {
            try (ServerSocket once = socket; Socket client = once.accept()) {
                BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream()));
                // Reads the request line and headers up to the blank line before writing, so the
                // game's whole request has been received first.
                while (!in.readLine().isEmpty()) {
                }
                // The reply is written byte for byte with nothing added, so each test sets the
                // status line, headers and framing itself.
                client.getOutputStream().write(reply.getBytes("ISO-8859-1"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }).start();
        // The game's requests now go to this socket's port, keeping the path the forum server
        // uses.
        MainGameCanvas.intranetBaseUrl = "http://127.0.0.1:" + socket.getLocalPort() + "/jhxq/RC?";
        forum(0);
    }

    static void notice(String text) throws Exception {
        // Polls for up to 3 s. The lines are joined with no separator, so the check ignores where
        // the notice was wrapped.
        for (int i = 0; i < 150 && !text.equals(String.join("", MainGameCanvas.messageLines)); i++) {
            Thread.sleep(20);
        }
        assertEquals(text, String.join("", MainGameCanvas.messageLines));
    }

    @Test
    public void noticeTextComesBackIntoTheNoticeLines() throws Exception {
        forum(0);
        // Read as UTF-8 and trimmed, the same way the server process loads notice.txt.
        notice(new String(Files.readAllBytes(Paths.get("stubs/notice.txt")), "UTF-8").trim());
    }

    @Test
    public void noticeWithNoLengthOrACutLastCharacterShowsItsText() throws Exception {
        String url = MainGameCanvas.intranetBaseUrl;
        try {
            // 150 copies of ten digits make a 1500-character body sent with no Content-Length, so
            // the game must read to the end of the stream to show it all.
            String text = String.join("", Collections.nCopies(150, "0123456789"));
            noticeFrom("HTTP/1.0 200 OK\r\n\r\n" + text);
            notice(text);
            // Content-Length 4 covers a, b and the bytes E4 B8, which begin a three-byte UTF-8
            // character and stop short; only "ab" may appear.
            noticeFrom("HTTP/1.0 200 OK\r\nContent-Length: 4\r\n\r\nab\u00e4\u00b8");
            notice("ab");
        } finally {
            MainGameCanvas.intranetBaseUrl = url;
        }
    }

    @Test
    public void postedChineseMessageIsListedAndNextAsksForPageTwo() throws Exception {
        forum(2);
        Form form = (Form) screen(Form.class, null);
        canvas.nameField.setString("玩家");
        // The message holds & and =, which the server splits its query on before unescaping, so
        // reading it back whole shows that the request escaped them.
        canvas.messageField.setString("第一次发言 a&b=c，你好！");
        canvas.commandAction(canvas.commandSend, form);
        // The success notice has to appear first; await(200) then waits for the state it leads
        // back to.
        notice("消息发送成功！");
        Host.await(200);
        forum(1);
        Form list = (Form) screen(Form.class, form);
        // Each post is listed as a name item and then a message item, each ending in a newline.
        assertEquals("玩家\n", ((StringItem) list.get(0)).getText());
        assertEquals("第一次发言 a&b=c，你好！\n", ((StringItem) list.get(1)).getText());
        canvas.commandAction(canvas.commandNext, list);
        // The next-page URL is checked as soon as commandAction returns, before waiting for the
        // new Form.
        assertTrue(MainGameCanvas.downloader.url.endsWith("page=2"));
        list = (Form) screen(Form.class, list);
        canvas.commandAction(canvas.commandReturn, list);
        // commandReturn shows the canvas again and leaves the game in state 200.
        assertSame(canvas, screen(MainGameCanvas.class, list));
        assertEquals(200, MyMidlet.screenState);
        forum(3);
        list = (Form) screen(Form.class, list);
        canvas.commandAction(canvas.commandNext, list);
        // Item 3 asks for type 1 with five posts a page, and Next moves it to page 2 in the same
        // way.
        assertTrue(MainGameCanvas.downloader.url.endsWith("type=1&rc=5&page=2"));
        canvas.commandAction(canvas.commandReturn, screen(Form.class, list));
    }

    @Test
    public void sendWithAnEmptyFieldShowsAnAlertAndSendsNothing() throws Exception {
        forum(2);
        Form form = (Form) screen(Form.class, null);
        canvas.nameField.setString("玩家");
        // A message of one space is treated as empty here.
        canvas.messageField.setString(" ");
        String url = MainGameCanvas.downloader.url;
        canvas.commandAction(canvas.commandSend, form);
        screen(Alert.class, null);
        // assertSame on the URL string shows that no new request was set on the downloader.
        assertSame(url, MainGameCanvas.downloader.url);
        // The alert is dismissed by hand so that later tests find the canvas current.
        MyMidlet.disp.setCurrent(canvas);
    }

    @Test
    public void failedConnectionShowsTheFailureNoticeThenTheInGameMenu() throws Exception {
        String url = MainGameCanvas.intranetBaseUrl;
        // Binding port 0 and closing it at once gives a port that nothing listens on, so the
        // connection is refused.
        ServerSocket closed = new ServerSocket(0);
        closed.close();
        MainGameCanvas.intranetBaseUrl = "http://127.0.0.1:" + closed.getLocalPort() + "/jhxq/RC?";
        try {
            forum(0);
            notice("连接失败，请重试！");
            // 1.5 s later the failure notice is gone and the game is back in state 200.
            Thread.sleep(1500);
            assertFalse(canvas.messageVisible);
            assertEquals(200, MyMidlet.screenState);
            // A 204 reply with no body also ends in the failure notice.
            noticeFrom("HTTP/1.1 204 No Content\r\n\r\n");
            notice("连接失败，请重试！");
        } finally {
            MainGameCanvas.intranetBaseUrl = url;
        }
    }
}
