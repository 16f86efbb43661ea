/*
 * Runs a game on its own thread as a fixed-rate loop of about 20 ms per frame. Each frame copies
 * input from the canvas in syncState, steps a numeric screen-state machine in runState, then
 * repaints the canvas synchronously. Play happens on a byte grid, gridData, where 0 is open space,
 * 1 is walkable border, 2 is filled and 3 is the trail being cut. The player walks the border and
 * cuts trails into open space, and carvePath fills the enclosed side once a trail rejoins the
 * border. Traps, turrets and power-ups are small int records whose first element indexes a shared
 * pool of ScrollCursor sprites; buildLevel creates them for each stage and clearLevel drops them.
 * Many fields are static so the canvas can read them directly.
 */
package Zallatro;

import java.io.InputStream;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public class MyMidlet extends MIDlet implements Runnable {
   /**
    * When true, handleDeathEnd finishes a death at once instead of waiting for the death animation
    * to run out.
    */
   static boolean fastDeath;
   /**
    * Grid value in front of the player, recomputed by movePlayer each frame; -1 when the player is
    * not moving or the next cell is off the map.
    */
   static byte nextCell;
   static Display disp;
   static MainGameCanvas canvas;
   Thread thread;
   int quit;
   long frameStart;
   int sleepTime;
   int randIndex;
   int[] randStates;
   int moveX;
   int moveY;
   int inputCode;
   int inputAction;
   int oldMoveX;
   int oldMoveY;
   int oldInputCode;
   int oldInputAction;
   /**
    * runState handles 1, 50 to 52 (result and menu), 100 to 106 (play and stage change) and 1000
    * (timed wait); any other value, such as 200 or 300, does nothing there.
    */
   static int screenState;
   int soundOption;
   int musicVolume;
   boolean gameScreenDirty;
   /**
    * Counts cleared stages modulo 5; startLevel resets it to 0.
    */
   int stageCycle;
   int lives;
   int score;
   /**
    * 1-based stage number. A second trap appears from stage 2 and a turret from stage 3, and it is
    * the value stored as the best stage.
    */
   static int stageIndex;
   /**
    * Frames left for the active power-up effect. Under slowdown, its low bit also halves how often
    * enemies update.
    */
   int boostTimer;
   boolean freezeActive;
   boolean slowdownActive;
   boolean accelerateActive;
   /**
    * Percentage of all grid cells filled, 0..100; forced to 100 once it reaches 80.
    */
   static int stageProgress;
   static int mapWidth;
   static int mapHeight;
   /**
    * Row-major, so cell (x, y) is at y * mapWidth + x.
    */
   static byte[] gridData;
   /**
    * Number of cells equal to 2 across the whole grid after the last carvePath scan, so it
    * includes earlier fills.
    */
   int filledCells;
   /**
    * Nonzero ends the stage at the next advanceFrame; 1 means cleared and leads to the
    * filled-screen states.
    */
   static int stageOutcome;
   int cursorX;
   int cursorY;
   /**
    * 0 up, 1 right, 2 down, 3 left, matching the moveX/moveY pairs that movePlayer forces for
    * each.
    */
   int direction;
   int lastDirection;
   /**
    * 0 on the border, 10 while cutting a trail, 80 or more while the death animation plays.
    */
   static int playerState;
   static int deathSprite;
   int playerTile;
   /**
    * Border cell the current trail started from; the player returns here on death.
    */
   int startX;
   int startY;
   int trailStartX;
   int trailStartY;
   // player tile used when turning, indexed by [old direction][new direction]
   int[][] tileTransitions = {{2, 3, 6, 1}, {3, 4, 5, 0}, {2, 5, 6, 7}, {1, 4, 7, 0}};
   final int maxSprites = 32;
   /**
    * freeList[0..poolSize-1] hold the live sprite indices and the rest hold free ones, so
    * allocation and release are swaps at the boundary.
    */
   int poolSize;
   int[] freeList;
   static ScrollCursor[] sprites;
   final int maxTraps = 8;
   /**
    * Each record is [sprite index, kind, dx, dy, unused]; a null slot is free.
    */
   int[][] traps;
   int trapCount;
   final int maxTurrets = 8;
   int[][] turrets;
   int turretCount;
   final int maxPowerUps = 3;
   int[][] powerUps;
   int powerUpCount;
   final int maxPathPoints = 300;
   /**
    * Each record is [x, y, side], where side 0..3 is the next direction walkPath will scan.
    */
   int[][] pathPoints;
   int pathPointCount;
   /**
    * Set when the result screen changes; resetRound clears it.
    */
   static boolean levelFinished;
   static int resultCode;
   static int menuState;
   /**
    * Index 0..6 into handleResult's table of menu sub-states.
    */
   static int endReason;
   int menuTimer;
   static boolean confirmed;
   boolean menuActive;
   boolean menuChanged;
   int menuMode;
   int selection;
   static int menuAction;
   /**
    * Per menu item, the list of texts its value cycles through. The matching menuOptions entry is
    * {action, field, value}; on a press, element 1 becomes menuAction and element 2 is the current
    * text index.
    */
   String[][] menuTexts;
   int[][] menuOptions;
   /**
    * Absolute deadline in milliseconds for state 1000, after which screenState becomes
    * postDelayState.
    */
   long delayEnd;
   int postDelayState;
   int codeIndex;
   boolean unlocked;

   /**
    * Sets defaults for an 88 by 84 grid and three lives, builds the canvas and starts the game
    * thread, so the loop is already running before startApp shows the canvas.
    */
   public MyMidlet() {
      this.randStates = new int[]{440777937, 1385877358, -210086711, 541049956, 838251821};
      this.lives = 3;
      this.quit = 0;
      this.randIndex = 0;
      screenState = 0;
      this.soundOption = 1;
      this.musicVolume = 1;
      this.gameScreenDirty = false;
      mapWidth = 88;
      mapHeight = 84;
      this.trapCount = 0;
      this.turretCount = 0;
      this.powerUpCount = 0;
      this.pathPointCount = 0;
      levelFinished = false;
      this.menuActive = false;
      this.menuChanged = false;
      this.codeIndex = 0;
      this.unlocked = false;
      System.gc();
      canvas = new MainGameCanvas(this);
      System.gc();
      disp = Display.getDisplay(this);
      this.thread = new Thread(this);
      System.gc();
      this.thread.start();
   }

   public void startApp() {
      disp.setCurrent(canvas);
   }

   public void pauseApp() {
   }

   public void destroyApp(boolean unconditional) {
      // Setting quit lets the run loop end; when the loop ends on its own through menu action 9,
      // run calls this method itself.
      canvas.music.stopPlayback();
      this.quit = 1;
      this.notifyDestroyed();
   }

   public void run() {
      // Setup order is application properties, then canvas initialisation, then sprite loading,
      // all on the game thread before the first frame.
      this.initResources();
      System.gc();
      canvas.initialize();
      System.gc();
      this.loadAssets();
      System.gc();

      while(this.quit == 0) {
         // A timed message advances by frameRate each frame; once it reaches messageDelay it is
         // hidden, and the game goes to state 200 if the connection failed, otherwise back to the
         // menu.
         if(canvas.messageVisible) {
            canvas.messageScroll += MainGameCanvas.frameRate;
            if(canvas.messageScroll >= canvas.messageDelay) {
               canvas.messageVisible = false;
               if(canvas.connectionFailed) {
                  screenState = 200;
               } else {
                  canvas.returnToMenu();
               }

               canvas.connectionFailed = false;
            }
         }

         this.frameStart = System.currentTimeMillis();
         this.syncState();
         this.runState();
         canvas.firstPaint = true;
         canvas.repaint();
         canvas.serviceRepaints();
         // Sleeps for what is left of a 20 ms budget. For example, a frame that took 7 ms sleeps
         // 13 ms, and one that took 25 ms still sleeps 1 ms so the thread always yields.
         this.sleepTime = 20 - (int)(System.currentTimeMillis() - this.frameStart);
         if(this.sleepTime < 1) {
            this.sleepTime = 1;
         }

         try {
            Thread.sleep(this.sleepTime);
         } catch (InterruptedException e) {
         }
      }

      this.cleanup();
      System.gc();
      this.destroyApp(true);
   }

   // Pseudo-random value scaled to the range 0..range-1
   public int randomScaled(int range) {
      int[] states = this.randStates;
      int index = this.randIndex % 5;
      this.randIndex++;
      // XORs the current state word with the next one in the ring of five, so the state keeps
      // mixing on every call.
      states[index] ^= states[this.randIndex % 5];
      // randIndex cycles through 0..23 and doubles as the shift, so successive calls read different
      // byte positions.
      if(this.randIndex > 23) {
         this.randIndex = 0;
      }

      // Takes one byte (0..255), multiplies it by range and shifts right by 8, which gives
      // 0..range-1. For example, byte 200 with range 48 gives 9600 >> 8 = 37; range 0 always gives
      // 0.
      return (states[this.randIndex % 5] >> this.randIndex & 255) * range >> 8;
   }

   /**
    * Reads at most buffer.length bytes from a class-path resource with a single read call. Any
    * exception, including the null stream for a missing resource, is swallowed and leaves the rest
    * of the buffer as it was.
    */
   void readResource(byte[] buffer, String name) {
      System.gc();
      InputStream in = this.getClass().getResourceAsStream(name);

      try {
         in.read(buffer, 0, buffer.length);
         in.close();
      } catch (Exception e) {
      }

      System.gc();
   }

   public void syncState() {
      // Keeps the previous frame's input so that other code can detect edges by comparing new
      // against old values.
      this.oldMoveX = this.moveX;
      this.oldMoveY = this.moveY;
      this.oldInputCode = this.inputCode;
      this.oldInputAction = this.inputAction;
      this.moveX = canvas.moveX;
      this.moveY = canvas.moveY;
      this.inputCode = canvas.keyCode;
      this.inputAction = canvas.actionCode;
      // Only a key code that differs from last frame's is fed to the code check, so holding a key
      // counts once.
      if(this.inputCode != 0 && this.inputCode != this.oldInputCode) {
         this.checkSecretCode(this.inputCode);
      }

   }

   public void initResources() {
      // The Forum-URL attribute, when given, points both forum base URLs at one server.
      String forumUrl = this.getAppProperty("Forum-URL");
      if(forumUrl != null) {
         MainGameCanvas.intranetBaseUrl = forumUrl;
         MainGameCanvas.internetBaseUrl = forumUrl;
      }
   }

   public void cleanup() {
   }

   public void loadAssets() {
      canvas.loadSprites();
   }

   public void runState() {
      switch(screenState) {
         case 1:
            this.endGame(0);
            System.out.println("3333333333333333333333");
            return;
         case 50:
            // With pausedFlag at 1 the break still reaches the code after the switch, so
            // beginLevel runs and the trailing increment leaves the state at 201.
            if(MainGameCanvas.pausedFlag == 1) {
               screenState = 200;
               canvas.repaint();
               break;
            }

            // The increment leaves the state at 51, and the code after the switch moves it on to
            // 52 in the same frame.
            this.resetRound();
            ++screenState;
            break;
         case 51:
            break;
         case 52:
            // handleResult returns true once resultCode is set; the game then restarts from state
            // 100 with fresh lives and score.
            if(this.handleResult()) {
               if(MainGameCanvas.pausedFlag != 1) {
                  this.resetMenuState();
               }

               screenState = 100;
            }
            return;
         // States 100 and 101 fall through, so a new game, its first stage build and its first
         // play frame all happen in one frame.
         case 100:
            this.startLevel();
            ++screenState;
         case 101:
            this.beginStage();
            ++screenState;
         case 102:
            // A negative action code that has just changed ends the game with reason 1.
            if(this.inputAction < 0 && this.oldInputAction != this.inputAction) {
               this.endGame(1);
               System.out.println("2222222222222222");
               return;
            }

            // Returns every frame until the stage has an outcome.
            if(!this.advanceFrame()) {
               return;
            }

            // Nulls the pools. State 101 rebuilds them in beginStage before updateGame runs again.
            // With stageOutcome 1, the stage cycle advances modulo 5 and states 105 and 106 show
            // the filled screen first.
            this.clearLevel();
            screenState = 101;
            switch(stageOutcome) {
               case 1:
                  ++this.stageCycle;
                  if(this.stageCycle == 5) {
                     this.stageCycle = 0;
                  }

                  screenState = 105;
                  break;
               default:
                  break;
            }

            stageOutcome = 0;
            return;
         case 105:
            // Marks every cell as filled so that drawMaze renders the stage as completed before
            // the player continues.
            for(int cell = 0; cell < mapWidth * mapHeight; ++cell) {
               gridData[cell] = 2;
            }

            canvas.drawMaze();
            canvas.pendingImage = canvas.backBuffer;
            ++screenState;
            return;
         case 106:
            // Waits for a fresh non-zero action after a zero one, then builds the next stage
            // through state 101.
            if(this.inputAction != 0 && this.oldInputAction == 0) {
               ++stageIndex;
               screenState = 101;
            }
            return;
         case 1000:
            // Stays in state 1000 until the deadline set by startTimedWait has passed.
            this.checkDelay();
            return;
         default:
            return;
      }

      // states 50 and 51 continue here to set up the result screen
      this.beginLevel();
      ++screenState;
   }

   /**
    * Resets everything for a new game: stage 1, three lives and score 0.
    */
   public void startLevel() {
      this.stageCycle = 0;
      stageIndex = 1;
      this.lives = 3;
      this.score = 0;
      this.gameScreenDirty = true;
      canvas.onGameStart();
      this.onLevelStart();
   }

   /**
    * Clears any power-up effect and the fill percentage before buildLevel makes a new grid.
    */
   public void beginStage() {
      this.freezeActive = false;
      this.slowdownActive = false;
      this.accelerateActive = false;
      this.boostTimer = 0;
      stageProgress = 0;
      this.buildLevel();
      canvas.loadChatImage();
   }

   public void resume() {
      this.gameScreenDirty = false;
   }

   /**
    * Runs one play frame and reports whether the stage has ended.
    */
   public boolean advanceFrame() {
      this.updateGame();
      // An effect started at 150 counts down once per frame and is cleared when the timer passes
      // below 0, so it lasts about 150 frames (roughly three seconds at 20 ms per frame).
      if(this.freezeActive || this.slowdownActive || this.accelerateActive) {
         --this.boostTimer;
         if(this.boostTimer < 0) {
            this.boostTimer = 0;
            this.freezeActive = false;
            this.slowdownActive = false;
            this.accelerateActive = false;
         }
      }

      if(stageOutcome != 0) {
         return true;
      } else {
         this.gameScreenDirty = true;
         return false;
      }
   }

   public void onLevelStart() {
   }

   /**
    * Nulls the object lists and the sprite pool; buildLevel must run before updateGame touches
    * them again.
    */
   public void clearLevel() {
      this.clearPowerUps();
      this.clearTraps();
      this.clearTurrets();
      this.destroyPieces();
      this.drawOverlay();
      System.gc();
   }

   public void buildLevel() {
      stageOutcome = 0;
      // A new byte array starts all zero, so every cell is open until the border ring is drawn
      // last.
      gridData = new byte[mapWidth * mapHeight];
      this.initPieces();
      this.initPowerUps();
      this.initTraps();
      this.initTurrets();
      this.initLayers();
      this.resetPlayer();
      // Power-ups land at x 20..67, y 20..63 with kind 0..2. Traps and turrets land at x 10..77, y
      // 10..73, clear of the border ring.
      this.addPowerUp(this.randomScaled(mapWidth - 40) + 20, this.randomScaled(mapHeight - 40) + 20, this.randomScaled(3));
      // A kind-0 trap moving down-right (dx 1, dy 1) is always placed; the later trap moves
      // up-right and the turret up-left.
      this.addTrap(this.randomScaled(mapWidth - 20) + 10, this.randomScaled(mapHeight - 20) + 10, 1, 1, 0);
      if(stageIndex > 1) {
         this.addTrap(this.randomScaled(mapWidth - 20) + 10, this.randomScaled(mapHeight - 20) + 10, 1, -1, 1);
      }

      if(stageIndex > 2) {
         this.addTurret(this.randomScaled(mapWidth - 20) + 10, this.randomScaled(mapHeight - 20) + 10, -1, -1);
      }

      this.drawBorder(0, 0, mapWidth, mapHeight, 1);
   }

   /**
    * Order within a frame is: check power-ups against the fill, move enemies, retire finished
    * sprites, then move the player. A canvas pausedFlag of 1 freezes all of it.
    */
   public void updateGame() {
      if(MainGameCanvas.pausedFlag != 1) {
         this.updatePowerUps();
         // Under slowdown, enemies move only on frames where boostTimer is even, which is half
         // speed.
         if(!this.slowdownActive || (this.boostTimer & 1) == 0) {
            this.updateTraps();
            this.updateTurrets();
         }

         this.reapPieces();
         this.movePlayer();
      }
   }

   /**
    * Writes the outline of a width by height rectangle. For example, (0, 0, 88, 84) sets rows 0
    * and 83 and columns 0 and 87.
    */
   public void drawBorder(int x, int y, int width, int height, int value) {
      for(int col = 0; col < width; ++col) {
         gridData[y * mapWidth + x + col] = (byte)value;
         gridData[(y + height - 1) * mapWidth + x + col] = (byte)value;
      }

      for(int row = 0; row < height; ++row) {
         gridData[(y + row) * mapWidth + x] = (byte)value;
         gridData[(y + row) * mapWidth + x + width - 1] = (byte)value;
      }

   }

   /**
    * Cells off the map never match, so neighbour checks at the edges need no separate bounds
    * tests.
    */
   public boolean cellEquals(int x, int y, int value) {
      if(x >= 0 && x < mapWidth && y >= 0 && y < mapHeight) {
         return gridData[y * mapWidth + x] == value;
      } else {
         return false;
      }
   }

   /**
    * Expects (x1, y1) and (x2, y2) to be border cells where a trail left and rejoined. Each walk
    * marks the cell it leaves and steps to the first neighbour still equal to 1, so it never steps
    * back onto its own marks.
    */
   public void carvePath(int x1, int y1, int x2, int y2) {
      // walk the border both ways and keep the shorter side as the boundary
      int markA = 10;
      int lengthA = 0;
      int xa = x1;
      int ya = y1;

      while(xa != x2 || ya != y2) {
         gridData[ya * mapWidth + xa] = (byte)markA;
         if(xa < mapWidth - 1 && gridData[ya * mapWidth + xa + 1] == 1) {
            ++xa;
         } else if(xa > 0 && gridData[ya * mapWidth + xa - 1] == 1) {
            --xa;
         } else if(ya < mapHeight - 1 && gridData[(ya + 1) * mapWidth + xa] == 1) {
            ++ya;
         } else if(ya > 0 && gridData[(ya - 1) * mapWidth + xa] == 1) {
            --ya;
         }

         ++lengthA;
      }

      // This walk prefers the opposite directions, and the cells marked 10 are no longer 1, so it
      // goes the other way round the border.
      int markB = 11;
      int lengthB = 0;
      int xb = x1;
      int yb = y1;

      while(xb != x2 || yb != y2) {
         gridData[yb * mapWidth + xb] = (byte)markB;
         if(xb > 0 && gridData[yb * mapWidth + xb - 1] == 1) {
            --xb;
         } else if(xb < mapWidth - 1 && gridData[yb * mapWidth + xb + 1] == 1) {
            ++xb;
         } else if(yb > 0 && gridData[(yb - 1) * mapWidth + xb] == 1) {
            --yb;
         } else if(yb < mapHeight - 1 && gridData[(yb + 1) * mapWidth + xb] == 1) {
            ++yb;
         }

         ++lengthB;
      }

      // The longer walk's cells go back to border value 1. The shorter walk's cells, marked 10 or
      // 11, become part of the region to fill. With equal lengths (say 30 and 30) the mark-11 side
      // is the one filled.
      byte longerMark = (byte)(lengthA >= lengthB?10:11);
      gridData[y1 * mapWidth + x1] = 3;
      gridData[y2 * mapWidth + x2] = 3;
      this.filledCells = 0;
      int cell = 0;

      // Scanline fill row by row. A cell of 3 or more switches to inside; while inside, a trail
      // cell becomes border 1, and open cells and shorter-walk marks become filled 2. Inside ends
      // at an old border cell, or at an edge cell followed by a cell below 3 when the cell above
      // and to the right is not filled.
      for(int row = 0; row < mapHeight; ++row) {
         int inside = 0;

         for(int col = 0; col < mapWidth; ++col) {
            byte value = gridData[cell];
            if(value == longerMark) {
               gridData[cell] = 1;
               value = 1;
            }

            switch(inside) {
               case 0:
                  if(value >= 3) {
                     inside = 1;
                     gridData[cell] = (byte)(value != 3?2:1);
                  }
                  break;
               case 1:
                  if(value == 1) {
                     inside = 0;
                  } else {
                     gridData[cell] = (byte)(value != 3?2:1);
                     if(col < mapWidth - 1 && value >= 3 && gridData[cell + 1] < 3 && (row == 0 || gridData[cell - mapWidth + 1] != 2)) {
                        inside = 0;
                     }
                  }
                  break;
               default:
                  break;
            }

            // Counts every filled cell in the grid, including those from earlier fills.
            if(gridData[cell++] == 2) {
               ++this.filledCells;
            }
         }
      }

   }

   public void initLayers() {
   }

   public void drawOverlay() {
   }

   public void resetPlayer() {
      // Starts the player at the top-left corner, which is on the border ring, facing down.
      this.cursorX = 0;
      this.cursorY = 0;
      playerState = 0;
      this.direction = 2;
      this.lastDirection = 2;
   }

   public void movePlayer() {
      // While dying, the only work each frame is waiting for the death animation.
      if(playerState >= 80) {
         this.handleDeathEnd();
      } else {
         switch(this.direction) {
            case 0:
               // Between lattice points the player must keep going. Input can change direction
               // only where the coordinate on the travel axis is a multiple of 3 or at the far
               // edge; for example, at y 4 moving up it is forced on to y 3. When moveX is nonzero
               // it decides before moveY.
               if(this.cursorY < mapHeight - 1 && this.cursorY % 3 != 0) {
                  this.moveX = 0;
                  this.moveY = -1;
               } else if(this.moveX != 0) {
                  this.direction = this.moveX == 1?1:3;
               } else if(this.moveY != 0) {
                  this.direction = this.moveY == 1?2:0;
               }
               break;
            case 1:
               if(this.cursorX < mapWidth - 1 && this.cursorX % 3 != 0) {
                  this.moveX = 1;
                  this.moveY = 0;
               } else if(this.moveX != 0) {
                  this.direction = this.moveX == 1?1:3;
               } else if(this.moveY != 0) {
                  this.direction = this.moveY == 1?2:0;
               }
               break;
            case 2:
               if(this.cursorY < mapHeight - 1 && this.cursorY % 3 != 0) {
                  this.moveX = 0;
                  this.moveY = 1;
               } else if(this.moveX != 0) {
                  this.direction = this.moveX == 1?1:3;
               } else if(this.moveY != 0) {
                  this.direction = this.moveY == 1?2:0;
               }
               break;
            case 3:
               if(this.cursorX < mapWidth - 1 && this.cursorX % 3 != 0) {
                  this.moveX = -1;
                  this.moveY = 0;
               } else if(this.moveX != 0) {
                  this.direction = this.moveX == 1?1:3;
               } else if(this.moveY != 0) {
                  this.direction = this.moveY == 1?2:0;
               }
               break;
            default:
               break;
         }

         int[] straightTiles = new int[]{2, 4, 6, 0};
         this.playerTile = straightTiles[this.direction];
         if(this.direction != this.lastDirection) {
            this.playerTile = this.tileTransitions[this.lastDirection][this.direction];
         }

         this.lastDirection = this.direction;
         int nextX = this.cursorX + this.moveX;
         int nextY = this.cursorY + this.moveY;
         // Horizontal motion wins over diagonal input, so the player never moves diagonally.
         if(this.moveX != 0) {
            nextY = this.cursorY;
         }

         nextCell = -1;
         // With no key held at a lattice point both moves are 0, nextCell stays -1 and the player
         // stays where it is.
         if((this.moveX != 0 || this.moveY != 0) && nextX >= 0 && nextX < mapWidth && nextY >= 0 && nextY < mapHeight) {
            nextCell = gridData[nextY * mapWidth + nextX];
         }

         switch(playerState) {
            case 0:
               switch(nextCell) {
                  // Stepping into open space starts a trail: it records the border cell left,
                  // marks the new cell 3 and switches to trail mode.
                  case 0:
                     this.startX = this.cursorX;
                     this.startY = this.cursorY;
                     this.cursorX = nextX;
                     this.cursorY = nextY;
                     this.trailStartX = nextX;
                     this.trailStartY = nextY;
                     gridData[this.cursorY * mapWidth + this.cursorX] = 3;
                     playerState = 10;
                     break;
                  case 1:
                     this.cursorX = nextX;
                     this.cursorY = nextY;
                     break;
                  default:
                     break;
               }
               break;
            case 10:
               // Re-marks the current cell each frame, because backing up over the trail clears
               // the cell being left.
               gridData[this.cursorY * mapWidth + this.cursorX] = 3;
               switch(nextCell) {
                  case 0:
                     // Dies if the open cell ahead touches existing trail on any side except the
                     // one the player comes from, so a trail can never run alongside itself.
                     if(this.direction != 2 && this.cellEquals(nextX, nextY - 1, 3)) {
                        this.triggerDeath();
                     } else if(this.direction != 0 && this.cellEquals(nextX, nextY + 1, 3)) {
                        this.triggerDeath();
                     } else if(this.direction != 3 && this.cellEquals(nextX + 1, nextY, 3)) {
                        this.triggerDeath();
                     } else if(this.direction != 1 && this.cellEquals(nextX - 1, nextY, 3)) {
                        this.triggerDeath();
                     } else {
                        this.cursorX = nextX;
                        this.cursorY = nextY;
                     }
                     break;
                  case 1:
                     // Returning to the exact border cell the trail started from erases the single
                     // trail cell, and no fill happens.
                     if(this.startX == nextX && this.startY == nextY) {
                        gridData[this.cursorY * mapWidth + this.cursorX] = 0;
                     }

                     this.cursorX = nextX;
                     this.cursorY = nextY;
                     if(this.startX != this.cursorX || this.startY != this.cursorY) {
                        this.carvePath(this.startX, this.startY, this.cursorX, this.cursorY);
                        this.score += this.filledCells;
                        // For example, on the 7392-cell grid, 5914 filled cells give 80 percent
                        // and clear the stage, while 5913 give 79.
                        stageProgress = this.filledCells * 100 / gridData.length;
                        if(stageProgress >= 80) {
                           this.updateHighScore(stageIndex);
                           stageProgress = 100;
                           stageOutcome = 1;
                           MainGameCanvas.idleTimer = 0;
                        }

                        canvas.drawMaze();
                     }

                     playerState = 0;
                     break;
                  case 3:
                     // Moving back onto trail erases the cell being left, so reversing shortens
                     // the trail.
                     gridData[this.cursorY * mapWidth + this.cursorX] = 0;
                     this.cursorX = nextX;
                     this.cursorY = nextY;
                     break;
                  default:
                     break;
               }
               break;
            default:
               break;
         }

      }
   }

   public void triggerDeath() {
      // Ignored while a death is already playing, so several enemies hitting in one frame cost one
      // life.
      if(playerState < 80) {
         canvas.onPlayerDeath();
         this.playerTile = -1;
         deathSprite = this.spawnPiece(-1, this.cursorX, this.cursorY, 44, 4, 1, 7);
         sprites[deathSprite].loopsLeft = 3;

         // Erases the whole trail back to open space and puts the player on the border cell the
         // trail started from.
         for(int cell = 0; cell < gridData.length; ++cell) {
            if(gridData[cell] == 3) {
               gridData[cell] = 0;
            }
         }

         this.cursorX = this.startX;
         this.cursorY = this.startY;
         playerState = 80;
      }
   }

   public void handleDeathEnd() {
      // Lives start at 3, so the fourth death takes them to -1, and endGame then sees lives below
      // 1 and goes to state 300.
      if(sprites[deathSprite].repeatsLeft == 0 || fastDeath) {
         this.releasePiece(deathSprite);
         --this.lives;
         if(this.lives < 0) {
            this.endGame(2);
         } else {
            playerState = 0;
         }
      }

   }

   /**
    * With a negative index it takes the next free slot, or returns -1 when all 32 are live. With a
    * valid index it resets that existing sprite in place, which enemies use to turn into their
    * removal animation.
    */
   public int spawnPiece(int index, int x, int y, int firstFrame, int length, int delay, int mode) {
      if(index < 0) {
         if(this.poolSize == this.maxSprites) {
            return -1;
         }

         index = this.freeList[this.poolSize++];
         sprites[index] = new ScrollCursor();
      }

      sprites[index].reset(x, y, firstFrame, length, delay, mode);
      return index;
   }

   public void initPieces() {
      this.poolSize = 0;
      this.freeList = new int[this.maxSprites];
      sprites = new ScrollCursor[this.maxSprites];

      for(int slot = 0; slot < this.maxSprites; ++slot) {
         this.freeList[slot] = slot;
      }

   }

   /**
    * Frees no slot: it zeroes the sprite's length and repeat count and always returns -1, so a
    * caller can clear its stored index in the same statement.
    */
   public int releasePiece(int index) {
      if(index != -1) {
         sprites[index].length = 0;
         sprites[index].repeatsLeft = 0;
      }

      return -1;
   }

   public void destroyPieces() {
      sprites = null;
      this.freeList = null;
      this.poolSize = 0;
   }

   /**
    * Swap-remove: a finished sprite's index is swapped with the last live one and the same slot is
    * checked again. For example, live [4, 7, 2] with sprite 4 done becomes [2, 7] with 4 just past
    * the end, ready for reuse.
    */
   public void reapPieces() {
      for(int slot = 0; slot < this.poolSize; ++slot) {
         if(sprites[this.freeList[slot]].advance()) {
            int piece = this.freeList[slot];
            sprites[piece] = null;
            this.freeList[slot--] = this.freeList[--this.poolSize];
            this.freeList[this.poolSize] = piece;
         }
      }

   }

   public void addTrap(int x, int y, int dx, int dy, int kind) {
      // Below the cap, a null slot must exist, so the search always stops inside the array. kind
      // selects the sprite's starting frame and frame count.
      if(this.trapCount != this.maxTraps) {
         int slot = 0;

         while(slot < this.maxTraps && this.traps[slot] != null) {
            ++slot;
         }

         int piece = this.spawnPiece(-1, x, y, kind != 0?12:0, kind != 0?3:7, 1, 1);
         this.traps[slot] = new int[5];
         this.traps[slot][0] = piece;
         this.traps[slot][1] = kind;
         this.traps[slot][2] = dx;
         this.traps[slot][3] = dy;
         ++this.trapCount;
      }
   }

   /**
    * Looks two cells ahead on each axis in turn. Any trail cell in the 3 by 3 block around that
    * point kills the player unless accelerate is active. If the point two cells ahead is not open,
    * the direction flips. Freeze stops movement but keeps the kill checks.
    */
   public boolean moveTrap(int[] trap) {
      if(!this.accelerateActive) {
         for(int dy = -1; dy < 2; ++dy) {
            for(int dx = -1; dx < 2; ++dx) {
               if(this.cellEquals(sprites[trap[0]].baseX + trap[2] * 2 + dx, sprites[trap[0]].baseY + dy, 3)) {
                  this.triggerDeath();
                  return false;
               }
            }
         }
      }

      if(!this.cellEquals(sprites[trap[0]].baseX + trap[2] * 2, sprites[trap[0]].baseY, 0)) {
         trap[2] *= -1;
      }

      if(!this.freezeActive) {
         sprites[trap[0]].baseX += trap[2];
      }

      if(!this.accelerateActive) {
         for(int dy = -1; dy < 2; ++dy) {
            for(int dx = -1; dx < 2; ++dx) {
               if(this.cellEquals(sprites[trap[0]].baseX + dx, sprites[trap[0]].baseY + trap[3] * 2 + dy, 3)) {
                  this.triggerDeath();
                  return false;
               }
            }
         }
      }

      if(!this.cellEquals(sprites[trap[0]].baseX, sprites[trap[0]].baseY + trap[3] * 2, 0)) {
         trap[3] *= -1;
      }

      if(!this.freezeActive) {
         sprites[trap[0]].baseY += trap[3];
      }

      // Returns true once the fill has covered the trap's cell; the sprite slot is reused for an
      // animation, and only the record is dropped by updateTraps.
      if(this.cellEquals(sprites[trap[0]].baseX, sprites[trap[0]].baseY, 2)) {
         this.spawnPiece(trap[0], sprites[trap[0]].baseX, sprites[trap[0]].baseY, trap[1] != 0?15:7, trap[1] != 0?6:5, 2, 0);
         return true;
      } else {
         return false;
      }
   }

   public void initTraps() {
      this.trapCount = 0;
      this.traps = new int[this.maxTraps][];
   }

   public void clearTraps() {
      this.traps = null;
      this.trapCount = 0;
   }

   public void updateTraps() {
      for(int slot = 0; slot < this.maxTraps; ++slot) {
         // A trap that killed the player returns false and stays in play.
         if(this.traps[slot] != null && this.moveTrap(this.traps[slot])) {
            this.traps[slot] = null;
            --this.trapCount;
         }
      }

   }

   public void addTurret(int x, int y, int dx, int dy) {
      if(this.turretCount != this.maxTurrets) {
         int slot = 0;

         while(slot < this.maxTurrets && this.turrets[slot] != null) {
            ++slot;
         }

         // Turrets use the same sprite pool as traps, with a fixed four-frame animation.
         int piece = this.spawnPiece(-1, x, y, 24, 4, 0, 1);
         this.turrets[slot] = new int[5];
         this.turrets[slot][0] = piece;
         this.turrets[slot][1] = 0;
         this.turrets[slot][2] = dx;
         this.turrets[slot][3] = dy;
         ++this.turretCount;
      }
   }

   /**
    * Same bounce, kill and removal rules as moveTrap, with fixed animation frames.
    */
   public boolean moveTurret(int[] turret) {
      if(!this.accelerateActive) {
         for(int dy = -1; dy < 2; ++dy) {
            for(int dx = -1; dx < 2; ++dx) {
               if(this.cellEquals(sprites[turret[0]].baseX + turret[2] * 2 + dx, sprites[turret[0]].baseY + dy, 3)) {
                  this.triggerDeath();
                  return false;
               }
            }
         }
      }

      if(!this.cellEquals(sprites[turret[0]].baseX + turret[2] * 2, sprites[turret[0]].baseY, 0)) {
         turret[2] *= -1;
      }

      if(!this.freezeActive) {
         sprites[turret[0]].baseX += turret[2];
      }

      if(!this.accelerateActive) {
         for(int dy = -1; dy < 2; ++dy) {
            for(int dx = -1; dx < 2; ++dx) {
               if(this.cellEquals(sprites[turret[0]].baseX + dx, sprites[turret[0]].baseY + turret[3] * 2 + dy, 3)) {
                  this.triggerDeath();
                  return false;
               }
            }
         }
      }

      if(!this.cellEquals(sprites[turret[0]].baseX, sprites[turret[0]].baseY + turret[3] * 2, 0)) {
         turret[3] *= -1;
      }

      if(!this.freezeActive) {
         sprites[turret[0]].baseY += turret[3];
      }

      if(this.cellEquals(sprites[turret[0]].baseX, sprites[turret[0]].baseY, 2)) {
         this.spawnPiece(turret[0], sprites[turret[0]].baseX, sprites[turret[0]].baseY, 28, 4, 2, 0);
         return true;
      } else {
         return false;
      }
   }

   public void initTurrets() {
      this.turretCount = 0;
      this.turrets = new int[this.maxTurrets][];
   }

   public void clearTurrets() {
      this.turrets = null;
      this.turretCount = 0;
   }

   public void updateTurrets() {
      for(int slot = 0; slot < this.maxTurrets; ++slot) {
         if(this.turrets[slot] != null && this.moveTurret(this.turrets[slot])) {
            this.turrets[slot] = null;
            --this.turretCount;
         }
      }

   }

   public void addPowerUp(int x, int y, int kind) {
      if(this.powerUpCount != this.maxPowerUps) {
         int slot = 0;

         while(slot < this.maxPowerUps && this.powerUps[slot] != null) {
            ++slot;
         }

         // kind picks one of three two-frame sprite pairs starting at 48, 50 or 52.
         int piece = this.spawnPiece(-1, x, y, 48 + kind * 2, 2, 0, 1);
         this.powerUps[slot] = new int[2];
         this.powerUps[slot][0] = piece;
         this.powerUps[slot][1] = kind;
         ++this.powerUpCount;
      }
   }

   /**
    * A power-up fires once its cell has been filled. Any active effect is cleared first, so only
    * one runs at a time: kind 0 slowdown, 1 freeze, 2 accelerate, each for 150 frames.
    */
   public boolean activatePowerUp(int[] powerUp) {
      if(!this.cellEquals(sprites[powerUp[0]].baseX, sprites[powerUp[0]].baseY, 2)) {
         return false;
      } else {
         this.releasePiece(powerUp[0]);
         this.slowdownActive = false;
         this.freezeActive = false;
         this.accelerateActive = false;
         switch(powerUp[1]) {
            case 0:
               this.slowdownActive = true;
               this.boostTimer = 150;
               break;
            case 1:
               this.freezeActive = true;
               this.boostTimer = 150;
               break;
            case 2:
               this.accelerateActive = true;
               this.boostTimer = 150;
               break;
            default:
               break;
         }

         return true;
      }
   }

   public void initPowerUps() {
      this.powerUpCount = 0;
      this.powerUps = new int[this.maxPowerUps][];
   }

   public void clearPowerUps() {
      this.powerUps = null;
      this.powerUpCount = 0;
   }

   public void updatePowerUps() {
      for(int slot = 0; slot < this.maxPowerUps; ++slot) {
         if(this.powerUps[slot] != null && this.activatePowerUp(this.powerUps[slot])) {
            this.powerUps[slot] = null;
            --this.powerUpCount;
         }
      }

   }

   /**
    * When 300 points are already stored, new points are dropped.
    */
   public void addPathPoint(int x, int y) {
      if(this.pathPointCount != this.maxPathPoints) {
         int slot = 0;

         while(slot < this.maxPathPoints && this.pathPoints[slot] != null) {
            ++slot;
         }

         this.pathPoints[slot] = new int[3];
         this.pathPoints[slot][0] = x;
         this.pathPoints[slot][1] = y;
         this.pathPoints[slot][2] = 0;
         ++this.pathPointCount;
      }
   }

   /**
    * Flood step for one seed: for each side in turn it walks from the seed while the next cell is
    * open, marks each cell it enters as 2, and queues the cell where the run stopped as a new
    * seed. For example, from (10, 10) going up past open cells at y 9, 8 and 7 it marks them and
    * queues (10, 7). It returns true after all four sides.
    */
   public boolean walkPath(int[] point) {
      while(true) {
         int x = point[0];
         int y = point[1];

         while(true) {
            if(point[2] == 0 && this.cellEquals(x, y - 1, 0)) {
               --y;
            } else if(point[2] == 1 && this.cellEquals(x + 1, y, 0)) {
               ++x;
            } else if(point[2] == 2 && this.cellEquals(x, y + 1, 0)) {
               ++y;
            } else {
               if(point[2] != 3 || !this.cellEquals(x - 1, y, 0)) {
                  if(x != point[0] || y != point[1]) {
                     this.addPathPoint(x, y);
                  }

                  ++point[2];
                  if(point[2] >= 4) {
                     return true;
                  }
                  break;
               }

               --x;
            }

            gridData[y * mapWidth + x] = 2;
         }
      }
   }

   public void initPaths() {
      this.pathPointCount = 0;
      this.pathPoints = new int[this.maxPathPoints][];
   }

   public void clearPaths() {
      this.pathPoints = null;
      this.pathPointCount = 0;
   }

   /**
    * Seeds added during this pass into later slots are handled in the same call; returns true when
    * no seeds remain.
    */
   public boolean updatePaths() {
      for(int slot = 0; slot < this.maxPathPoints; ++slot) {
         if(this.pathPoints[slot] != null && this.walkPath(this.pathPoints[slot])) {
            this.pathPoints[slot] = null;
            --this.pathPointCount;
         }
      }

      return this.pathPointCount == 0;
   }

   public void resetRound() {
      levelFinished = false;
      resultCode = 0;
      confirmed = false;
   }

   public void resetMenuState() {
      this.resetMenu();
   }

   public void beginLevel() {
      menuState = 0;
      this.menuTimer = 0;
      // Shows the menu for the reason recorded by endGame; menuState 0 makes handleResult pick the
      // matching sub-state.
      canvas.showMenu(endReason);
      canvas.drawBackground();
      levelFinished = true;
   }

   public boolean handleResult() {
      switch(menuState) {
         case 0:
            // Reason 0..6 maps to sub-state 1, 10, 20, 30, 40, 50 or 60. Sub-state 10 has no case,
            // so only the menu input below is handled there.
            menuState = (new int[]{1, 10, 20, 30, 40, 50, 60})[endReason];
            break;
         case 1:
            // confirmed is set by menu action 0; resultCode 1 makes runState start a new game.
            if(confirmed) {
               resultCode = 1;
            }
            break;
         case 20:
            ++this.menuTimer;
            // Waits 80 frames, about 1.6 seconds, then restarts the result flow with reason 0.
            if(this.menuTimer > 80) {
               this.endGame(0);
            }

            System.out.println("4444444444444444444444");
            break;
         case 30:
            if(this.inputAction != 0 && this.oldInputAction != this.inputAction) {
               this.endGame(0);
            }

            System.out.println("555555555555555555555555555555");
            break;
         case 40:
            // Press-through chain: reason 4 leads to 5, then 6, then sub-state 60, and from there
            // reason 0 ends in the sub-state that waits for confirmation.
            if(this.inputAction != 0 && this.oldInputAction != this.inputAction) {
               this.endGame(5);
            }

            System.out.println("777777777777777777777");
            break;
         case 50:
            if(this.inputAction != 0 && this.oldInputAction != this.inputAction) {
               this.endGame(6);
            }

            System.out.println("666666666666666666666");
            break;
         case 60:
            if(this.inputAction != 0 && this.oldInputAction != this.inputAction) {
               this.endGame(0);
            }
            break;
         default:
            break;
      }

      // Vertical input counts only on the frame it changes, and a press only when a positive
      // action has just appeared, so holding keys does not repeat.
      if(this.handleMenuInput(this.moveY == this.oldMoveY?0:this.moveY, this.inputAction > 0 && this.oldInputAction != this.inputAction)) {
         this.activateMenuItem();
      }

      if(resultCode != 0) {
         return true;
      } else {
         if(this.menuChanged) {
            this.menuChanged = false;
            levelFinished = true;
         }

         return false;
      }
   }

   /**
    * With fewer than 1 life left the result menu is skipped and the game goes to state 300.
    */
   public void endGame(int reason) {
      endReason = reason;
      screenState = 50;
      if(this.lives < 1) {
         screenState = 300;
         MainGameCanvas.idleTimer = 0;
         canvas.repaint();
      }

   }

   public void clearMenuItems() {
      this.menuActive = false;
      this.menuChanged = false;
      this.menuTexts = null;
      this.menuOptions = null;
      this.selection = 0;
   }

   public void resetMenu() {
      this.clearMenuItems();
   }

   public void addMenuItem(int action, String text) {
      this.addMenuOptions(action, new String[]{text}, 0, 0);
   }

   public void addMenuItemWithValue(int action, String text, int field) {
      this.addMenuOptions(action, new String[]{text}, field, 0);
   }

   /**
    * Grows both arrays by one and copies the old entries, so building an n-item menu costs O(n²)
    * copies.
    */
   public void addMenuOptions(int action, String[] texts, int field, int value) {
      int count = this.menuOptions == null?0:this.menuOptions.length;
      String[][] newTexts = new String[count + 1][];
      int[][] newOptions = new int[count + 1][];

      int item;
      for(item = 0; item < count; ++item) {
         newOptions[item] = this.menuOptions[item];
         newTexts[item] = this.menuTexts[item];
      }

      newTexts[item] = texts;
      newOptions[item] = new int[]{action, field, value};
      this.menuTexts = newTexts;
      this.menuOptions = newOptions;
   }

   // Splits text into lines no wider than maxWidth, breaking at spaces
   public void addWrappedText(int action, String text, int[] charWidths, int spacing, int maxWidth) {
      int lineStart = 0;
      int lineEnd = 0;
      byte[] bytes = text.getBytes();

      while(lineEnd < bytes.length) {
         int pos = lineStart;
         int charIndex;

         for(int width = 0; width < maxWidth; width += charWidths[charIndex] + spacing) {
            if(pos == bytes.length) {
               lineEnd = pos;
               break;
            }

            charIndex = bytes[pos++] - 48;
            if(charIndex < 0) {
               lineEnd = pos - 1;
               charIndex = 10;
            }
         }

         if(lineEnd - lineStart < 1) {
            while(pos < bytes.length && bytes[pos] >= 48) {
               ++pos;
            }

            lineEnd = pos;
         }

         this.addMenuOptions(action, new String[]{text.substring(lineStart, lineEnd)}, 0, 0);
         // Skips the break character so the next line does not start with it.
         lineStart = lineEnd + 1;
      }

   }

   public void openMenu() {
      this.menuActive = true;
      this.menuChanged = true;
      // Mode 1 makes handleMenuInput ignore input; only mode 3, set by setMenuIndex, allows
      // selection.
      this.menuMode = 1;
   }

   public void selectFirstMenuItem() {
      this.setMenuIndex(0);
   }

   public void setMenuIndex(int selection) {
      this.selection = selection;
      this.menuActive = true;
      this.menuChanged = true;
      this.menuMode = 3;
   }

   public boolean handleMenuInput(int move, boolean pressed) {
      if(this.menuMode == 3) {
         if(move == -1 && this.selection > 0) {
            --this.selection;
            this.menuChanged = true;
         } else if(move == 1 && this.selection < this.menuOptions.length - 1) {
            ++this.selection;
            this.menuChanged = true;
         }

         // A press advances the item's value through its texts and wraps; for example, two texts
         // with value 1 go to 2, which equals the length, so the value becomes 0.
         if(pressed) {
            ++this.menuOptions[this.selection][2];
            if(this.menuOptions[this.selection][2] == this.menuTexts[this.selection].length) {
               this.menuOptions[this.selection][2] = 0;
            }

            menuAction = this.menuOptions[this.selection][1];
            this.menuChanged = true;
            return true;
         }
      }

      return false;
   }

   public int getMenuValue() {
      return this.menuOptions[this.selection][2];
   }

   public void activateMenuItem() {
      // Action 1 resumes play at state 102 without rebuilding the stage. Action 5 marks the stage
      // cleared so the next play frame moves to the filled screen. Actions 10 and 11 store the
      // chosen text index. Action 9 stops the game loop.
      switch(menuAction) {
         case 0:
            confirmed = true;
            break;
         case 1:
            canvas.drawMaze();
            screenState = 102;
            break;
         case 5:
            stageOutcome = 1;
            screenState = 102;
            break;
         case 6:
            this.endGame(3);
            System.out.println("8888888888888888888");
            break;
         case 7:
            this.endGame(4);
            break;
         case 8:
            this.endGame(2);
            break;
         case 9:
            this.quit = 1;
            break;
         case 10:
            this.soundOption = this.getMenuValue();
            break;
         case 11:
            this.musicVolume = this.getMenuValue();
            break;
         default:
            break;
      }

   }

   /**
    * Reuses the last delayEnd and postDelayState, so it leaves state 1000 as soon as that earlier
    * deadline has passed.
    */
   public void enterIdleState() {
      screenState = 1000;
   }

   public void startTimedWait(int delay, int nextState) {
      this.postDelayState = nextState;
      // For example, a delay of 500 switches states on the first frame more than 500 ms later,
      // because the comparison is strict.
      this.delayEnd = System.currentTimeMillis() + delay;
      screenState = 1000;
   }

   public void checkDelay() {
      if(this.delayEnd < System.currentTimeMillis()) {
         screenState = this.postDelayState;
      }

   }

   // Tracks a fixed key sequence; completing it sets unlocked
   public void checkSecretCode(int key) {
      // Repeated keys in the sequence register only if the key code changes between presses,
      // because syncState feeds changed codes only.
      byte[] sequence = {9, 9, 9, 9, 3, 3, 8, 2};
      // codeIndex advances before the compare. A wrong key resets it to 0 without counting as the
      // first key of a new attempt.
      if(sequence[this.codeIndex++] != key) {
         this.codeIndex = 0;
      }

      if(sequence.length == this.codeIndex) {
         this.unlocked = true;
         this.codeIndex = 0;
      }

   }

   /**
    * Counter 1 holds the highest stage reached; it is only raised, never lowered.
    */
   void updateHighScore(int level) {
      HighScoreStore store = new HighScoreStore(this);
      if(store.counters[1] < level) {
         store.setCounter(1, level);
      }

      store.close();
   }

   public static void showAlert(String title, String text, Image image, AlertType type) {
      // Replaces the current screen with the alert; under MIDP the display returns to the previous
      // screen once the alert is dismissed.
      disp.setCurrent(new Alert(title, text, image, type));
   }

   /**
    * Clamps the stored best stage to 0..10, so for example a stored 14 reads as 10.
    */
   int getBestScore() {
      int best = new HighScoreStore(this).counters[1];
      if(best > 10) {
         best = 10;
      }

      if(best < 0) {
         best = 0;
      }

      return best;
   }
}
