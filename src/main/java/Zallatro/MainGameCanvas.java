/*
 * Runs a small mobile game's screens from one integer screen state held on the midlet: paint draws
 * whatever that state selects, and keyPressed moves between states, loading images on entry and
 * nulling them on exit so the collector can reclaim them. Play is drawn from a sprite sheet and
 * 6-byte frame records. The maze is built in an offscreen back buffer, where claimed grid cells
 * reveal a picture and drawTrace outlines borders. A forum client picks a base URL, then issues
 * requests through a shared HttpDownloader; requestState, set before each download, tells onStatus
 * how to report each event. Two offers send an SMS and credit a stage or lives on success. Most
 * counters are static, so they are shared by every instance.
 */
package Zallatro;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

public class MainGameCanvas extends Canvas implements CommandListener, ProgressListener {
    /**
     * Sent as the j parameter of every forum request URL built below.
     */
    static final String appId = "9";
    static String intranetBaseUrl = "http://10.0.0.172:80/jhxq/RC?";
    static String internetBaseUrl = "http://www.game-forum.example:8080/jhxq/RC?";
    /**
     * Stays null until fire is pressed on the network-mode screen (state 887). That choice copies
     * one of the two URLs above into it, and every request string is appended to it.
     */
    static String serverBaseUrl;
    /**
     * Holds one of the STATE_ values below. It is set just before each download so that onStatus,
     * called back by the downloader, picks the notice text for that kind of request.
     */
    static int requestState;
    static final String forumClosedText = "论坛正在维护中，暂时不能发言！";
    static final String gameNote = "游戏需要下载10K左右场景数据，这需要30秒左右。正在连接网络，请稍候...";
    static final String disconnectText = "正在断开网络.";
    static final String downloadProgressText = "下载进度：";
    static final String downloadDoneText = "下载完成，保存数据！";
    static final String connectFailText = "连接失败，请重试！";
    static final String deleteSceneText = "删除已下载场景";
    static final String storageFullText = "存储器满，下载失败，请清理存储器文件后重试！";
    static final String[] nameAndMessageLabels = new String[]{"作者名字：", "发言内容："};
    static final String readLabel = "读取";
    /**
     * Shared by all instances. The midlet constructor registers the current canvas as its
     * listener, so progress and completion arrive in onStatus.
     */
    static HttpDownloader downloader = new HttpDownloader();
    /**
     * Request kinds stored in requestState. Notices use 1 (STATE_LOAD), posting uses 2
     * (STATE_SEND), and both message lists use 3 (STATE_LIST). Nothing shown sets 0 (STATE_NONE),
     * which keeps the download-progress texts.
     */
    static final byte STATE_NONE = 0;
    static final byte STATE_LOAD = 1;
    static final byte STATE_SEND = 2;
    static final byte STATE_LIST = 3;
    public static final byte MODE_ON = 1;
    public static final byte MODE_OFF = 0;
    static final String backLabel = "返回";
    static final String sendLabel = "发送";
    static final String nextLabel = "下一页";
    static final String prevLabel = "上一页";
    static final String fillTextHint = "请将内容填写完整！";
    static final String noticeTitle = "注意";
    static final String sendingText = "正在发送消息...";
    static final String sentText = "消息发送成功！";
    static final String receivingText = "正在接收数据...";
    Command commandBack;
    Command commandDummy;
    Command commandDummy3;
    Command commandDummy2;
    /**
     * The same four Command objects are reused by the post form and the message-list form, and
     * commandAction tells them apart by identity.
     */
    Command commandReturn = new Command(MainGameCanvas.backLabel, Command.BACK, 0);
    Command commandSend = new Command(MainGameCanvas.sendLabel, Command.OK, 0);
    Command commandNext = new Command(MainGameCanvas.nextLabel, Command.OK, 0);
    Command commandPrevious = new Command(MainGameCanvas.prevLabel, Command.OK, 0);
    TextField nameField;
    TextField messageField;
    /**
     * Destination of both paid offers. The text sent is gameCodePrefix followed by creditsPayload
     * (stage offer, state 777) or scorePayload (lives offer, state 778).
     */
    String phoneNumber;
    public String gameCodePrefix;
    public String gameCodeBase;
    String creditsPayload;
    String scorePayload;
    Image logoImage;
    Image menuBackgroundImage;
    Image introImage;
    Image cursorImage;
    Image pauseImage;
    Image menuImage;
    Image baiImage;
    /**
     * Toggled by the in-game menu and the sound screen, and read by paint to choose which half of
     * the on/off image is shown.
     */
    static boolean soundOn = true;
    Image helpImage;
    Image backImage;
    Image aboutImage;
    Image onOffImage;
    Image spareImage;
    Image soundImage;
    Image okImage;
    Image changeImage;
    /**
     * Counts paints from zero. Frames 0 to 29 show the first splash image and 30 to 59 the second;
     * from 60 the title screen shows. After 63 it is pinned at 1000. A key press sets 10000, which
     * stops both the counting and all splash drawing.
     */
    static int splashFrames;
    /**
     * Incremented with splashFrames and wrapped to 0..9 on the title screen. The press-key image
     * shows only for values 7 to 9, three of every ten frames.
     */
    static int blinkCounter;
    /**
     * Flips between 0 and 1 each time in-game menu item 0 is selected. Only the flip back to 0
     * returns to play.
     */
    static int toggleIndex;
    static int aboutIndex;
    Image splashImage0;
    Image splashImage1;
    Image pressKeyImage;
    /**
     * Advances by idleStep on each paint in play state 102. Once it passes 3000, paint switches to
     * the time-out screen 300. The HUD shows 300 - idleTimer / 10, so each ten paints remove one
     * unit.
     */
    static int idleTimer;
    /**
     * Index of the gallery picture on screen -2, clamped to 0..4 by the left and right keys.
     */
    static int chatIndex;
    Image level1Image;
    Image level2Image;
    Image leftArrowImage;
    Image rightArrowImage;
    /**
     * Selected item of the in-game menu (state 200), kept in 0..4 with wrap-around by the up and
     * down keys.
     */
    static int menuIndex;
    Image chatFrameImage;
    /**
     * Selected item of the main menu (state 52), kept in 0..5 with wrap-around. Item 5 exits.
     */
    static int mainMenuIndex;
    /**
     * Flipped between 0 and 1 by the right soft key during play. While it is 1, idleTimer stops
     * and paint returns before the notice overlay.
     */
    static int pausedFlag;
    /**
     * Filled from midlet.getBestScore() when the gallery opens. Pictures with an index below it
     * are drawn, and the rest show a placeholder text.
     */
    static int unlockedLevels;
    /**
     * Raw key codes compared directly with keyPressed's argument. Play also maps keys through
     * getGameAction, so navigation still works where a device reports other codes.
     */
    static final int keyUp = -1;
    static final int keyDown = -2;
    static final int keyLeft = -3;
    static final int keyRight = -4;
    static final int keyFire = -5;
    static final int keySoftLeft = -6;
    static final int keySoftRight = -7;
    /**
     * Same values as the Canvas KEY_NUM constants, the character codes of '0' to '9'. Play also
     * reports KEY_POUND and KEY_STAR by their codes 35 and 42.
     */
    static final int KEY_NUM0 = 48;
    static final int KEY_NUM1 = 49;
    static final int KEY_NUM2 = 50;
    static final int KEY_NUM3 = 51;
    static final int KEY_NUM4 = 52;
    static final int KEY_NUM5 = 53;
    static final int KEY_NUM6 = 54;
    static final int KEY_NUM7 = 55;
    static final int KEY_NUM8 = 56;
    static final int KEY_NUM9 = 57;
    /**
     * Set by paint each frame: 0 while paused and 1 otherwise. It is added to idleTimer only in
     * state 102.
     */
    static int idleStep = 1;
    SoundPlayer music;
    static int subMenuIndex;
    /**
     * Used both to centre strings and by wrapText to measure characters, so notices wrap according
     * to this font's widths.
     */
    static Font menuFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
    final int cellWidth;
    final int cellHeight;
    final int viewWidth;
    final int viewHeight;
    final int cellSize;
    final int borderColor;
    final int fillColor;
    MyMidlet midlet;
    /**
     * True until the first paint. That paint captures the screen Graphics into activeGraphics and
     * runs paintPending once.
     */
    boolean firstPaint;
    /**
     * Target of every draw helper below. It is the screen Graphics after the first paint, and
     * drawBackground and drawMaze switch it to the back buffer, where it stays until reassigned.
     */
    Graphics activeGraphics;
    long lastKeyTime;
    long startTime;
    int score;
    int frameCounter;
    int moveY;
    int moveX;
    int keyCode;
    int actionCode;
    int screenWidth;
    int screenHeight;
    /**
     * Colour for the full-screen fill that paintPending makes while flashFrames is non-zero.
     */
    int pendingFlashColor;
    int flashFrames;
    /**
     * Image queued by showFlashImage. paintPending draws it once, centred, then drops the
     * reference.
     */
    Image pendingImage;
    /**
     * Screen-sized offscreen image the maze is built into. drawGameScreen and drawLevel copy it
     * onto the screen before drawing actors over it.
     */
    Image backBuffer;
    Graphics backBufferGraphics;
    Image spritesImage;
    Image chatImage;
    Image marcoImage;
    Image extraImage;
    /**
     * Filled from resources by loadSprites. At 6 bytes per frame record, 360 bytes hold 60 frames
     * and the 48 bytes of extraData hold 8.
     */
    byte[] spriteData;
    byte[] extraData;
    int spriteIndex;
    int spriteCount;
    /**
     * Glyph widths indexed by character code minus 48, so index 0 is '0' and index 17 is 'A'. The
     * large table appears to be twice the small one, with a few exceptions.
     */
    int[] smallCharWidths;
    int[] largeCharWidths;
    int drawX;
    int drawY;
    int areaWidth;
    int areaHeight;
    int fontX;
    int fontY;
    int charWidth;
    int charHeight;
    int charsPerRow;
    /**
     * Widths of the active font. Index 10 also serves as the advance for any byte below '0', such
     * as a space.
     */
    int[] charWidths;
    Image fontImage;
    int letterSpacing;
    int lineSpacing;
    int textCursorX;
    int textCursorY;
    String[] sourceTextData;
    int unusedCounter;
    /**
     * Zero-based forum page. Next and previous change it, and requests send it plus one.
     */
    static int pageIndex;
    Graphics drawGraphics;
    /**
     * Stored by showNotice. paint does not read it.
     */
    int messageDelay;
    public static int frameRate = 60;
    /**
     * Lines produced by wrapText for the current notice. paint draws them 20 px apart, starting at
     * y 50.
     */
    static String[] messageLines;
    int messageScroll;
    /**
     * Set when the downloader reports an error.
     */
    boolean connectionFailed;
    /**
     * Once true, each paint blacks the screen, draws messageLines and requests another repaint.
     * The overlay keeps redrawing for as long as the flag stays set.
     */
    boolean messageVisible;
    /**
     * Choice on the network-mode screen: 0 selects the intranet base URL and 1 the internet one.
     * The up and down keys keep it within 0..1.
     */
    static int networkMode;

    /**
     * Sets the same fixed values as the midlet constructor but loads no images or sound and wires
     * no listeners. It then calls initialize, whose body is empty, and prints any exception.
     */
    public MainGameCanvas() {
        this.phoneNumber = "10000000";
        this.gameCodePrefix = "YOUR_SERVICE_CODE_1";
        this.gameCodeBase = "YOUR_SERVICE_CODE_2";
        this.creditsPayload = "YOUR_PAYLOAD_1";
        this.scorePayload = "YOUR_PAYLOAD_2";
        this.cellWidth = 16;
        this.cellHeight = 16;
        this.viewWidth = 72;
        this.viewHeight = 72;
        this.cellSize = 2;
        this.borderColor = 16711680;
        this.fillColor = 255;
        this.smallCharWidths = new int[]{4, 1, 4, 3, 4, 4, 4, 3, 4, 4, 1, 5, 3, 3, 3, 4, 4, 4, 4, 4, 4, 3, 3, 4, 4, 1, 4, 4, 3, 7, 4, 4, 4, 4, 3, 4, 5, 4, 5, 7, 5, 5, 4, 1, 6, 1, 2, 1, 0, 0};
        this.largeCharWidths = new int[]{8, 2, 8, 8, 8, 8, 8, 7, 8, 8, 2, 10, 6, 6, 6, 8, 8, 8, 8, 8, 8, 7, 7, 8, 8, 2, 8, 8, 7, 14, 8, 8, 8, 8, 7, 8, 10, 8, 10, 14, 9, 10, 8, 2, 12, 2, 5, 2, 0, 0};
        this.sourceTextData = new String[]{"024A3A5DCD95E1D1C9BDB8040062A27449CA18A15A289D12728628568A27449AA18A16A289D126285684285A86A85A84286A8A23449AA10A1CA288D126A8428728A23449CA10A1AA18A10A0000", "024A3A59D985C9A5BDCC04001120A34C49A8289C0D4000", "024A3A59D985C9A5BDCC04004D206A0A27021049A8289C126A0A2702702302D02102302D02302D02D02703102102703102703103102B03502102B03502B035035000", "024A3A59D985C9A5BDCC040021206A0A23021049A8288C126A0A27049A81A40000"};
        try {
            this.initialize();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Main constructor. It sets full-screen mode, makes this canvas the downloader's listener and
     * its own command listener, fixes the screen size, allocates the sprite tables and back
     * buffer, then loads the splash, title and menu images and creates the music player.
     */
    public MainGameCanvas(final MyMidlet midlet) {
        this.phoneNumber = "10000000";
        this.gameCodePrefix = "YOUR_SERVICE_CODE_1";
        this.gameCodeBase = "YOUR_SERVICE_CODE_2";
        this.creditsPayload = "YOUR_PAYLOAD_1";
        this.scorePayload = "YOUR_PAYLOAD_2";
        this.cellWidth = 16;
        this.cellHeight = 16;
        this.viewWidth = 72;
        this.viewHeight = 72;
        this.cellSize = 2;
        this.borderColor = 16711680;
        this.fillColor = 255;
        this.smallCharWidths = new int[]{4, 1, 4, 3, 4, 4, 4, 3, 4, 4, 1, 5, 3, 3, 3, 4, 4, 4, 4, 4, 4, 3, 3, 4, 4, 1, 4, 4, 3, 7, 4, 4, 4, 4, 3, 4, 5, 4, 5, 7, 5, 5, 4, 1, 6, 1, 2, 1, 0, 0};
        this.largeCharWidths = new int[]{8, 2, 8, 8, 8, 8, 8, 7, 8, 8, 2, 10, 6, 6, 6, 8, 8, 8, 8, 8, 8, 7, 7, 8, 8, 2, 8, 8, 7, 14, 8, 8, 8, 8, 7, 8, 10, 8, 10, 14, 9, 10, 8, 2, 12, 2, 5, 2, 0, 0};
        this.sourceTextData = new String[]{"024A3A5DCD95E1D1C9BDB8040062A27449CA18A15A289D12728628568A27449AA18A16A289D126285684285A86A85A84286A8A23449AA10A1CA288D126A8428728A23449CA10A1AA18A10A0000", "024A3A59D985C9A5BDCC04001120A34C49A8289C0D4000", "024A3A59D985C9A5BDCC04004D206A0A27021049A8289C126A0A2702702302D02102302D02302D02D02703102102703102703103102B03502102B03502B035035000", "024A3A59D985C9A5BDCC040021206A0A23021049A8288C126A0A27049A81A40000"};
        // Full-screen mode lets paint use the whole 176 by 208 area without a title or command
        // bar.
        this.setFullScreenMode(true);
        MainGameCanvas.downloader.setListener(this);
        this.setCommandListener(this);
        this.firstPaint = true;
        // The size is fixed rather than read from getWidth and getHeight, and every hard-coded
        // position in paint and the HUD assumes 176 by 208.
        this.screenWidth = 176;
        this.screenHeight = 208;
        this.spriteData = new byte[360];
        this.extraData = new byte[48];
        this.letterSpacing = 1;
        this.lineSpacing = 1;
        this.midlet = midlet;
        System.gc();
        // Must follow the size assignments above. With the sizes still zero, Image.createImage
        // would be asked for a 0 by 0 image, which it rejects.
        this.createBackBuffer();
        System.gc();
        // An IOException here is ignored and leaves the splash fields null.
        try {
            this.splashImage0 = Image.createImage("/logo0.png");
            this.splashImage1 = Image.createImage("/logo1.png");
            this.pressKeyImage = Image.createImage("/logo6.png");
        }
        catch (IOException e) {}
        // Loads the title and menu set. The time-out screen, in-game menu item 4 and the SMS
        // screens reload the same four images after they have been released.
        if (this.logoImage == null) {
            try {
                this.logoImage = Image.createImage("/mainlogo.png");
                this.menuBackgroundImage = Image.createImage("/menuscreen.png");
                this.introImage = Image.createImage("/screen_intro.png");
                this.cursorImage = Image.createImage("/biao.png");
            }
            catch (IOException e) {
                System.out.println("nonPic");
            }
        }
        // Created here but started only when paint reaches splash frame 62.
        this.music = new SoundPlayer("/1.mid", 1);
    }

    /**
     * Draws one frame. Several independent blocks test MyMidlet.screenState, so more than one can
     * draw in the same call, each over the last. The splash counters advance in between, the
     * notice overlay comes near the end, and the first call also runs paintPending. Anchor 20 is
     * TOP|LEFT (16|4) and anchor 33 is HCENTER|BOTTOM (1|32).
     */
    public void paint(final Graphics drawGraphics) {
        this.drawGraphics = drawGraphics;
        // State 777 is the stage offer and state 778 below is the lives offer. Both are the same
        // six centred lines, 20 px apart from 40 px above the middle, and keyPressed handles * and
        // # on them.
        if (MyMidlet.screenState == 777) {
            drawGraphics.setColor(7912152);
            drawGraphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
            drawGraphics.setColor(16711680);
            drawGraphics.drawString("按*键可发送短信", this.screenWidth / 2, this.screenHeight / 2 - 40, 33);
            drawGraphics.drawString("来增加您的关卡数.", this.screenWidth / 2, this.screenHeight / 2 - 20, 33);
            drawGraphics.drawString("短信资费: 1元/条.", this.screenWidth / 2, this.screenHeight / 2, 33);
            drawGraphics.drawString("按#键取消返回游戏", this.screenWidth / 2, this.screenHeight / 2 + 20, 33);
            drawGraphics.drawString("加qq群12345678", this.screenWidth / 2, this.screenHeight / 2 + 40, 33);
            drawGraphics.drawString("获取更多游戏", this.screenWidth / 2, this.screenHeight / 2 + 60, 33);
        }
        else if (MyMidlet.screenState == 778) {
            // Lives-offer screen. It differs from state 777 only in its second line.
            drawGraphics.setColor(7912152);
            drawGraphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
            drawGraphics.setColor(16711680);
            drawGraphics.drawString("按*键可发送短信", this.screenWidth / 2, this.screenHeight / 2 - 40, 33);
            drawGraphics.drawString("来增加您的生命数.", this.screenWidth / 2, this.screenHeight / 2 - 20, 33);
            drawGraphics.drawString("短信资费: 1元/条.", this.screenWidth / 2, this.screenHeight / 2, 33);
            drawGraphics.drawString("按#键取消返回游戏", this.screenWidth / 2, this.screenHeight / 2 + 20, 33);
            drawGraphics.drawString("加qq群12345678", this.screenWidth / 2, this.screenHeight / 2 + 40, 33);
            drawGraphics.drawString("获取更多游戏", this.screenWidth / 2, this.screenHeight / 2 + 60, 33);
        }
        else if (MyMidlet.screenState == 887) {
            // Network-mode screen: the option matching networkMode is drawn red and the other
            // white, 20 px above and below the middle.
            drawGraphics.setColor(0);
            drawGraphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
            if (MainGameCanvas.networkMode == 0) {
                drawGraphics.setColor(16711680);
            }
            else {
                drawGraphics.setColor(16777215);
            }
            drawGraphics.drawString("WAP方式", (this.screenWidth - MainGameCanvas.menuFont.stringWidth("WAP方式")) / 2, this.screenHeight / 2 - 20, 20);
            if (MainGameCanvas.networkMode == 1) {
                drawGraphics.setColor(16711680);
            }
            else {
                drawGraphics.setColor(16777215);
            }
            drawGraphics.drawString("NET方式", (this.screenWidth - MainGameCanvas.menuFont.stringWidth("WAP方式")) / 2, this.screenHeight / 2 + 20, 20);
        }
        else if (MyMidlet.screenState == 888) {
            // Forum menu (state 888): four entries 25 px apart from y 50. The entry at
            // subMenuIndex is green and the others white.
            drawGraphics.setColor(0);
            drawGraphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
            if (MainGameCanvas.subMenuIndex == 0) {
                drawGraphics.setColor(65280);
            }
            else {
                drawGraphics.setColor(16777215);
            }
            drawGraphics.drawString("游戏告示", (this.screenWidth - MainGameCanvas.menuFont.stringWidth("游戏告示")) / 2, 50, 20);
            if (MainGameCanvas.subMenuIndex == 1) {
                drawGraphics.setColor(65280);
            }
            else {
                drawGraphics.setColor(16777215);
            }
            drawGraphics.drawString("游戏论坛", (this.screenWidth - MainGameCanvas.menuFont.stringWidth("游戏告示")) / 2, 75, 20);
            if (MainGameCanvas.subMenuIndex == 2) {
                drawGraphics.setColor(65280);
            }
            else {
                drawGraphics.setColor(16777215);
            }
            drawGraphics.drawString("发表言论", (this.screenWidth - MainGameCanvas.menuFont.stringWidth("游戏告示")) / 2, 100, 20);
            if (MainGameCanvas.subMenuIndex == 3) {
                drawGraphics.setColor(65280);
            }
            else {
                drawGraphics.setColor(16777215);
            }
            drawGraphics.drawString("论坛精华", (this.screenWidth - MainGameCanvas.menuFont.stringWidth("游戏告示")) / 2, 125, 20);
        }
        if (MyMidlet.screenState == 106) {
            this.drawImageAt(this.marcoImage, 0, 168);
        }
        // Music starts looping once, on the paint that brings splashFrames to 63. splashFrames
        // passes 62 only once, because it is later pinned at 1000 and then 10000.
        if (MainGameCanvas.splashFrames == 62) {
            System.out.println("111111111111");
            this.music.play(true);
        }
        // Counting stops at 10000, the value a key press sets to end the splash and title
        // sequence.
        if (MainGameCanvas.splashFrames < 10000) {
            MainGameCanvas.splashFrames = MainGameCanvas.splashFrames + 1;
            MainGameCanvas.blinkCounter = MainGameCanvas.blinkCounter + 1;
        }
        // Pausing freezes the play timer: with idleStep at 0, state 102 adds nothing to idleTimer.
        if (MainGameCanvas.pausedFlag == 1) {
            MainGameCanvas.idleStep = 0;
        }
        else {
            MainGameCanvas.idleStep = 1;
        }
        if (MyMidlet.screenState == 102) {
            MainGameCanvas.idleTimer = MainGameCanvas.idleTimer + MainGameCanvas.idleStep;
        }
        // This test is not tied to a state. Once idleTimer exceeds 3000, every paint forces state
        // 300 until a key on that screen, menu item 4 or the SMS screens reset idleTimer.
        if (MainGameCanvas.idleTimer > 3000) {
            MyMidlet.screenState = 300;
        }
        // One splash frame per paint. Frames 0 to 29 draw the first image on white and 30 to 59
        // the second. From 60 the title is drawn, and at 64 the counter jumps to 1000, so the
        // title and blinking prompt stay until a key is pressed.
        if (MainGameCanvas.splashFrames < 30) {
            drawGraphics.setColor(16777215);
            drawGraphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
            drawGraphics.drawImage(this.splashImage0, (this.screenWidth - this.splashImage0.getWidth()) / 2, (this.screenHeight - this.splashImage0.getHeight()) / 2, 20);
        }
        else if (MainGameCanvas.splashFrames >= 30 && MainGameCanvas.splashFrames < 60) {
            drawGraphics.setColor(16777215);
            drawGraphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
            drawGraphics.drawImage(this.splashImage1, (this.screenWidth - this.splashImage0.getWidth()) / 2, (this.screenHeight - this.splashImage0.getHeight()) / 2, 20);
        }
        else if (MainGameCanvas.splashFrames >= 60 && MainGameCanvas.splashFrames < 10000) {
            if (MainGameCanvas.splashFrames > 63) {
                MainGameCanvas.splashFrames = 1000;
            }
            drawGraphics.drawImage(this.menuBackgroundImage, 0, 0, 20);
            drawGraphics.drawImage(this.logoImage, (this.screenWidth - this.logoImage.getWidth()) / 2, 2, 20);
            // The modulo stops blinkCounter from growing while it is still being incremented
            // above, and gives a ten-frame blink cycle.
            MainGameCanvas.blinkCounter %= 10;
            if (MainGameCanvas.blinkCounter > 6) {
                drawGraphics.drawImage(this.pressKeyImage, (this.screenWidth - this.pressKeyImage.getWidth()) / 2, this.screenHeight - 40, 20);
            }
        }
        // Help page reached from the in-game menu. The back image sits in the bottom-right corner
        // and the help image in the centre.
        if (MyMidlet.screenState == 201) {
            drawGraphics.drawImage(this.menuBackgroundImage, 0, 0, 20);
            drawGraphics.drawImage(this.backImage, this.screenWidth - this.backImage.getWidth(), this.screenHeight - this.backImage.getHeight(), 20);
            drawGraphics.drawImage(this.helpImage, (this.screenWidth - this.helpImage.getWidth()) / 2, (this.screenHeight - this.helpImage.getHeight()) / 2, 20);
        }
        // Time-out screen. The image is loaded on first use and kept, then drawn 40 px above
        // centre with the frame strip at y 168.
        if (MyMidlet.screenState == 300) {
            if (this.baiImage == null) {
                try {
                    this.baiImage = Image.createImage("/bai.png");
                }
                catch (IOException e2) {
                    System.out.println("bai is null");
                }
            }
            drawGraphics.drawImage(this.baiImage, (this.screenWidth - this.baiImage.getWidth()) / 2, (this.screenHeight - this.baiImage.getHeight()) / 2 - 40, 20);
            drawGraphics.drawImage(this.marcoImage, 0, 168, 20);
        }
        // In-game menu. The cursor's bottom edge sits at 62 + 29 * menuIndex: item 2 puts it at
        // 120. The on/off image is a two-state strip seen through a 14 by 14 clip at x 72. Drawing
        // it at 72 shows its left part and drawing it 16 px further left, at 56, shows the part
        // beyond.
        if (MyMidlet.screenState == 200) {
            drawGraphics.drawImage(this.menuImage, 0, 0, 20);
            drawGraphics.drawImage(this.cursorImage, 88, 62 + MainGameCanvas.menuIndex * 29 - this.cursorImage.getHeight(), 0);
            drawGraphics.setClip(72, 104, 14, 14);
            if (MainGameCanvas.soundOn) {
                drawGraphics.drawImage(this.onOffImage, 72, 104, 20);
            }
            else {
                drawGraphics.drawImage(this.onOffImage, 56, 104, 20);
            }
            drawGraphics.setClip(0, 0, this.screenWidth, this.screenHeight);
        }
        // Main menu (state 52). Each image is null-checked because the menu images are released
        // and reloaded as the player moves between screens. The cursor steps 17 px per item from y
        // 84.
        if (MyMidlet.screenState == 52) {
            if (this.menuBackgroundImage != null) {
                drawGraphics.drawImage(this.menuBackgroundImage, 0, 0, 20);
            }
            if (this.logoImage != null) {
                drawGraphics.drawImage(this.logoImage, 0, 0, 20);
            }
            if (this.introImage != null) {
                drawGraphics.drawImage(this.introImage, (this.screenWidth - 107) / 2, (this.screenHeight - 107) / 2 + 30, 20);
            }
            drawGraphics.setClip(0, 0, this.screenWidth, this.screenHeight);
            if (this.cursorImage != null) {
                drawGraphics.drawImage(this.cursorImage, 120, 84 + MainGameCanvas.mainMenuIndex * 17, 20);
            }
        }
        // Negative states are the main-menu sub-screens: -4 about, -3 sound, -2 picture gallery
        // and -1 help. Each is entered from state 52 and left with the right soft key.
        switch (MyMidlet.screenState) {
            case -4: {
                drawGraphics.drawImage(this.menuBackgroundImage, 0, 0, 20);
                drawGraphics.drawImage(this.aboutImage, (this.screenWidth - this.aboutImage.getWidth()) / 2, (this.screenHeight - this.aboutImage.getHeight()) / 2, 20);
                drawGraphics.drawImage(this.backImage, this.screenWidth - this.backImage.getWidth(), this.screenHeight - this.backImage.getHeight(), 20);
                break;
            }
            case -3: {
                drawGraphics.drawImage(this.menuBackgroundImage, 0, 0, 20);
                drawGraphics.drawImage(this.okImage, this.screenWidth - this.okImage.getWidth(), this.screenHeight - this.changeImage.getHeight(), 20);
                drawGraphics.drawImage(this.changeImage, 0, this.screenHeight - this.changeImage.getHeight(), 20);
                drawGraphics.drawImage(this.soundImage, (this.screenWidth - this.soundImage.getWidth()) / 2, 25, 20);
                // Same two-state strip technique as the in-game menu, with a 15 by 15 clip at x
                // 100 and the image at 100 or 84.
                drawGraphics.setClip(100, 103, 15, 15);
                if (MainGameCanvas.soundOn) {
                    drawGraphics.drawImage(this.onOffImage, 100, 103, 20);
                    break;
                }
                drawGraphics.drawImage(this.onOffImage, 84, 103, 20);
                break;
            }
            case -2: {
                drawGraphics.setColor(0);
                drawGraphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
                drawGraphics.drawImage(this.level2Image, 0, 168, 20);
                // level1Image is a vertical strip of 18 px labels. Clipping to 45 by 18 and
                // raising the image by 18 * chatIndex shows label chatIndex: index 2 draws the
                // strip at y 145, so strip rows 36 to 53 appear.
                drawGraphics.setClip(67, 181, 45, 18);
                drawGraphics.drawImage(this.level1Image, 67, 181 - 18 * MainGameCanvas.chatIndex, 20);
                drawGraphics.setClip(0, 0, this.screenWidth, this.screenHeight);
                drawGraphics.drawImage(this.leftArrowImage, 51, 181, 20);
                drawGraphics.drawImage(this.rightArrowImage, 119, 181, 20);
                // Only pictures below unlockedLevels are shown. With unlockedLevels 2, indices 0
                // and 1 show the picture and 2 to 4 show the placeholder text.
                if (MainGameCanvas.unlockedLevels > MainGameCanvas.chatIndex) {
                    drawGraphics.drawImage(this.chatFrameImage, 0, 0, 20);
                    break;
                }
                drawGraphics.setColor(65280);
                drawGraphics.drawString("图片未打开", 50, 50, 20);
                break;
            }
            case -1: {
                drawGraphics.drawImage(this.menuBackgroundImage, 0, 0, 20);
                drawGraphics.drawImage(this.backImage, this.screenWidth - this.backImage.getWidth(), this.screenHeight - this.backImage.getHeight(), 20);
                drawGraphics.drawImage(this.helpImage, (this.screenWidth - this.helpImage.getWidth()) / 2, (this.screenHeight - this.helpImage.getHeight()) / 2, 20);
                break;
            }
        }
        // While paused, the notice overlay and the first-paint work are skipped.
        if (MainGameCanvas.pausedFlag == 1) {
            return;
        }
        // The overlay covers everything drawn above with black, then centres each notice line
        // using menuFont widths.
        if (this.messageVisible) {
            drawGraphics.setFont(MainGameCanvas.menuFont);
            this.drawGraphics.setColor(0);
            this.drawGraphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
            this.drawGraphics.setColor(16777215);
            for (int i = 0; i < MainGameCanvas.messageLines.length; ++i) {
                this.drawGraphics.drawString(MainGameCanvas.messageLines[i], (this.screenWidth - MainGameCanvas.menuFont.stringWidth(MainGameCanvas.messageLines[i])) / 2, 50 + i * 20, 20);
            }
        }
        // Requesting another paint from inside paint keeps the overlay redrawing continuously
        // while it is visible.
        if (this.messageVisible) {
            this.repaint();
        }
        // Everything below runs once per instance, on the first paint.
        if (!this.firstPaint) {
            return;
        }
        this.firstPaint = false;
        this.activeGraphics = drawGraphics;
        this.paintPending();
    }

    /**
     * Clears the input fields, then dispatches on screenState. In the first branch the blocks are
     * separate ifs that run in order, so a key that changes the state can be handled again by a
     * later block in the same call. States 777, 778, 887 and 888 each have their own branch.
     */
    public void keyPressed(final int key) {
        this.moveX = 0;
        this.moveY = 0;
        this.keyCode = 0;
        this.actionCode = 0;
        // Any key during the title sequence (frames 61 to 9999) ends it: state becomes 1,
        // splashFrames jumps to 10000 and the three splash images are released.
        if (MainGameCanvas.splashFrames > 60 && MainGameCanvas.splashFrames < 10000) {
            MyMidlet.screenState = 1;
            MainGameCanvas.splashFrames = 10000;
            this.pressKeyImage = null;
            this.splashImage1 = null;
            this.splashImage0 = null;
            System.gc();
        }
        // States at 700 and above belong to the SMS offers and the forum screens, handled by the
        // else-if branches at the end.
        if (MyMidlet.screenState < 700) {
            // A key on the time-out screen restarts at state 50 with 3 lives and a cleared timer.
            // The title images are reloaded first if they were released.
            if (MyMidlet.screenState == 300) {
                if (this.logoImage == null) {
                    try {
                        this.logoImage = Image.createImage("/mainlogo.png");
                        this.menuBackgroundImage = Image.createImage("/menuscreen.png");
                        this.introImage = Image.createImage("/screen_intro.png");
                        this.cursorImage = Image.createImage("/biao.png");
                    }
                    catch (IOException e) {}
                }
                MyMidlet.screenState = 50;
                MainGameCanvas.idleTimer = 0;
                // Lives are reset here, so a restart after a time-out always begins with 3 lives.
                this.midlet.lives = 3;
                System.gc();
            }
            // With menuState 0, only the time-out screen above reacts to keys.
            if (MyMidlet.menuState == 0) {
                return;
            }
            // Any key on state 106 opens the stage offer.
            if (MyMidlet.screenState == 106) {
                MyMidlet.screenState = 777;
            }
            // The left soft key opens the in-game menu unless paused. * opens the paid-lives offer
            // (778).
            if (MyMidlet.screenState == 102 && key == keySoftLeft) {
                if (MainGameCanvas.pausedFlag != 1) {
                    try {
                        this.menuImage = Image.createImage("/menu.png");
                        this.backImage = Image.createImage("/back.png");
                        this.cursorImage = Image.createImage("/biao.png");
                        this.onOffImage = Image.createImage("/onoff.png");
                        this.menuBackgroundImage = Image.createImage("/menuscreen.png");
                    }
                    catch (IOException e) {}
                    MyMidlet.screenState = 200;
                    this.repaint();
                }
            }
            else if (MyMidlet.screenState == 102 && key == KEY_STAR) {
                MyMidlet.screenState = 778;
                this.repaint();
            }
            // The right soft key toggles pausedFlag between 0 and 1. Pausing loads the pause image
            // and draws it over the current frame at once, and unpausing releases the image.
            if (MyMidlet.screenState == 102 && key == keySoftRight) {
                ++MainGameCanvas.pausedFlag;
                MainGameCanvas.pausedFlag %= 2;
                if (MainGameCanvas.pausedFlag != 0) {
                    try {
                        this.pauseImage = Image.createImage("/zanting.png");
                        this.drawPauseOverlay();
                    }
                    catch (IOException e) {
                        System.out.println("zanting");
                    }
                }
                else {
                    this.pauseImage = null;
                    System.gc();
                }
            }
            // Right soft key leaves in-game help for the menu and releases the help images.
            if (MyMidlet.screenState == 201) {
                switch (key) {
                    case keySoftRight: {
                        MyMidlet.screenState = 200;
                        this.repaint();
                        this.backImage = null;
                        this.helpImage = null;
                        System.gc();
                        break;
                    }
                }
            }
            // In-game menu: fire or the left soft key acts on menuIndex, and up and down (or 2 and
            // 8) move with wrap-around between 0 and 4.
            if (MyMidlet.screenState == 200) {
                switch (key) {
                    case keySoftLeft:
                    case keyFire: {
                        switch (MainGameCanvas.menuIndex) {
                            case 0: {
                                // The left soft key that opens this menu from state 102 falls
                                // through into this block in the same key press, with menuIndex still 0.
                                // That press moves toggleIndex from 0 to 1 and the menu stays
                                // open. Only the next select on item 0 brings it back to 0 and
                                // returns to play. Item 0 of state 52 resets toggleIndex to 0 so
                                // this pairing starts fresh.
                                ++MainGameCanvas.toggleIndex;
                                MainGameCanvas.toggleIndex %= 2;
                                if (MainGameCanvas.toggleIndex == 0) {
                                    MyMidlet.screenState = 102;
                                    this.menuBackgroundImage = null;
                                    this.onOffImage = null;
                                    this.cursorImage = null;
                                    this.backImage = null;
                                    this.menuImage = null;
                                    System.gc();
                                    break;
                                }
                                break;
                            }
                            // Opens help as state 201, which paint draws over the menu background.
                            case 1: {
                                try {
                                    this.helpImage = Image.createImage("/help.png");
                                    this.backImage = Image.createImage("/back.png");
                                }
                                catch (IOException e) {}
                                MyMidlet.screenState = 201;
                                break;
                            }
                            // Toggling sound also starts or stops the music player at once.
                            case 2: {
                                MainGameCanvas.soundOn = !MainGameCanvas.soundOn;
                                if (MainGameCanvas.soundOn) {
                                    this.music.startPlayback(true);
                                    break;
                                }
                                this.music.stopPlayback();
                                break;
                            }
                            case 3: {
                                MyMidlet.screenState = 887;
                                break;
                            }
                            // Returns to the main menu. It resets menuIndex and idleTimer, and
                            // reloads the title images only if an earlier screen released them.
                            case 4: {
                                MainGameCanvas.menuIndex = 0;
                                MainGameCanvas.idleTimer = 0;
                                if (this.logoImage == null) {
                                    try {
                                        this.logoImage = Image.createImage("/mainlogo.png");
                                        this.menuBackgroundImage = Image.createImage("/menuscreen.png");
                                        this.introImage = Image.createImage("/screen_intro.png");
                                        this.cursorImage = Image.createImage("/biao.png");
                                    }
                                    catch (IOException e) {
                                        System.out.println("nonPic");
                                    }
                                }
                                MyMidlet.screenState = 50;
                                System.gc();
                                break;
                            }
                        }
                        this.repaint();
                        break;
                    }
                    // Moving past either end wraps: down from item 4 goes to 0, and up from 0 goes
                    // to 4.
                    case keyDown:
                    case KEY_NUM8: {
                        ++MainGameCanvas.menuIndex;
                        if (MainGameCanvas.menuIndex > 4) {
                            MainGameCanvas.menuIndex = 0;
                        }
                        this.repaint();
                        break;
                    }
                    case keyUp:
                    case KEY_NUM2: {
                        --MainGameCanvas.menuIndex;
                        if (MainGameCanvas.menuIndex < 0) {
                            MainGameCanvas.menuIndex = 4;
                        }
                        this.repaint();
                        break;
                    }
                    // Key 5 returns from the whole handler, so it does nothing else on this menu.
                    case KEY_NUM5: {
                        return;
                    }
                }
            }
            // Main menu: fire, the left soft key or 5 activate mainMenuIndex, and up and down wrap
            // it between 0 and 5. drawSelector moves the cursor at once, and repaint runs after
            // every key.
            if (MyMidlet.screenState == 52) {
                System.out.println("121212121212");
                switch (key) {
                    case keySoftLeft:
                    case keyFire:
                    case KEY_NUM5: {
                        switch (MainGameCanvas.mainMenuIndex) {
                            // Starts play. State 100 is left to the midlet. toggleIndex is cleared
                            // so that the in-game menu's open-and-close pairing starts fresh, and
                            // the title images are released.
                            case 0: {
                                MyMidlet.screenState = 100;
                                MainGameCanvas.mainMenuIndex = 0;
                                MainGameCanvas.toggleIndex = 0;
                                MainGameCanvas.idleTimer = 0;
                                this.cursorImage = null;
                                this.introImage = null;
                                this.menuBackgroundImage = null;
                                this.logoImage = null;
                                System.gc();
                                break;
                            }
                            case 1: {
                                try {
                                    this.helpImage = Image.createImage("/help.png");
                                    this.backImage = Image.createImage("/back.png");
                                }
                                catch (IOException e) {}
                                MyMidlet.screenState = -1;
                                this.repaint();
                                break;
                            }
                            // Opens the gallery at picture 0, loading its image before
                            // unlockedLevels is known. The -2 state then draws it only if
                            // unlockedLevels is above 0.
                            case 2: {
                                try {
                                    this.chatFrameImage = Image.createImage("/Chatis0.png");
                                }
                                catch (IOException e) {}
                                // The best score read from the midlet serves as the count of
                                // unlocked pictures.
                                MainGameCanvas.unlockedLevels = this.midlet.getBestScore();
                                try {
                                    this.level1Image = Image.createImage("/guanka1.png");
                                    this.level2Image = Image.createImage("/guanka2.png");
                                    this.leftArrowImage = Image.createImage("/zuo.png");
                                    this.rightArrowImage = Image.createImage("/you.png");
                                }
                                catch (IOException e) {}
                                MyMidlet.screenState = -2;
                                this.repaint();
                                break;
                            }
                            case 3: {
                                // With the left soft key, soundOn flips here. The -3 block below
                                // then sees the same key and flips it back, starting or stopping
                                // the music to match. Fire or 5 open the screen without touching
                                // sound.
                                if (key == keySoftLeft) {
                                    MainGameCanvas.soundOn = !MainGameCanvas.soundOn;
                                }
                                try {
                                    this.okImage = Image.createImage("/ok.png");
                                    this.onOffImage = Image.createImage("/onoff.png");
                                    this.changeImage = Image.createImage("/change.png");
                                    this.soundImage = Image.createImage("/ssound.png");
                                }
                                catch (IOException e) {}
                                MyMidlet.screenState = -3;
                                this.repaint();
                                break;
                            }
                            case 4: {
                                // The about image is kept after the first load. The -4 exit
                                // releases it, so the next visit loads it again.
                                if (this.aboutImage == null) {
                                    try {
                                        this.aboutImage = Image.createImage("/about.png");
                                        this.backImage = Image.createImage("/back.png");
                                    }
                                    catch (IOException ex) {}
                                }
                                MyMidlet.screenState = -4;
                                this.repaint();
                                break;
                            }
                            // Exits the application through the midlet. The index is reset first.
                            case 5: {
                                MainGameCanvas.mainMenuIndex = 0;
                                this.midlet.destroyApp(true);
                                break;
                            }
                        }
                        break;
                    }
                    case keyDown:
                    case KEY_NUM8: {
                        ++MainGameCanvas.mainMenuIndex;
                        if (MainGameCanvas.mainMenuIndex > 5) {
                            MainGameCanvas.mainMenuIndex = 0;
                        }
                        this.drawSelector();
                        break;
                    }
                    case keyUp:
                    case KEY_NUM2: {
                        --MainGameCanvas.mainMenuIndex;
                        if (MainGameCanvas.mainMenuIndex < 0) {
                            MainGameCanvas.mainMenuIndex = 5;
                        }
                        this.drawSelector();
                        break;
                    }
                }
                // Redraws after any key on the main menu, even one that changed the state.
                this.repaint();
            }
            // Sub-screen handling. It also runs in the same call as a main-menu selection that has
            // just entered one of these states.
            switch (MyMidlet.screenState) {
                case -4: {
                    if (key == keySoftRight) {
                        MyMidlet.screenState = 50;
                        this.repaint();
                        this.backImage = null;
                        this.aboutImage = null;
                        System.gc();
                        break;
                    }
                    break;
                }
                case -3: {
                    if (key == keySoftLeft) {
                        MainGameCanvas.soundOn = !MainGameCanvas.soundOn;
                        if (MainGameCanvas.soundOn) {
                            this.music.startPlayback(true);
                        }
                        else {
                            this.music.stopPlayback();
                        }
                    }
                    if (key == keySoftRight) {
                        MyMidlet.screenState = 50;
                        this.soundImage = null;
                        this.changeImage = null;
                        this.onOffImage = null;
                        this.okImage = null;
                        System.gc();
                    }
                    this.repaint();
                    break;
                }
                // The right soft key returns to the main menu and resets the gallery to picture 0.
                case -2: {
                    if (key == keySoftRight) {
                        MyMidlet.screenState = 50;
                        this.repaint();
                        MainGameCanvas.chatIndex = 0;
                        this.chatFrameImage = null;
                        System.gc();
                    }
                    // Left and right clamp chatIndex to 0..4. Each press releases the current
                    // picture and loads "/Chatis<index>.png" only when the index is below
                    // unlockedLevels.
                    if (key == keyLeft) {
                        --MainGameCanvas.chatIndex;
                        if (MainGameCanvas.chatIndex < 0) {
                            MainGameCanvas.chatIndex = 0;
                        }
                        this.chatFrameImage = null;
                        System.gc();
                        if (MainGameCanvas.unlockedLevels > MainGameCanvas.chatIndex) {
                            try {
                                this.chatFrameImage = Image.createImage("/Chatis" + MainGameCanvas.chatIndex + ".png");
                            }
                            catch (IOException e) {}
                        }
                    }
                    if (key == keyRight) {
                        ++MainGameCanvas.chatIndex;
                        if (MainGameCanvas.chatIndex > 4) {
                            MainGameCanvas.chatIndex = 4;
                        }
                        this.chatFrameImage = null;
                        System.gc();
                        if (MainGameCanvas.unlockedLevels > MainGameCanvas.chatIndex) {
                            try {
                                this.chatFrameImage = Image.createImage("/Chatis" + MainGameCanvas.chatIndex + ".png");
                            }
                            catch (IOException e) {}
                        }
                        break;
                    }
                    break;
                }
                case -1: {
                    if (key == keySoftRight) {
                        MyMidlet.screenState = 50;
                        this.repaint();
                        this.backImage = null;
                        this.helpImage = null;
                        System.gc();
                    }
                    if (key == keySoftLeft) {
                        ++MainGameCanvas.aboutIndex;
                        if (MainGameCanvas.aboutIndex > 2) {
                            MainGameCanvas.aboutIndex = 0;
                            break;
                        }
                        break;
                    }
                    break;
                }
                // A key on state 20 starts play and releases the press-key image.
                case 20: {
                    MyMidlet.screenState = 102;
                    this.pressKeyImage = null;
                    System.gc();
                    break;
                }
            }
            // Play input: game actions and raw key codes are both checked, so either mapping can
            // set the direction. Keypad 1 to 9 give eight directions around 5, and keyCode keeps
            // the digit (0 becomes 10, # 35 and * 42).
            if (MyMidlet.screenState == 102) {
                // getGameAction maps device keys to UP, DOWN, LEFT, RIGHT and FIRE. FIRE sets
                // actionCode 2, the same value key 5 sets below.
                switch (this.getGameAction(key)) {
                    case UP: {
                        this.moveY = -1;
                        break;
                    }
                    case DOWN: {
                        this.moveY = 1;
                        break;
                    }
                    case LEFT: {
                        this.moveX = -1;
                        break;
                    }
                    case RIGHT: {
                        this.moveX = 1;
                        break;
                    }
                    case FIRE: {
                        this.actionCode = 2;
                        break;
                    }
                }
                switch (key) {
                    case keyUp: {
                        this.moveY = -1;
                        break;
                    }
                    case keyDown: {
                        this.moveY = 1;
                        break;
                    }
                    case keyLeft: {
                        this.moveX = -1;
                        break;
                    }
                    case keyRight: {
                        this.moveX = 1;
                        break;
                    }
                    case KEY_NUM0: {
                        this.keyCode = 10;
                        break;
                    }
                    case KEY_NUM1: {
                        this.keyCode = 1;
                        this.moveX = -1;
                        this.moveY = -1;
                        break;
                    }
                    case KEY_NUM2: {
                        this.keyCode = 2;
                        this.moveY = -1;
                        break;
                    }
                    case KEY_NUM3: {
                        this.keyCode = 3;
                        this.moveX = 1;
                        this.moveY = -1;
                        break;
                    }
                    case KEY_NUM4: {
                        this.keyCode = 4;
                        this.moveX = -1;
                        break;
                    }
                    case KEY_NUM5: {
                        this.keyCode = 5;
                        this.actionCode = 2;
                        break;
                    }
                    case KEY_NUM6: {
                        this.keyCode = 6;
                        this.moveX = 1;
                        break;
                    }
                    case KEY_NUM7: {
                        this.keyCode = 7;
                        this.moveX = -1;
                        this.moveY = 1;
                        break;
                    }
                    case KEY_NUM8: {
                        this.keyCode = 8;
                        this.moveY = 1;
                        break;
                    }
                    case KEY_NUM9: {
                        this.keyCode = 9;
                        this.moveX = 1;
                        this.moveY = 1;
                        break;
                    }
                    case KEY_POUND: {
                        this.keyCode = 35;
                        break;
                    }
                    case KEY_STAR: {
                        this.keyCode = 42;
                        break;
                    }
                }
            }
        }
        else if (MyMidlet.screenState == 777) {
            // * sends the stage-offer SMS. Success advances stageIndex and moves to state 101.
            // Failure falls back to the main menu exactly as # does, reloading any released title
            // images and clearing idleTimer.
            if (key == KEY_STAR) {
                if (this.sendSms(this.phoneNumber, this.gameCodePrefix + this.creditsPayload)) {
                    ++MyMidlet.stageIndex;
                    MyMidlet.screenState = 101;
                    this.repaint();
                }
                else {
                    try {
                        if (this.logoImage == null) {
                            this.logoImage = Image.createImage("/mainlogo.png");
                        }
                        if (this.menuBackgroundImage == null) {
                            this.menuBackgroundImage = Image.createImage("/menuscreen.png");
                        }
                        if (this.introImage == null) {
                            this.introImage = Image.createImage("/screen_intro.png");
                        }
                        if (this.cursorImage == null) {
                            this.cursorImage = Image.createImage("/biao.png");
                        }
                    }
                    catch (IOException ex) {}
                    MyMidlet.screenState = 50;
                    MainGameCanvas.idleTimer = 0;
                    this.repaint();
                }
            }
            else if (key == KEY_POUND) {
                try {
                    if (this.logoImage == null) {
                        this.logoImage = Image.createImage("/mainlogo.png");
                    }
                    if (this.menuBackgroundImage == null) {
                        this.menuBackgroundImage = Image.createImage("/menuscreen.png");
                    }
                    if (this.introImage == null) {
                        this.introImage = Image.createImage("/screen_intro.png");
                    }
                    if (this.cursorImage == null) {
                        this.cursorImage = Image.createImage("/biao.png");
                    }
                }
                catch (IOException ex) {}
                MyMidlet.screenState = 50;
                MainGameCanvas.idleTimer = 0;
                this.repaint();
            }
        }
        else if (MyMidlet.screenState == 778) {
            // The lives offer returns to play (state 102) whatever the outcome. Only a successful
            // send adds 3 lives.
            if (key == KEY_STAR) {
                if (this.sendSms(this.phoneNumber, this.gameCodePrefix + this.scorePayload)) {
                    this.midlet.lives += 3;
                    MyMidlet.screenState = 102;
                    this.repaint();
                }
                else {
                    MyMidlet.screenState = 102;
                    this.repaint();
                }
            }
            else if (key == KEY_POUND) {
                MyMidlet.screenState = 102;
                this.repaint();
            }
        }
        else if (MyMidlet.screenState == 887) {
            // Fire confirms the network mode and opens the forum menu. Up and down move between
            // the two options without wrapping, and repaint shows the change.
            switch (key) {
                case keyFire: {
                    if (MainGameCanvas.networkMode == 0) {
                        // Only 0 and 1 can occur, since the up and down keys below clamp
                        // networkMode to that range. The chosen base URL is used by every later
                        // request.
                        MainGameCanvas.serverBaseUrl = MainGameCanvas.intranetBaseUrl;
                    }
                    else if (MainGameCanvas.networkMode == 1) {
                        MainGameCanvas.serverBaseUrl = MainGameCanvas.internetBaseUrl;
                    }
                    MyMidlet.screenState = 888;
                    break;
                }
                case keyDown: {
                    // networkMode is clamped to 0..1 and subMenuIndex below to 0..3. Neither wraps.
                    if (MainGameCanvas.networkMode < 1) {
                        ++MainGameCanvas.networkMode;
                        break;
                    }
                    break;
                }
                case keyUp: {
                    if (MainGameCanvas.networkMode > 0) {
                        --MainGameCanvas.networkMode;
                        break;
                    }
                    break;
                }
            }
            this.repaint();
        }
        else if (MyMidlet.screenState == 888) {
            // Forum menu: the right soft key goes back to the in-game menu. Fire starts the
            // request for the selected entry and then sets state 200, except entry 2, which
            // switches the display to the post form.
            switch (key) {
                case keySoftRight: {
                    MyMidlet.screenState = 200;
                    break;
                }
                case keyFire: {
                    switch (MainGameCanvas.subMenuIndex) {
                        // requestState is set before download so that onStatus, called back by the
                        // downloader, reports these events as a notice load.
                        case 0: {
                            MainGameCanvas.requestState = MainGameCanvas.STATE_LOAD;
                            // The whole URL is trimmed after concatenation.
                            MainGameCanvas.downloader.download((MainGameCanvas.serverBaseUrl + "c=getNotify&j=" + MainGameCanvas.appId).trim());
                            MyMidlet.screenState = 200;
                            break;
                        }
                        case 1: {
                            MainGameCanvas.requestState = MainGameCanvas.STATE_LIST;
                            MainGameCanvas.pageIndex = 0;
                            MainGameCanvas.downloader.download((MainGameCanvas.serverBaseUrl + "c=getMSG&j=" + MainGameCanvas.appId + "&type=" + 0 + "&rc=5&page=1").trim());
                            MyMidlet.screenState = 200;
                            break;
                        }
                        case 2: {
                            this.showForumForm();
                            break;
                        }
                        case 3: {
                            MainGameCanvas.requestState = MainGameCanvas.STATE_LIST;
                            MainGameCanvas.pageIndex = 0;
                            MainGameCanvas.downloader.download((MainGameCanvas.serverBaseUrl + "c=getMSG&j=" + MainGameCanvas.appId + "&type=" + 1 + "&rc=5&page=1").trim());
                            MyMidlet.screenState = 200;
                            break;
                        }
                    }
                    break;
                }
                case keyDown: {
                    if (MainGameCanvas.subMenuIndex < 3) {
                        ++MainGameCanvas.subMenuIndex;
                        break;
                    }
                    break;
                }
                case keyUp: {
                    if (MainGameCanvas.subMenuIndex > 0) {
                        --MainGameCanvas.subMenuIndex;
                        break;
                    }
                    break;
                }
            }
        }
    }

    /**
     * Clearing movement on release means play sees a direction only while the key is held.
     */
    public void keyReleased(final int key) {
        this.moveY = 0;
        this.moveX = 0;
        this.keyCode = 0;
        this.actionCode = 0;
    }

    /**
     * Draws one rectangle of an image at (x, y). The clip is limited to the destination rectangle
     * and the whole image is drawn shifted so the chosen rectangle lands exactly there.
     */
    public void drawFrame(final Image image, final int[] frames, int frame, final int variant, final int x, final int y) {
        // Each frame takes four ints (x, y, width, height). Frame 3 reads frames[12..15], and
        // variant steps x by whole frame widths to pick a variant in a horizontal strip.
        frame <<= 2;
        final int frameX = frames[frame++];
        final int frameY = frames[frame++];
        final int width = frames[frame++];
        final int height = frames[frame++];
        final int sourceX = frameX + variant * width;
        // clipRect only narrows the current clip, so the clip is first reset to the full screen.
        // Otherwise a clip left by an earlier call would cut this draw.
        this.activeGraphics.setClip(0, 0, this.screenWidth, this.screenHeight);
        this.activeGraphics.clipRect(x, y, width, height);
        this.activeGraphics.drawImage(image, x - sourceX, y - frameY, 20);
    }

    /**
     * Blits the width-by-height rectangle at (sourceX, sourceY) to (x, y) with the clip-and-offset
     * technique. Copying source (16, 32) to (50, 60) draws the full image at (34, 28) while only
     * 50..50+width by 60..60+height is visible.
     */
    public void drawSubImage(final Image image, final int sourceX, final int sourceY, final int width, final int height, final int x, final int y) {
        this.activeGraphics.setClip(0, 0, this.screenWidth, this.screenHeight);
        this.activeGraphics.clipRect(x, y, width, height);
        this.activeGraphics.drawImage(image, x - sourceX, y - sourceY, 20);
    }

    public void drawSubImageClipped(final Image image, final int sourceX, final int sourceY, final int width, final int height, final int x, final int y, final int areaX, final int areaY, final int areaWidth, final int areaHeight) {
        // The clip is the area rectangle first, then narrowed to the sprite's destination, which
        // is offset by the area origin (areaX, areaY). A sprite outside the area draws nothing.
        this.activeGraphics.setClip(areaX, areaY, areaWidth, areaHeight);
        this.activeGraphics.clipRect(x + areaX, y + areaY, width, height);
        this.activeGraphics.drawImage(image, x + areaX - sourceX, y + areaY - sourceY, 20);
    }

    /**
     * Each frame record is 6 signed bytes: dx, dy, width, height, then source x and y stored as
     * value minus 128. Frame 38 starts at offset 228. A stored -128 means source 0 and 127 means
     * 255.
     */
    public void drawSprite(final Image image, final int x, final int y, final int frame, final byte[] records) {
        int offset = frame * 6;
        final byte dx = records[offset++];
        final byte dy = records[offset++];
        final byte width = records[offset++];
        // A width of 0 marks an empty frame, which draws nothing.
        if (width == 0) {
            return;
        }
        final byte height = records[offset++];
        // Adding 128 turns the stored signed bytes back into sheet coordinates 0 to 255. The two
        // source reads happen left to right, x before y.
        this.drawSubImage(image, records[offset++] + 128, records[offset++] + 128, width, height, x + dx, y + dy);
    }

    /**
     * Reads the same 6-byte record as drawSprite but draws through drawSubImageClipped, so x and y
     * are relative to the area origin and the sprite is cut to the area.
     */
    public void drawSpriteClipped(final Image image, final int x, final int y, final int frame, final byte[] records, final int areaX, final int areaY, final int areaWidth, final int areaHeight) {
        int offset = frame * 6;
        final byte dx = records[offset++];
        final byte dy = records[offset++];
        final byte width = records[offset++];
        if (width == 0) {
            return;
        }
        final byte height = records[offset++];
        this.drawSubImageClipped(image, records[offset++] + 128, records[offset++] + 128, width, height, x + dx, y + dy, areaX, areaY, areaWidth, areaHeight);
    }

    /**
     * Draws the whole image at (x, y) through drawSubImage, so the clip is reset to the full
     * screen and then narrowed to the image bounds.
     */
    public void drawImageAt(final Image image, final int x, final int y) {
        this.drawSubImage(image, 0, 0, image.getWidth(), image.getHeight(), x, y);
    }

    /**
     * Draws count actors whose indices come from slots. Only actors with cycles 0 are drawn. Each
     * one redraws the HUD texts (lives, stage progress, stage index, countdown) before its sprite,
     * at twice its cell coordinates minus 8.
     */
    public void drawActors(final ScrollCursor[] actors, final int[] slots, final int count) {
        for (int i = 0; i < count; ++i) {
            final int slot = slots[i];
            switch (actors[slot].cycles) {
                case 0: {
                    this.activeGraphics.setColor(0);
                    this.activeGraphics.drawString("×" + this.midlet.lives, 29, 193, 20);
                    this.activeGraphics.setColor(0);
                    this.activeGraphics.drawString("" + MyMidlet.stageProgress, 108, 193, 20);
                    this.activeGraphics.setColor(0);
                    this.activeGraphics.drawString("     " + MyMidlet.stageIndex, 102, 172, 20);
                    this.activeGraphics.setColor(0);
                    boolean hundredsDrawn = false;
                    // Digits are drawn one at a time at x 29, 39 and 49, and leading zeros are
                    // hidden. With idleTimer 2150 the countdown is 85: the hundreds digit is
                    // skipped, 8 is drawn at 39 and 5 at 49.
                    int countdown = 300 - MainGameCanvas.idleTimer / 10;
                    if (countdown / 100 > 0) {
                        this.activeGraphics.drawString("" + countdown / 100, 29, 171, 20);
                        hundredsDrawn = true;
                    }
                    countdown %= 100;
                    if (countdown / 10 != 0 || hundredsDrawn) {
                        this.activeGraphics.drawString("" + countdown / 10, 39, 171, 20);
                    }
                    countdown %= 10;
                    this.activeGraphics.drawString("" + countdown, 49, 171, 20);
                    // The frame is firstFrame plus position, so an actor animates by moving
                    // position within its run of frame records.
                    this.drawSprite(this.spritesImage, actors[slot].baseX * 2 - 8, actors[slot].baseY * 2 - 8, actors[slot].firstFrame + actors[slot].position, this.spriteData);
                    break;
                }
            }
        }
    }

    /**
     * Needs screenWidth and screenHeight set first. Its Graphics is the target that drawBackground
     * and drawMaze switch activeGraphics to.
     */
    public void createBackBuffer() {
        this.backBuffer = Image.createImage(this.screenWidth, this.screenHeight);
        this.backBufferGraphics = this.backBuffer.getGraphics();
    }

    /**
     * Loads the frame image and sprite sheets (null when a file is missing) and has the midlet
     * fill the preallocated record arrays, whose sizes of 360 and 48 bytes bound how many records
     * fit.
     */
    public void loadSprites() {
        this.marcoImage = this.loadImage("/Marco.png");
        this.spritesImage = this.loadImage("/Sprites.png");
        this.extraImage = this.loadImage("/Extra.png");
        this.midlet.readResource(this.spriteData, "/Sprites.cor");
        this.midlet.readResource(this.extraData, "/Extra.cor");
    }

    /**
     * Collects garbage before and after decoding to leave heap room for the image. On IOException
     * it prints the name and returns null, so callers must tolerate a null image.
     */
    public Image loadImage(final String name) {
        System.gc();
        try {
            final Image image = Image.createImage(name);
            System.gc();
            return image;
        }
        catch (IOException ex) {
            System.out.println("Error leyendo PNG: " + name);
            return null;
        }
    }

    /**
     * Queues a fill and an image for the next paintPending. A flashFrames of 1 makes one fill and
     * then drops to 0.
     */
    public void showFlashImage(final String name, final int pendingFlashColor) {
        this.pendingFlashColor = pendingFlashColor;
        this.flashFrames = 1;
        this.pendingImage = this.loadImage(name);
    }

    /**
     * Unlike showFlashImage, this draws at once on activeGraphics: a full-screen fill, then the
     * image centred. The reference is dropped as soon as it is drawn.
     */
    public void showScreenImage(final String name, final int color) {
        this.fillScreen(color);
        this.pendingImage = this.loadImage(name);
        if (this.pendingImage != null) {
            this.drawSubImage(this.pendingImage, 0, 0, this.pendingImage.getWidth(), this.pendingImage.getHeight(), (this.screenWidth - this.pendingImage.getWidth()) / 2, (this.screenHeight - this.pendingImage.getHeight()) / 2);
            this.pendingImage = null;
            System.gc();
        }
    }

    /**
     * Resets the clip first so that a clip left by a sprite draw cannot limit the fill.
     */
    public void fillScreen(final int color) {
        this.activeGraphics.setClip(0, 0, this.screenWidth, this.screenHeight);
        this.activeGraphics.setColor(color);
        this.activeGraphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
    }

    /**
     * Applies queued work: a fill while flashFrames is non-zero (a negative count fills without
     * ever counting down), the pending image centred, then the midlet's redraw flags.
     */
    public void paintPending() {
        if (this.flashFrames != 0) {
            this.fillScreen(this.pendingFlashColor);
            if (this.flashFrames > 0) {
                --this.flashFrames;
            }
        }
        if (this.pendingImage != null) {
            // In state 1000 or above the image is not drawn but is still released, so a queued
            // image never outlives one call.
            if (MyMidlet.screenState < 1000) {
                this.drawSubImage(this.pendingImage, 0, 0, this.pendingImage.getWidth(), this.pendingImage.getHeight(), (this.screenWidth - this.pendingImage.getWidth()) / 2, (this.screenHeight - this.pendingImage.getHeight()) / 2);
            }
            this.pendingImage = null;
            System.gc();
        }
        this.checkFlags();
    }

    /**
     * Each flag is cleared before its redraw, so one request causes one redraw.
     */
    public void checkFlags() {
        if (MyMidlet.levelFinished) {
            MyMidlet.levelFinished = false;
            this.drawLevel();
        }
        if (this.midlet.gameScreenDirty) {
            this.midlet.gameScreenDirty = false;
            this.drawGameScreen();
        }
    }

    public void noOp4() {
    }

    public void noOp5() {
    }

    /**
     * Rebuilds the midlet's menu for the given reason. 0 and 1 are selectable lists ending with a
     * sound option pair; 2 and 3 are fixed lines; 4 to 6 are wrapped text pages. Any other value
     * leaves the menu unchanged. The number after each label is passed to the midlet as that
     * item's value.
     */
    public void showMenu(final int reason) {
        switch (reason) {
            case 0: {
                this.midlet.clearMenuItems();
                this.midlet.addMenuItemWithValue(0, "JUGAR", 0);
                this.midlet.addMenuOptions(0, new String[]{"SONIDO OFF", "SONIDO ON"}, 10, this.midlet.soundOption);
                this.midlet.addMenuItemWithValue(0, "INSTRUCCIONES", 6);
                this.midlet.addMenuItemWithValue(0, "ACERCA DE]]]", 7);
                this.midlet.addMenuItemWithValue(0, "SALIR", 9);
                this.midlet.selectFirstMenuItem();
                break;
            }
            case 1: {
                this.midlet.clearMenuItems();
                this.midlet.addMenuItemWithValue(0, "CONTINUAR", 1);
                // The next-level entry appears only once the midlet marks the level unlocked.
                if (this.midlet.unlocked) {
                    this.midlet.addMenuItemWithValue(0, "SIGUIENTE NIVEL", 5);
                }
                this.midlet.addMenuOptions(0, new String[]{"SONIDO OFF", "SONIDO ON"}, 10, this.midlet.soundOption);
                this.midlet.addMenuItemWithValue(0, "TERMINAR", 8);
                this.midlet.addMenuItemWithValue(0, "SALIR", 9);
                this.midlet.selectFirstMenuItem();
                break;
            }
            case 2: {
                this.midlet.clearMenuItems();
                this.midlet.addMenuItem(0, "FIN DEL JUEGO");
                this.midlet.openMenu();
                break;
            }
            case 3: {
                this.midlet.clearMenuItems();
                this.midlet.addMenuItem(0, "TECLA 2:");
                this.midlet.addMenuItem(0, "MOVER ARRIBA");
                this.midlet.addMenuItem(0, "TECLA 8:");
                this.midlet.addMenuItem(0, "MOVER ABAJO");
                this.midlet.addMenuItem(0, "TECLA 4:");
                this.midlet.addMenuItem(0, "MOVER IZQUIERDA");
                this.midlet.addMenuItem(0, "TECLA 6:");
                this.midlet.addMenuItem(0, "MOVER DERECHA");
                this.midlet.openMenu();
                break;
            }
            case 4: {
                this.midlet.clearMenuItems();
                // Wraps with the large glyph widths within areaWidth, so setTextArea must have set
                // the area first.
                this.midlet.addWrappedText(0, "LAS CHICAS MAS SUGERENTES DE LA GALAXIA SE ESCONDEN TRAS EL TABLERO]", this.largeCharWidths, 2, this.areaWidth);
                this.midlet.openMenu();
                break;
            }
            case 5: {
                this.midlet.clearMenuItems();
                this.midlet.addWrappedText(0, "RELLENA LA SUPERFICIE DE LA PANTALLA Y NO DEJES QUE LOS ENEMIGOS CRUCEN TU ESTELA]", this.largeCharWidths, 2, this.areaWidth);
                this.midlet.openMenu();
                break;
            }
            case 6: {
                this.midlet.clearMenuItems();
                this.midlet.addWrappedText(0, "DESARROLLADO POR EXAMPLE STUDIO EXAMPLESTUDIO]EXAMPLE", this.largeCharWidths, 2, this.areaWidth);
                this.midlet.openMenu();
                break;
            }
        }
    }

    /**
     * Switches activeGraphics to the back buffer, and later draws keep going there until it is
     * reassigned. It then blacks the buffer and tiles frame 59 in 16 px steps, clipped to the area
     * at (16, 16) with width 220 and height 176.
     */
    public void drawBackground() {
        this.activeGraphics = this.backBufferGraphics;
        this.fillScreen(0);
        // The outer loop steps y below 220 and the inner loop steps x below 176. drawSpriteClipped
        // takes x before y.
        for (int i = 0; i < 220; i += 16) {
            for (int j = 0; j < 176; j += 16) {
                this.drawSpriteClipped(this.spritesImage, j, i, 59, this.spriteData, 16, 16, 220, 176);
            }
        }
    }

    /**
     * Redraws only the main-menu cursor column. A white block from (147, 54) wipes the old cursor,
     * then the cursor is drawn at y 50 + 17 * mainMenuIndex.
     */
    public void drawSelector() {
        this.activeGraphics.setClip(0, 0, this.screenWidth, this.screenHeight);
        this.activeGraphics.setColor(16777215);
        // The width of screenWidth reaches past the right edge, which the full-screen clip set
        // just above cuts off.
        this.activeGraphics.fillRect(147, 54, this.screenWidth, 120);
        this.activeGraphics.drawImage(this.cursorImage, 147, 50 + MainGameCanvas.mainMenuIndex * 17, 20);
    }

    /**
     * With menuState 0 the back buffer is copied to the screen first. The text area is then set to
     * the map's pixel size at (16, 16) and the whole target is filled white.
     */
    public void drawLevel() {
        if (MyMidlet.menuState == 0) {
            this.drawImageAt(this.backBuffer, 0, 0);
        }
        // Cells are 2 px, so a 70 by 80 cell map gives a 140 by 160 text area.
        this.setTextArea(16, 16, MyMidlet.mapWidth * 2, MyMidlet.mapHeight * 2);
        this.activeGraphics.setColor(16777215);
        this.activeGraphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
    }

    public void onGameStart() {
    }

    public void noOp3() {
    }

    /**
     * Picks the reveal picture by stageCycle and then builds the maze. drawMaze reads this image's
     * size, so it must be loaded first.
     */
    public void loadChatImage() {
        this.chatImage = this.loadImage("/Chatis" + this.midlet.stageCycle + ".png");
        this.drawMaze();
    }

    /**
     * Draws a play frame: the prebuilt maze from the back buffer, the actors, the trail being
     * drawn while playerState is 10, then the frame strip at y 168, the HUD and the player sprite
     * last, on top of everything.
     */
    public void drawGameScreen() {
        this.drawImageAt(this.backBuffer, 0, 0);
        this.drawActors(MyMidlet.sprites, this.midlet.freeList, this.midlet.poolSize);
        // The trail is traced in colour 0 starting from the point the midlet recorded as its
        // start.
        if (MyMidlet.playerState == 10) {
            this.drawTrace(this.midlet.trailStartX, this.midlet.trailStartY, 0);
        }
        // The frame strip and the HUD text are drawn after the actors, so the HUD always sits on
        // top.
        this.drawImageAt(this.marcoImage, 0, 168);
        this.activeGraphics.setColor(0);
        this.activeGraphics.drawString("×" + this.midlet.lives, 29, 193, 20);
        this.activeGraphics.setColor(0);
        this.activeGraphics.drawString("" + MyMidlet.stageProgress, 108, 193, 20);
        this.activeGraphics.setColor(0);
        this.activeGraphics.drawString("     " + MyMidlet.stageIndex, 102, 172, 20);
        this.activeGraphics.setColor(0);
        boolean hundredsDrawn = false;
        int countdown = 300 - MainGameCanvas.idleTimer / 10;
        if (countdown / 100 > 0) {
            this.activeGraphics.drawString("" + countdown / 100, 29, 171, 20);
            hundredsDrawn = true;
        }
        countdown %= 100;
        if (countdown / 10 != 0 || hundredsDrawn) {
            this.activeGraphics.drawString("" + countdown / 10, 39, 171, 20);
        }
        countdown %= 10;
        this.activeGraphics.drawString("" + countdown, 49, 171, 20);
        // The player frame alternates by timer. idleTimer % 10 of 4 to 9 gives tile 2 (frame 38)
        // and 0 to 3 gives tile 6 (frame 42).
        if (MainGameCanvas.idleTimer % 10 >= 4) {
            this.midlet.playerTile = 2;
        }
        else {
            this.midlet.playerTile = 6;
        }
        // While the fast effect is active the player sprite blinks on every other tick.
        if ((!this.midlet.accelerateActive || (this.midlet.boostTimer & 0x1) == 0x0)) {
            this.drawSprite(this.spritesImage, this.midlet.cursorX * 2 - 8, this.midlet.cursorY * 2 - 8, 36 + this.midlet.playerTile, this.spriteData);
        }
    }

    // Follows the outline of cells equal to the one at (x, y) and draws it in the given color.
    public void drawTrace(final int x, final int y, final int color) {
        this.activeGraphics.setClip(0, 0, this.screenWidth, this.screenHeight);
        // Directions are 0 up, 1 right, 2 down and 3 left, and -1 means none yet. Each pass picks
        // a new direction, extends a straight run as far as equal cells allow, then fills that run
        // as a 2 px wide bar.
        int direction = -1;
        final int startX = x;
        final int startY = y;
        int cellX = x;
        int cellY = y;
        final byte value = MyMidlet.gridData[y * MyMidlet.mapWidth + cellX];
        boolean tracing = true;
        while (tracing) {
            final int runX = cellX;
            final int runY = cellY;
            // Candidates are tried in the order right, down, left, up, and never the opposite of
            // the last direction, so the trace cannot step straight back. If no candidate matches,
            // the outer loop ends.
            if (direction != 3 && this.midlet.cellEquals(cellX + 1, cellY, value)) {
                direction = 1;
                ++cellX;
            }
            else if (direction != 0 && this.midlet.cellEquals(cellX, cellY + 1, value)) {
                direction = 2;
                ++cellY;
            }
            else if (direction != 1 && this.midlet.cellEquals(cellX - 1, cellY, value)) {
                direction = 3;
                --cellX;
            }
            else {
                if (direction == 2 || !this.midlet.cellEquals(cellX, cellY - 1, value)) {
                    break;
                }
                direction = 0;
                --cellY;
            }
            // Starts at 2 because the run already spans the cell it left and the cell it just
            // entered.
            int runLength = 2;
            while (true) {
                // Reaching the start cell ends the whole trace after this run is drawn. This check
                // comes before extending, so a run stops exactly at the start.
                if (startX == cellX && startY == cellY) {
                    tracing = false;
                    break;
                }
                if (direction == 0 && this.midlet.cellEquals(cellX, cellY - 1, value)) {
                    --cellY;
                }
                else if (direction == 1 && this.midlet.cellEquals(cellX + 1, cellY, value)) {
                    ++cellX;
                }
                else if (direction == 2 && this.midlet.cellEquals(cellX, cellY + 1, value)) {
                    ++cellY;
                }
                else {
                    if (direction != 3 || !this.midlet.cellEquals(cellX - 1, cellY, value)) {
                        break;
                    }
                    --cellX;
                }
                ++runLength;
            }
            this.activeGraphics.setColor(color);
            switch (direction) {
                case 0: {
                    // A run covers runLength cells at 2 px each. Going up from y 9 with runLength 5,
                    // the rectangle starts at cell 9 - 5 + 1 = 5, i.e. 10 px.
                    this.activeGraphics.fillRect(runX * 2, (runY - runLength + 1) * 2, 2, runLength * 2);
                    continue;
                }
                case 1: {
                    // Right and down runs start at the run's first cell. A right run from x 4 with
                    // runLength 3 fills pixels 8 to 13.
                    this.activeGraphics.fillRect(runX * 2, runY * 2, runLength * 2, 2);
                    continue;
                }
                case 2: {
                    this.activeGraphics.fillRect(runX * 2, runY * 2, 2, runLength * 2);
                    continue;
                }
                case 3: {
                    // Left and up runs are drawn from their far end, so the rectangle begins
                    // runLength - 1 cells before runX.
                    this.activeGraphics.fillRect((runX - runLength + 1) * 2, runY * 2, runLength * 2, 2);
                    continue;
                }
            }
        }
    }

    /**
     * Draws the pause image 40 px above centre on activeGraphics, but only while paused.
     */
    public void drawPauseOverlay() {
        if (MainGameCanvas.pausedFlag == 1) {
            this.drawImageAt(this.pauseImage, (this.screenWidth - this.pauseImage.getWidth()) / 2, (this.screenHeight - this.pauseImage.getHeight()) / 2 - 40);
        }
    }

    /**
     * Builds the maze in the back buffer: tiles frame 54 + stageCycle clipped to the picture's
     * size, writes the SMS hint in red at the top right, reveals the picture over claimed cells
     * (value 2), then outlines one border of cells of value 1.
     */
    public void drawMaze() {
        this.activeGraphics = this.backBufferGraphics;
        for (int i = 0; i < 220; i += 16) {
            for (int j = 0; j < 176; j += 16) {
                // The area is placed at (0, 0) and sized by chatImage, so loadChatImage must have
                // loaded it first.
                this.drawSpriteClipped(this.spritesImage, j, i, 54 + this.midlet.stageCycle, this.spriteData, 0, 0, this.chatImage.getWidth(), this.chatImage.getHeight());
            }
        }
        this.activeGraphics.setClip(0, 0, this.screenWidth, this.screenHeight);
        this.activeGraphics.setColor(16711680);
        this.activeGraphics.drawString("*键发送短信", this.screenWidth - 85, 0, 20);
        // Reveal the picture over every horizontal run of claimed cells.
        for (int y = 0; y < MyMidlet.mapHeight; ++y) {
            int x = 0;
            while (x < MyMidlet.mapWidth) {
                if (MyMidlet.gridData[y * MyMidlet.mapWidth + x] == 2) {
                    final int runStart = x++;
                    int runLength = 1;
                    while (x < MyMidlet.mapWidth && MyMidlet.gridData[y * MyMidlet.mapWidth + x] == 2) {
                        ++x;
                        ++runLength;
                    }
                    // Copies a run from the picture to the same place. Cells 3 to 6 of row 5 copy
                    // source x 6, y 10, width 8, height 2 to x 6, y 10.
                    this.drawSubImage(this.chatImage, runStart * 2, y * 2, runLength * 2, 2, runStart * 2, y * 2);
                }
                else {
                    ++x;
                }
            }
        }
        // Trace the border starting from the first top-left corner found.
        search:
        for (int row = 0; row < MyMidlet.mapHeight - 1; ++row) {
            // Scans row by row for the first cell of value 1 whose right and lower neighbours are
            // also 1, then traces from there once. The labelled break stops both loops.
            for (int col = 0; col < MyMidlet.mapWidth - 1; ++col) {
                if (MyMidlet.gridData[row * MyMidlet.mapWidth + col] == 1 && MyMidlet.gridData[row * MyMidlet.mapWidth + col + 1] == 1 && MyMidlet.gridData[(row + 1) * MyMidlet.mapWidth + col] == 1) {
                    this.drawTrace(col, row, 9001513);
                    break search;
                }
            }
        }
        int meterLevel = 7 - MyMidlet.stageProgress * 8 / 90;
        if (meterLevel < 0) {
            meterLevel = 0;
        }
        else if (meterLevel > 7) {
            meterLevel = 7;
        }
    }

    /**
     * Sets where text is placed and the box alignment works within. The text cursor goes back to
     * the top left.
     */
    public void setTextArea(final int drawX, final int drawY, final int areaWidth, final int areaHeight) {
        this.drawX = drawX;
        this.drawY = drawY;
        this.areaWidth = areaWidth;
        this.areaHeight = areaHeight;
        this.textCursorX = 0;
        this.textCursorY = 0;
    }

    public void clearFont() {
        this.fontImage = null;
        this.charWidths = null;
    }

    /**
     * Glyph g sits at column g % charsPerRow and row g / charsPerRow of the sheet, starting at
     * (fontX, fontY). Setting a font also resets the cursor and both spacings to 1.
     */
    public void setFont(final Image fontImage, final int fontX, final int fontY, final int charWidth, final int charHeight, final int charsPerRow, final int[] charWidths) {
        this.fontImage = fontImage;
        this.fontX = fontX;
        this.fontY = fontY;
        this.charWidth = charWidth;
        this.charHeight = charHeight;
        this.charsPerRow = charsPerRow;
        this.charWidths = charWidths;
        this.textCursorX = 0;
        this.textCursorY = 0;
        this.letterSpacing = 1;
        this.lineSpacing = 1;
    }

    public void setSpacing(final int letterSpacing, final int lineSpacing) {
        this.letterSpacing = letterSpacing;
        this.lineSpacing = lineSpacing;
    }

    /**
     * Sums each glyph's width plus letterSpacing and removes the last spacing. With
     * smallCharWidths and spacing 1, "12" is 1 + 1 + 4 = 6. Empty input returns minus
     * letterSpacing.
     */
    public int measureText(final byte[] bytes) {
        int width = 0;
        for (int i = 0; i < bytes.length; ++i) {
            // Bytes below '0', non-ASCII bytes included since they are negative, use the width at
            // index 10.
            final int glyph = bytes[i] - 48;
            width += this.charWidths[(glyph >= 0) ? glyph : 10] + this.letterSpacing;
        }
        return width - this.letterSpacing;
    }

    public void drawInArea(final Image image) {
        this.drawSubImage(image, this.drawX, this.drawY, this.areaWidth, this.areaHeight, this.drawX, this.drawY);
    }

    /**
     * Starts at the area's left edge on the current line. After the call the cursor has moved down
     * one line.
     */
    public void drawAlignedText(final String text, final int align) {
        this.textCursorX = 0;
        this.drawTextAt(text, this.textCursorX, this.textCursorY, align);
    }

    /**
     * Draws glyph text relative to the area origin. Align bit 2 centres horizontally, 1
     * right-aligns, 8 centres vertically and 4 bottom-aligns. With areaWidth 100 and a text 40
     * wide, centring adds 30 to x.
     */
    public void drawTextAt(final String text, final int x, final int y, final int align) {
        final byte[] bytes = text.getBytes();
        int penX = x;
        int penY = y;
        if ((align & 0x2) != 0x0) {
            penX += (this.areaWidth - this.measureText(bytes)) / 2;
        }
        else if ((align & 0x1) != 0x0) {
            penX += this.areaWidth - this.measureText(bytes);
        }
        if ((align & 0x8) != 0x0) {
            penY += (this.areaHeight - this.charHeight) / 2;
        }
        else if ((align & 0x4) != 0x0) {
            penY += this.areaHeight - this.charHeight;
        }
        for (int i = 0; i < bytes.length; ++i) {
            final int glyph = bytes[i] - 48;
            // Bytes below '0' draw nothing and only advance the pen by glyph 10's width.
            if (glyph < 0) {
                penX += this.charWidths[10] + this.letterSpacing;
            }
            else {
                // The glyph sits at column glyph % charsPerRow and row glyph / charsPerRow of the
                // font sheet. With 10 per row, 'C' (67 - 48 = 19) is column 9, row 1.
                this.drawSubImage(this.fontImage, this.fontX + glyph % this.charsPerRow * this.charWidth, this.fontY + glyph / this.charsPerRow * this.charHeight, this.charWidths[glyph], this.charHeight, this.drawX + penX, this.drawY + penY);
                penX += this.charWidths[glyph] + this.letterSpacing;
            }
        }
        // The X cursor keeps the end of the line. Y moves down one line whatever y was passed, so
        // consecutive calls stack lines.
        this.textCursorX = penX;
        this.textCursorY += this.charHeight + this.lineSpacing;
    }

    public void drawMenuOptions(final String[][] texts, final int[][] options) {
        // Centres the block vertically by the row count of options, so texts and options must have
        // the same length. options[i][2] picks the current choice text of row i.
        this.textCursorY = (this.areaHeight - (this.charHeight + this.lineSpacing) * options.length) / 2;
        for (int i = 0; i < texts.length; ++i) {
            // In menu mode 3 the selected row is drawn between > and < markers.
            if (this.midlet.menuMode == 3 && i == this.midlet.selection) {
                this.drawAlignedText(">" + texts[i][options[i][2]] + "<", 2);
            }
            else {
                this.drawAlignedText(texts[i][options[i][2]], 2);
            }
        }
    }

    public void onPlayerDeath() {
    }

    /**
     * Turns each pair of characters into one byte, high digit first. Only digits and uppercase A
     * to F map as hex: "1F" gives 1 * 16 + 15 = 31. A string of odd length reads past its end and
     * throws.
     */
    private static byte[] hexToBytes(final String s) {
        final byte[] array = new byte[s.length() / 2];
        for (int i = 0; i < s.length(); i += 2) {
            // The second character of the pair is read first, as the low nibble.
            final char char1 = s.charAt(i + 1);
            int n;
            if (char1 >= '0' && char1 <= '9') {
                n = char1 - '0';
            }
            else {
                n = char1 - 'A' + 10;
            }
            final char char2 = s.charAt(i);
            int n2;
            if (char2 >= '0' && char2 <= '9') {
                n2 = n + (char2 - '0') * 16;
            }
            else {
                n2 = n + (char2 - 'A' + 10) * 16;
            }
            // Values above 127 wrap when cast to byte, so "FF" is stored as -1.
            array[i / 2] = (byte)n2;
        }
        return array;
    }

    public void initialize() {
    }

    // Sends a text SMS; true only if it was sent and the connection closed cleanly.
    public boolean sendSms(final String number, final String text) {
        // The connection is kept outside the try so it can be closed even when sending fails.
        MessageConnection connection = null;
        boolean sent = true;
        // The address is used both to open the connection and as the message's destination.
        try {
            final String address = "sms://" + number;
            connection = (MessageConnection)Connector.open(address);
            final TextMessage textMessage = (TextMessage)connection.newMessage("text");
            textMessage.setAddress(address);
            textMessage.setPayloadText(text);
            connection.send(textMessage);
        }
        catch (Throwable e) {
            // Throwable is caught, so any failure, including a missing messaging API at run time,
            // just yields false.
            sent = false;
        }
        // If the open failed, the connection is null and the method returns false without closing.
        if (connection != null) {
            try {
                connection.close();
                return sent;
            }
            catch (Exception ex) {
                return false;
            }
        }
        return false;
    }

    /**
     * Decodes one-, two- and three-byte UTF-8 forms into chars. A lead byte with bit 0x20 set is
     * read as three bytes and any other with the top bit set as two: C3 A9 gives (3 << 6) + 0x29 =
     * 0xE9.
     */
    public static String decodeUtf8(final byte[] bytes, final int offset, final int length) {
        // Each byte yields at most one char, so length chars would already be enough; the buffer
        // is twice that.
        final char[] chars = new char[length * 2];
        int i = 0;
        int count = 0;
        while (i < length) {
            try {
                char c;
                if ((bytes[i + offset] & 0x80) != 0x0) {
                    if ((bytes[i + offset] & 0x20) != 0x0) {
                        c = (char)(((bytes[i + offset] & 0xF) << 12) + ((bytes[i + 1 + offset] & 0x3F) << 6) + (bytes[i + 2 + offset] & 0x3F));
                        i += 3;
                    }
                    else {
                        c = (char)(((bytes[i + offset] & 0x1F) << 6) + (bytes[i + 1 + offset] & 0x3F));
                        i += 2;
                    }
                }
                else {
                    // A byte without the top bit is copied as a single char.
                    c = (char)bytes[i + offset];
                    ++i;
                }
                chars[count++] = c;
            }
            catch (Exception ex) {
                // A sequence cut off by the end of the bytes is dropped.
                break;
            }
        }
        return new String(chars, 0, count);
    }

    /**
     * Replaces the canvas with a post form. Its Send and Return commands come back to
     * commandAction on this canvas.
     */
    public void showForumForm() {
        final Form form = new Form("游戏论坛");
        // The name field takes at most 10 chars with the URL constraint. The message field takes
        // 128 of any input.
        this.nameField = new TextField(MainGameCanvas.nameAndMessageLabels[0], "", 10, TextField.URL);
        this.messageField = new TextField(MainGameCanvas.nameAndMessageLabels[1], "", 128, TextField.ANY);
        form.append(this.nameField);
        form.append(this.messageField);
        form.addCommand(this.commandReturn);
        form.addCommand(this.commandSend);
        form.setCommandListener(this);
        // The canvas is no longer shown until commandAction sets it current again.
        MyMidlet.disp.setCurrent(form);
    }

    /**
     * Handles commands from both forum forms. Return goes back to the canvas in state 200. Send
     * posts only when both fields contain more than whitespace, and otherwise shows a warning
     * alert. Next and previous request another page of the same list.
     */
    public void commandAction(final Command command, final Displayable displayable) {
        if (command == this.commandReturn) {
            MyMidlet.disp.setCurrent(MyMidlet.canvas);
            MyMidlet.screenState = 200;
        }
        else if (command == this.commandSend) {
            // Each field is checked for null and for being blank after trimming, so a name made
            // only of spaces is refused.
            if (this.nameField.getString() != null && this.messageField.getString() != null && this.nameField.getString().trim().length() > 0 && this.messageField.getString().trim().length() > 0) {
                this.sendForumPost(this.nameField.getString(), this.messageField.getString());
                MyMidlet.disp.setCurrent(MyMidlet.canvas);
            }
            else {
                MyMidlet.showAlert(MainGameCanvas.noticeTitle, MainGameCanvas.fillTextHint, null, AlertType.WARNING);
            }
        }
        else if (command == this.commandNext) {
            ++MainGameCanvas.pageIndex;
            MainGameCanvas.requestState = MainGameCanvas.STATE_LIST;
            // pageIndex is zero-based and the server's page parameter is one-based. Index 0 asks
            // for page=1, the same page the list was first opened with. Forum item 3 is the
            // featured list, type 1.
            MainGameCanvas.downloader.download((MainGameCanvas.serverBaseUrl + "c=getMSG&j=" + MainGameCanvas.appId + "&type=" + (MainGameCanvas.subMenuIndex == 3 ? 1 : 0) + "&rc=5&page=" + (MainGameCanvas.pageIndex + 1)).trim());
            MyMidlet.screenState = 200;
        }
        else if (command == this.commandPrevious) {
            // Previous never goes below page index 0, but it still downloads again. On the first
            // page it simply reloads page 1.
            if (MainGameCanvas.pageIndex > 0) {
                --MainGameCanvas.pageIndex;
            }
            MainGameCanvas.requestState = MainGameCanvas.STATE_LIST;
            MainGameCanvas.downloader.download((MainGameCanvas.serverBaseUrl + "c=getMSG&j=" + MainGameCanvas.appId + "&type=" + (MainGameCanvas.subMenuIndex == 3 ? 1 : 0) + "&rc=5&page=" + (MainGameCanvas.pageIndex + 1)).trim());
            MyMidlet.screenState = 200;
        }
    }

    /**
     * Both fields are URL-encoded before being put in the query. requestState is set first so
     * onStatus reports this download as a post.
     */
    public void sendForumPost(final String name, final String message) {
        MainGameCanvas.requestState = MainGameCanvas.STATE_SEND;
        MainGameCanvas.downloader.download((MainGameCanvas.serverBaseUrl + "c=sendMSG&j=" + MainGameCanvas.appId + "&uname=" + HttpDownloader.urlEncode(name) + "&msg=" + HttpDownloader.urlEncode(message)).trim());
    }

    /**
     * Downloader callback. Start shows a long-lived notice for the current request kind. Done
     * shows the result; a list download also replaces the display with the message-list form.
     * Progress is shown only for STATE_NONE. Either error code shows the failure notice.
     */
    public void onStatus(final int code, final int percent) {
        switch (code) {
            case HttpDownloader.EVENT_START: {
                String text = null;
                switch (MainGameCanvas.requestState) {
                    case MainGameCanvas.STATE_NONE: {
                        text = MainGameCanvas.gameNote;
                        break;
                    }
                    case MainGameCanvas.STATE_LOAD: {
                        text = "读取游戏告示...";
                        break;
                    }
                    case MainGameCanvas.STATE_SEND: {
                        text = MainGameCanvas.sendingText;
                        break;
                    }
                    case MainGameCanvas.STATE_LIST: {
                        System.out.println("HTTP_STATE_MSGLIST");
                        text = MainGameCanvas.receivingText;
                        break;
                    }
                }
                // A delay of 600000 keeps the start notice up until a later notice replaces it.
                this.showNotice(text, 600000, (byte)0);
                this.repaintNow();
                break;
            }
            case HttpDownloader.EVENT_DONE: {
                switch (MainGameCanvas.requestState) {
                    case MainGameCanvas.STATE_NONE: {
                        this.repaintNow();
                        this.showNotice(MainGameCanvas.downloadDoneText, 1000, (byte)1);
                        break;
                    }
                    case MainGameCanvas.STATE_LOAD: {
                        System.out.println("script_systemMessage() ");
                        this.showNotice(MainGameCanvas.downloader.getDecodedText(), 2000, (byte)0);
                        break;
                    }
                    case MainGameCanvas.STATE_SEND: {
                        this.showNotice(MainGameCanvas.sentText, 500, (byte)0);
                        break;
                    }
                    case MainGameCanvas.STATE_LIST: {
                        this.showNotice(MainGameCanvas.disconnectText, 500, (byte)0);
                        // The downloaded text is passed on for display as a form of forum
                        // messages.
                        this.showMessageList(MainGameCanvas.downloader.getDecodedText());
                        break;
                    }
                }
                this.repaintNow();
                break;
            }
            case HttpDownloader.EVENT_PROGRESS: {
                if (MainGameCanvas.requestState == MainGameCanvas.STATE_NONE) {
                    // Progress percentages are shown only for STATE_NONE.
                    this.showNotice(MainGameCanvas.downloadProgressText + MainGameCanvas.downloader.getProgress() + "%", 1000, (byte)1);
                    break;
                }
                break;
            }
            case HttpDownloader.EVENT_ERROR:
            // Both error codes are handled alike: a two-second failure notice and connectionFailed
            // set.
            case HttpDownloader.ERROR_CODE: {
                this.showNotice(MainGameCanvas.connectFailText, 2000, (byte)0);
                this.connectionFailed = true;
                break;
            }
        }
    }

    /**
     * Collects garbage, then returns to the in-game menu state and asks for a repaint.
     */
    void returnToMenu() {
        System.gc();
        MyMidlet.screenState = 200;
        this.repaint();
    }

    /**
     * Resets scrolling, stores the delay and wraps the text for the overlay that paint draws. The
     * mode argument is not stored.
     */
    public void showNotice(final String text, final int messageDelay, final byte mode) {
        this.messageScroll = 0;
        this.messageDelay = messageDelay;
        // Wrapping to screenWidth - 40 leaves 136 px per line on the fixed 176 px screen.
        MainGameCanvas.messageLines = wrapText(text, this.screenWidth - 40);
        this.messageVisible = true;
    }

    /**
     * serviceRepaints blocks until the pending paint has run, so a notice is on screen before the
     * caller continues.
     */
    public void repaintNow() {
        this.repaint();
        this.serviceRepaints();
    }

    /**
     * Splits text into lines no wider than maxWidth in menuFont, breaking at each '\n' and
     * wherever the width reaches the limit.
     */
    public static String[] wrapText(final String text, final int maxWidth) {
        int lineStart = 0;
        int lineWidth = 0;
        final Vector lines = new Vector();
        // The extra newline makes the loop emit the last line. "ab" becomes the single line "ab",
        // and empty text gives one empty line.
        final String padded = text + '\n';
        for (int i = 0; i < padded.length(); ++i) {
            lineWidth += MainGameCanvas.menuFont.charWidth(padded.charAt(i));
            // On a width break, the character that reached the limit is left out of this line and
            // starts the next one. Its width is not added to the new line, because lineWidth
            // restarts at 0.
            if (lineWidth >= maxWidth || padded.charAt(i) == '\n') {
                lines.addElement(padded.substring(lineStart, i));
                // At a newline, lineStart moves one further so the '\n' appears in neither line.
                lineStart = i;
                if (padded.charAt(i) == '\n') {
                    ++lineStart;
                }
                lineWidth = 0;
            }
        }
        final String[] result = new String[lines.size()];
        for (int j = 0; j < lines.size(); ++j) {
            result[j] = (String)lines.elementAt(j);
        }
        return result;
    }

    public void showMessageList(final String text) {
        final Form form = new Form("游戏论坛");
        // Each '|' becomes a line break, and a width of 999999 means no line is split by width.
        // The lines shown are exactly the '|'-separated fields.
        final String[] lines = wrapText(text.replace('|', '\n'), 999999);
        for (int i = 0; i < lines.length; ++i) {
            form.append(lines[i] + '\n');
            // A separator follows every second line, so each pair of fields forms one message
            // block.
            if (i % 2 == 1) {
                form.append("------------------------\n");
            }
        }
        form.addCommand(this.commandReturn);
        form.addCommand(this.commandNext);
        form.addCommand(this.commandPrevious);
        form.setCommandListener(this);
        MyMidlet.disp.setCurrent(form);
    }
}
