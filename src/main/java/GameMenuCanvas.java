/*
 * Drives the game's front end on one full-screen canvas: three splash images, a title screen, the
 * main menu and its scenario, faction and sound lists, and a wait screen shown while the MIDlet
 * loads a game. One integer, screenState, selects both what paint draws and how keys are read, and
 * cursor holds the highlighted row of whichever list is showing. keyPressed passes every key first
 * to handleSoftKey, which changes state or hands control to the MIDlet, and then applies UP and
 * DOWN to the cursor of the state that results. Background and command bar are drawn only when
 * needsRedraw is set, so every state change sets it before repainting. The chosen scenario is kept
 * in the static field scenario rather than on the instance.
 */
import com.nokia.mid.ui.FullCanvas;

import java.util.Timer;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameMenuCanvas extends FullCanvas {
    /**
     * Read once from the canvas; most drawing coordinates below are fixed numbers laid out for a
     * 176 px wide screen, so only images use the centre values.
     */
    private int canvasWidth;
    private int canvasHeight;
    private int centerX;
    private int centerY;
    private int menuX;
    private int itemWidth;
    private int subMenuX;
    private int subItemWidth;
    private int itemHeight;
    private int rowHeight;
    private Timer timer = null;
    private Image background = null;
    private String[] mainMenuItems;
    private String[] factionNames;
    private String[] soundOptions;
    private String[] scenarioNames;
    /**
     * Text tops of the seven main menu rows, 22 px apart. Each box starts 3 px higher with
     * itemHeight 20, so row 0's box covers y 17 to 37 and its label starts at 20.
     */
    private int[] menuYs;
    /**
     * Four entries, of which the scenario and faction lists each use the first three.
     */
    private int[] subMenuYs;
    private Command startCommand;
    private Command selectCommand;
    private Command extraCommand;
    private final RichmanTaiwanMIDlet midlet;
    /**
     * State codes: -1, 0 and 1 are splash images, 2 the title, 3 the main menu, 15 the scenario
     * list, 4 the faction list, 11 sound settings and 6 the wait screen.
     */
    public int screenState;
    Image commandBarImage;
    /**
     * Set once a faction is confirmed. From then on keyPressed ignores every key, so a second
     * press cannot start another load.
     */
    private boolean transitioning;
    /**
     * Zero-based row in the current list, reset to 0 on each list change. Its top value depends on
     * the state: 6 on the main menu, 2 on the scenario and faction lists, 1 on the sound list.
     */
    public int cursor;
    /**
     * Cleared after a full redraw. Later paints, such as cursor moves, only redraw the list boxes
     * over the previous frame.
     */
    public boolean needsRedraw;
    private Font smallFont;
    private Font largeFont;
    /**
     * Static scenario index 0 to 2. It is stored when the faction list opens.
     */
    static int scenario = 0;
    String label;
    int reserved = 0;

    /**
     * With animated false, no timer is created and the canvas opens straight on the main menu in
     * state 3, skipping the splash images and the title.
     */
    public GameMenuCanvas(RichmanTaiwanMIDlet midlet, Image backgroundImage, boolean animated) {
        this.mainMenuItems = new String[]{"新游戏", "继续游戏", "最高记录", "游戏帮助", "关于游戏", "声音设定", "退出"};
        this.menuYs = new int[]{20, 42, 64, 86, 108, 130, 152};
        this.factionNames = new String[]{"刘备", "曹操", "孙权"};
        this.soundOptions = new String[]{"开启", "关闭"};
        this.scenarioNames = new String[]{"董卓之乱", "荆州混战", "南中平乱"};
        this.subMenuYs = new int[]{50, 75, 100, 125};
        this.needsRedraw = true;
        this.screenState = -1;
        this.cursor = 0;
        this.transitioning = false;
        this.midlet = midlet;
        this.canvasWidth = getWidth();
        this.canvasHeight = getHeight();
        this.centerX = this.canvasWidth / 2;
        this.centerY = this.canvasHeight / 2;
        this.menuX = 51;
        this.itemWidth = 74;
        this.itemHeight = 20;
        this.subMenuX = 57;
        this.subItemWidth = 62;
        this.rowHeight = 20;
        if (animated) {
            // Steps through the splash screens every two seconds
            this.timer = new Timer();
            this.timer.schedule(new ActionTask(this), 2000L, 2000L);
        } else {
            this.screenState = 3;
        }
        this.background = backgroundImage;
        // smallFont measures faction names so they can be centred in the faction list.
        this.smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        this.largeFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE);
        try {
            this.commandBarImage = Image.createImage("/res/cmdbar.png");
        } catch (Exception e) {
        }
    }

    /**
     * Acts on the left (-6) and right (-7) soft-key codes of the current state. Any other code
     * does nothing here.
     */
    public void handleSoftKey(int keyCode) {
        // On the title screen only the left soft key counts; the right soft key does nothing.
        if (this.screenState == 2) {
            if (keyCode == -6) {
                removeCommand(this.startCommand);
                this.startCommand = null;
                this.selectCommand = new Command("选择", Command.SCREEN, 1);
                this.screenState = 3;
                this.cursor = 0;
                this.needsRedraw = true;
                repaint();
                serviceRepaints();
            }
        } else if (keyCode == -7) {
            if (this.screenState != 3) {
                if (this.screenState == 4 || this.screenState == 11 || this.screenState == 15) {
                    this.screenState = 3;
                    this.cursor = 0;
                    this.needsRedraw = true;
                }
            }
            repaint();
            serviceRepaints();
        } else if (keyCode == -6) {
            // On the main menu the cursor row picks the action, in the order of mainMenuItems.
            if (this.screenState == 3) {
                switch (this.cursor) {
                    case 0:
                        this.screenState = 15;
                        this.needsRedraw = true;
                        repaint();
                        serviceRepaints();
                        return;
                    case 1:
                        // serviceRepaints paints the wait screen before background is released,
                        // because state 6 draws background. loadGame gets 3 here, outside the
                        // faction indices 0 to 2 passed from the faction list.
                        this.screenState = 6;
                        repaint();
                        serviceRepaints();
                        this.background = null;
                        this.midlet.loadGame(3);
                        return;
                    case 2:
                        this.background = null;
                        this.midlet.showHighScores();
                        return;
                    case 3:
                        this.background = null;
                        this.midlet.showHelp();
                        return;
                    case 4:
                        this.background = null;
                        this.midlet.showAbout();
                        return;
                    case 5:
                        this.screenState = 11;
                        this.cursor = 0;
                        this.needsRedraw = true;
                        repaint();
                        serviceRepaints();
                        return;
                    case 6:
                        RichmanTaiwanMIDlet.exitGame();
                        return;
                    default:
                        return;
                }
            } else if (this.screenState == 15) {
                // The scenario index is read from the cursor before the cursor is reset for the
                // faction list. For example, the second scenario stores 1.
                this.screenState = 4;
                scenario = this.cursor;
                this.cursor = 0;
                this.needsRedraw = true;
                repaint();
                serviceRepaints();
            } else if (this.screenState == 4) {
                // Only rows 0 to 2 start a load. The same call order as for continue applies: the
                // wait screen is painted before background is released.
                if (this.cursor < 3) {
                    this.screenState = 6;
                    this.transitioning = true;
                    repaint();
                    serviceRepaints();
                    this.background = null;
                    this.midlet.loadGame(this.cursor);
                }
            } else if (this.screenState == 11) {
                // Turning sound on starts the title music at once and saves 1; turning it off
                // stops the music and saves 0. Either way the main menu returns with its cursor on
                // row 0.
                if (this.cursor == 0) {
                    RichmanTaiwanMIDlet.soundOn = true;
                    RichmanTaiwanMIDlet.soundManager.playSound("/sound/01-title.mid", -1);
                    this.midlet.saveSoundStatus(1);
                } else if (this.cursor == 1) {
                    RichmanTaiwanMIDlet.soundOn = false;
                    RichmanTaiwanMIDlet.soundManager.stopSound();
                    this.midlet.saveSoundStatus(0);
                }
                this.screenState = 3;
                this.cursor = 0;
                this.needsRedraw = true;
                repaint();
                serviceRepaints();
            }
        }
    }

    /**
     * Steps through the splash sequence and holds at the title state: from -1, repeated calls give
     * 0, 1 and then 2. After that they only repaint.
     */
    public void advanceState() {
        if (this.screenState != 2) {
            this.screenState++;
        }
        repaint();
    }

    /**
     * Returns null instead of throwing when the resource cannot be read. Splash images go through
     * here on every paint of their state, so they are reloaded each time.
     */
    private Image loadImage(String resourcePath) {
        try {
            return Image.createImage(resourcePath);
        } catch (Exception e) {
            return null;
        }
    }

    public void keyPressed(int keyCode) {
        if (this.transitioning) {
            return;
        }
        // Any key skips the splash screens
        if (this.screenState == -1 || this.screenState == 0 || this.screenState == 1) {
            // The jump to the title returns without passing the key on, so the same press cannot
            // also act as the title's left soft key.
            this.screenState = 2;
            return;
        }
        // Soft keys are handled first, so the arrow handling below reads the state they leave
        // behind.
        handleSoftKey(keyCode);
        // Covers state 2 and above. Only states 3, 15, 4 and 11 change the cursor; the rest only
        // repaint.
        if (this.screenState > 0) {
            // UP and DOWN wrap around: for example, UP on the first main menu item moves to item
            // 6, the last of seven.
            if (getGameAction(keyCode) == UP) {
                if (this.screenState == 3) {
                    this.cursor = this.cursor == 0 ? 6 : this.cursor - 1;
                } else if (this.screenState == 15) {
                    this.cursor = this.cursor == 0 ? 2 : this.cursor - 1;
                } else if (this.screenState == 4) {
                    this.cursor = this.cursor == 0 ? 2 : this.cursor - 1;
                } else if (this.screenState == 11) {
                    this.cursor = this.cursor == 0 ? 1 : this.cursor - 1;
                }
                repaint();
                serviceRepaints();
            } else if (getGameAction(keyCode) == DOWN) {
                // On the title screen DOWN leaves the cursor alone and only repaints.
                if (this.screenState != 2) {
                    if (this.screenState == 3) {
                        this.cursor = this.cursor == 6 ? 0 : this.cursor + 1;
                    } else if (this.screenState == 15) {
                        this.cursor = this.cursor == 2 ? 0 : this.cursor + 1;
                    } else if (this.screenState == 4) {
                        this.cursor = this.cursor == 2 ? 0 : this.cursor + 1;
                    } else if (this.screenState == 11) {
                        this.cursor = this.cursor == 1 ? 0 : this.cursor + 1;
                    }
                }
                repaint();
                serviceRepaints();
            }
        }
    }

    public void paint(Graphics graphics) {
        // White fills the screen for splash states 0 and 1. State -1 draws its image without
        // clearing.
        graphics.setColor(255, 255, 255);
        if (this.screenState == -1) {
            graphics.drawImage(loadImage("/res/softstar.png"), this.centerX, 0, Graphics.TOP | Graphics.HCENTER);
        } else if (this.screenState == 0) {
            graphics.fillRect(0, 0, this.canvasWidth, this.canvasHeight);
            graphics.drawImage(loadImage("/res/joypark-s.png"), this.centerX, 20, Graphics.TOP | Graphics.HCENTER);
        } else if (this.screenState == 1) {
            graphics.fillRect(0, 0, this.canvasWidth, this.canvasHeight);
            graphics.drawImage(loadImage("/res/self.png"), this.centerX, 66, Graphics.TOP | Graphics.HCENTER);
        } else if (this.screenState == 2) {
            // Every paint of the title screen runs this block. With sound on it asks for the title
            // music again, then sets muting from the same flag.
            if (this.startCommand == null) {
                this.startCommand = new Command("开始", Command.SCREEN, 1);
            }
            // Tells the MIDlet that the front menu is showing. InfoCanvas sets this field to 4 or
            // 5.
            this.midlet.screenState = 0;
            if (RichmanTaiwanMIDlet.soundOn) {
                RichmanTaiwanMIDlet.soundManager.playSound("/sound/01-title.mid", -1);
            }
            if (RichmanTaiwanMIDlet.soundOn) {
                RichmanTaiwanMIDlet.soundManager.setMuted(false);
            } else {
                RichmanTaiwanMIDlet.soundManager.setMuted(true);
            }
            graphics.drawImage(this.background, this.centerX, 0, Graphics.TOP | Graphics.HCENTER);
            graphics.drawImage(this.commandBarImage, this.centerX, 188, Graphics.TOP | Graphics.HCENTER);
            // 16777215 is 0xFFFFFF, white, for soft-key labels on the bar. The left label sits at
            // x 9 and the right one at x 142.
            graphics.setColor(16777215);
            graphics.drawString("确认", 9, 190, 0);
            // The first title paint cancels the splash timer, so the sequence stops at the title.
            if (this.timer != null) {
                this.timer.cancel();
                this.timer = null;
            }
        } else if (this.screenState == 3) {
            // Only a full redraw paints the background and the bar. Each box below fills its own
            // area, so redrawing all of them is enough to move the highlight.
            if (this.needsRedraw) {
                graphics.drawImage(this.background, this.centerX, 0, Graphics.TOP | Graphics.HCENTER);
                graphics.drawImage(this.commandBarImage, this.centerX, 188, Graphics.TOP | Graphics.HCENTER);
                graphics.setColor(16777215);
                graphics.drawString("选择", 9, 190, 0);
                if (this.selectCommand == null) {
                    this.selectCommand = new Command("选择", Command.SCREEN, 1);
                }
            }
            this.needsRedraw = false;
            for (byte row = 0; row < this.mainMenuItems.length; row++) {
                // The highlighted row is filled blue and the others yellow, each with a white
                // outline and black text.
                if (this.cursor == row) {
                    graphics.setColor(0, 100, 255);
                } else {
                    graphics.setColor(255, 255, 0);
                }
                graphics.fillRect(this.menuX, this.menuYs[row] - 3, this.itemWidth, this.itemHeight);
                graphics.setColor(255, 255, 255);
                graphics.drawRect(this.menuX, this.menuYs[row] - 3, this.itemWidth, this.itemHeight);
                graphics.setColor(0);
                // Labels are centred at x 88, half of 176, not at centerX.
                graphics.drawString(this.mainMenuItems[row], 88, this.menuYs[row], Graphics.TOP | Graphics.HCENTER);
            }
        } else if (this.screenState == 15) {
            if (this.needsRedraw) {
                graphics.drawImage(this.background, this.centerX, 0, Graphics.TOP | Graphics.HCENTER);
                graphics.drawImage(this.commandBarImage, this.centerX, 188, Graphics.TOP | Graphics.HCENTER);
                graphics.setColor(16777215);
                graphics.drawString("确认", 9, 190, 0);
                graphics.drawString("返回", 142, 190, 0);
                this.needsRedraw = false;
            }
            for (byte row = 0; row < this.scenarioNames.length; row++) {
                if (this.cursor == row) {
                    graphics.setColor(0, 100, 255);
                } else {
                    graphics.setColor(255, 255, 0);
                }
                // Scenario boxes are 68 px wide from x 55, which is 2 px left of the 62 px faction
                // boxes at x 57.
                graphics.fillRect(this.subMenuX - 2, this.subMenuYs[row] - 3, 68, this.rowHeight);
                graphics.setColor(255, 255, 255);
                graphics.drawRect(this.subMenuX - 2, this.subMenuYs[row] - 3, 68, this.rowHeight);
                graphics.setColor(0);
                graphics.drawString(this.scenarioNames[row], 88, this.subMenuYs[row], Graphics.TOP | Graphics.HCENTER);
            }
        } else if (this.screenState == 4) {
            if (this.needsRedraw) {
                graphics.drawImage(this.background, this.centerX, 0, Graphics.TOP | Graphics.HCENTER);
                graphics.drawImage(this.commandBarImage, this.centerX, 188, Graphics.TOP | Graphics.HCENTER);
                graphics.setColor(16777215);
                graphics.drawString("确认", 9, 190, 0);
                graphics.drawString("返回", 142, 190, 0);
            }
            this.needsRedraw = false;
            for (byte row = 0; row < this.factionNames.length; row++) {
                if (this.cursor == row) {
                    graphics.setColor(0, 100, 255);
                } else {
                    graphics.setColor(255, 255, 0);
                }
                graphics.fillRect(this.subMenuX, this.subMenuYs[row] - 3, this.subItemWidth, this.rowHeight);
                graphics.setColor(255, 255, 255);
                graphics.drawRect(this.subMenuX, this.subMenuYs[row] - 3, this.subItemWidth, this.rowHeight);
                graphics.setColor(0);
                // x centres the name on a 176 px wide screen, shifted 2 px left; a 24 px name gives
                // (176 - 24) / 2 - 2 = 74.
                graphics.drawString(this.factionNames[row], (176 - this.smallFont.stringWidth(this.factionNames[row])) / 2 - 2, this.subMenuYs[row], Graphics.LEFT | Graphics.TOP);
            }
        } else if (this.screenState == 6) {
            // Once loading starts, any remaining menu commands are removed. A black box with a
            // yellow border, x 55 to 121 and y 90 to 110, is then drawn over the background with
            // the wait label.
            if (this.selectCommand != null) {
                removeCommand(this.selectCommand);
                this.selectCommand = null;
            }
            if (this.extraCommand != null) {
                removeCommand(this.extraCommand);
                this.extraCommand = null;
            }
            graphics.drawImage(this.background, this.centerX, 0, Graphics.TOP | Graphics.HCENTER);
            graphics.drawImage(this.commandBarImage, this.centerX, 188, Graphics.TOP | Graphics.HCENTER);
            graphics.setColor(16777215);
            graphics.drawString("确认", 9, 190, 0);
            graphics.setColor(0, 0, 0);
            graphics.fillRect(55, 90, 66, 20);
            graphics.setColor(255, 255, 1);
            graphics.drawRect(55, 90, 66, 20);
            graphics.setColor(255, 255, 255);
            graphics.drawString("请稍候...", 88, 92, Graphics.TOP | Graphics.HCENTER);
        } else if (this.screenState == 11) {
            if (this.needsRedraw) {
                graphics.drawImage(this.background, this.centerX, 0, Graphics.TOP | Graphics.HCENTER);
                // Anchored at its bottom left, the bar sits on the bottom edge at y 208 instead of
                // being centred from y 188 as in the other states.
                graphics.drawImage(this.commandBarImage, 0, 208, Graphics.BOTTOM | Graphics.LEFT);
                graphics.setColor(16777215);
                graphics.drawString("确认", 9, 190, 0);
                graphics.drawString("返回", 142, 190, 0);
            }
            this.needsRedraw = false;
            // Two rows 30 px apart from y 70, so the second box starts at y 100. Each label sits 2
            // px below the top of its box.
            for (byte row = 0; row < 2; row++) {
                if (this.cursor == row) {
                    graphics.setColor(0, 100, 255);
                } else {
                    graphics.setColor(255, 255, 0);
                }
                graphics.fillRect(this.menuX, 70 + (30 * row), this.itemWidth, this.itemHeight);
                graphics.setColor(255, 255, 255);
                graphics.drawRect(this.menuX, 70 + (30 * row), this.itemWidth, this.itemHeight);
                graphics.setColor(0);
                graphics.drawString(this.soundOptions[row], 88, 72 + (30 * row), Graphics.TOP | Graphics.HCENTER);
            }
        }
    }
}
