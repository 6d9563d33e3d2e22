/*
 * A full-screen dialog that wraps a message into lines and draws it in a framed box with up to two
 * soft-key buttons. On key release it calls back into the MIDlet according to mode. The
 * constructor picks the text and button labels for each mode. Modes 7 to 9 read the current
 * player's hand from BoardCanvas statics and draw a card image. The five-argument constructor can
 * lock input and schedule an ActionTask that calls runAction after two seconds. keyPressed marks a
 * button as pressed, and keyReleased acts only when the matching press was recorded.
 */
import com.nokia.mid.ui.FullCanvas;

import java.util.Timer;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class MessageCanvas extends FullCanvas {
    RichmanTaiwanMIDlet midlet;
    /**
     * Selects the text source, the button labels, what each key does and the layout. Values 0 to
     * 10 are handled.
     */
    final int mode;
    private String lines[];

    /**
     * Indexed by a card id taken from a hand slot, or by itemIndex in mode 9.
     */
    private String cardNames[] ={"巧取豪夺", "均富天下", "金地互换", "赦免军令", "异兽突袭", "天仙下凡", "连环定身", "金玉满堂"};
    String kingdomNames[] = {"刘备", "曹操", "孙权"};

    /**
     * Index 1 is the left soft key (confirm), drawn at x=16. Index 0 is the right soft key (back),
     * at x=119. Indexes 2 and 3 are the left and right arrows, which are drawn only in mode 7.
     */
    private boolean buttonPressed[] = {false, false, false, false};
    private String buttonLabels[] = new String[4];
    /**
     * Slots 0 and 1 are 40x22 boxes at y=172. Slots 2 and 3 are 15x10 triangles at y=112.
     */
    private int buttonX[] = {119, 16, 48, 113};
    private int buttonY[] = {172, 172, 112, 112};
    private int buttonHeights[] = {22, 22, 10, 10};
    private int buttonWidths[] = {40, 40, 15, 15};
    /**
     * While true, keys are ignored and drawDialog returns before drawing any buttons. It is set
     * from autoClose.
     */
    boolean inputLocked = false;
    boolean dismissed = false;

    private Font font;
    private Font smallFont;
    private Timer timer;

    /**
     * selected indexes cardIds in modes 7 and 8. cardIds holds the reference to the current
     * player's hand array, so changes to that hand are seen here.
     */
    private int selected, cardIds[];
    /**
     * Card id shown in mode 9, parsed from the message.
     */
    private int itemIndex;

    Image bannerImage;
    Image iconImage;
    /**
     * Parsed from the title in mode 10. A value of 1 gives a confirm-only dialog, and 0 or less
     * gives buy and back buttons.
     */
    private int choice = 0;

    /**
     * Delegates to the main constructor, then locks input if autoClose is true. In that case a new
     * Timer runs an ActionTask once after 2000 ms, which calls runAction in place of a key press.
     */
    public MessageCanvas(RichmanTaiwanMIDlet midlet, String title, String message,
        boolean autoClose, int mode) {
            this(midlet, title, message, mode);

            inputLocked = autoClose;
            midlet.screenState = 3;

            if (autoClose) {
                timer = new Timer();
                timer.schedule(new ActionTask(this), 2000);
            }
    }

    /**
     * In modes 7, 8 and 9 the message string carries an integer, and in mode 10 the title does.
     * Integer.parseInt throws NumberFormatException on non-numeric text. Example for mode 8:
     * message "2" gives selected=2, and the shown text becomes planDescriptions[cardIds[2]].
     */
    public MessageCanvas(RichmanTaiwanMIDlet midlet, String title, String message, int mode) {
        this.midlet = midlet;
        this.mode = mode;
        midlet.screenState = 3;

        font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
        smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

        if (mode == 7) {
            selected = Integer.parseInt(message);
            cardIds = BoardCanvas.hands[BoardCanvas.currentPlayer];
        } else if (mode == 8) {
            selected = Integer.parseInt(message);
            cardIds = BoardCanvas.hands[BoardCanvas.currentPlayer];

            message = midlet.planDescriptions[cardIds[selected]];
        } else if (mode == 9) {
            itemIndex = Integer.parseInt(message);

            // Player 0 gets the "you obtained" wording. Other seats are named by looking up their
            // character index in kingdomNames.
            if (BoardCanvas.currentPlayer == 0) {
                message = "您获得计谋:" + cardNames[itemIndex];
            } else {
                message = kingdomNames[BoardCanvas.playerCharacters[BoardCanvas.currentPlayer]] +
                    "获得计谋:" + cardNames[itemIndex];
            }
        } else if (mode == 10) {
            choice = Integer.parseInt(title);
        }
        // Wrapping happens after the per-mode branches, because some of them replace the message
        // text.
        lines = wrapText(message);

        // Label 1 belongs to the left soft key and label 0 to the right. An empty string hides
        // that button in drawDialog.
        switch (mode) {
            case 1:
                buttonLabels[1] = "";
                buttonLabels[0] = "返回";

                break;

            case 2:
                buttonLabels[1] = "继续";
                buttonLabels[0] = "";

                break;

            case 3:
                buttonLabels[1] = "购买";
                buttonLabels[0] = "放弃";
                break;

            case 4:
                buttonLabels[1] = "继续";
                buttonLabels[0] = "";
                break;

            case 0:
            case 5:
                buttonLabels[1] = "确定";
                buttonLabels[0] = "";
                break;

            case 6:
                buttonLabels[1] = "";
                buttonLabels[0] = "返回";
                break;

            case 7:
                buttonLabels[1] = "选择";
                buttonLabels[0] = "返回";
                break;

            case 8:
                buttonLabels[1] = "使用";
                buttonLabels[0] = "返回";
                break;

            case 9:
                buttonLabels[1] = "确定";
                buttonLabels[0] = "";
                break;

            case 10:
                if (choice == 1) {
                    buttonLabels[1] = "确定";
                    buttonLabels[0] = "";
                }

                if (choice <= 0) {
                    buttonLabels[1] = "购买";
                    buttonLabels[0] = "返回";
                }
                break;
        }

        // The arrow slots get a non-empty label so that drawDialog does not skip them. They are
        // still drawn only in mode 7.
        buttonLabels[3] = " ";
        buttonLabels[2] = " ";
    }

    /**
     * Called from the ActionTask scheduled by the autoClose constructor, which is the only place
     * timer is created. It takes the mode's confirm action on its own. Modes not listed only
     * cancel the timer. Mode 7 uses whichever card is selected at that moment.
     */
    void runAction() {
        // The timer fires once; cancelling it ends its thread.
        timer.cancel();
        switch (mode) {
            case 2:
            case 4:
            case 5:
            case 9:
                midlet.showGameScreen();
                break;

            case 3:
                midlet.buyCell();
                break;

            case 6:
                midlet.showMainMenu(false);
                break;

            case 7:
                midlet.resumeBoardAction(cardIds[selected]);
                break;
        }
    }

    /**
     * Grows a substring one character at a time from last. Once its small-font width exceeds 72
     * px, or it contains '\r', the substring is emitted and the next line starts after it. The
     * emitted line keeps the character that crossed the limit, so a line can end up slightly wider
     * than 72 px. The remainder is added at the end. An empty string gives a zero-length array.
     */
    private String[] wrapText(String str) {
        Vector lineVector = new Vector();
        int last = 0;
        int maxWidth = 72;
        int width;
        String line;
        Font font = this.smallFont;

        for (int i = 1; i <= str.length(); ++i) {
            line = str.substring(last, i);
            width = font.stringWidth(line);

            if (width > maxWidth || line.lastIndexOf('\r') != -1) {
                last = i;
                lineVector.addElement(line);
            }
        }

        if (str.length() > last) {
            lineVector.addElement(str.substring(last));
        }

        String[] lines = new String[lineVector.size()];

        for (int i = 0; i < lineVector.size(); ++i) {
            lines[i] = (String)lineVector.elementAt(i);
        }

        return lines;
    }

    public void keyPressed(int keyCode) {
        if (inputLocked) {
            return;
        }

        System.out.println("index:" + mode);

        // Any of these three codes counts as the left (confirm) button, and any of the next three
        // as the right (back) button.
        if (keyCode == -21 || keyCode == -6 ||
            keyCode == 21) {
            buttonPressed[1] = true;
        } else if (keyCode == -22 || keyCode == -7 ||
            keyCode == 22) {
            buttonPressed[0] = true;
        }

        // In mode 7, LEFT moves to the previous hand slot. Moving below 0 wraps to the last filled
        // slot by scanning forward until the next slot holds 16 or slot 4 is reached. Example:
        // hand {3,5,16,…} goes from -1 to 0, then to 1, then stops because cardIds[2] is 16, so
        // selected=1.
        switch (getGameAction(keyCode)) {
            case LEFT:
                if (mode == 7) {
                    selected--;

                    if (selected == -1) {
                        while (selected < 4 && cardIds[selected+1] != 16) {
                            ++selected;
                        }
                    }
                }
                break;

            // Moving past slot 4, or onto a slot holding 16, wraps to 0. The short-circuit on
            // selected==5 keeps cardIds[5] from being read.
            case RIGHT:
                if (mode == 7) {
                    selected++;

                    if (selected == 5 || cardIds[selected] == 16) {
                        selected = 0;
                    }
                }
                break;
        }

        // Repaints right away so that the pressed button's highlight shows before the release.
        repaint();
        serviceRepaints();
    }

    /**
     * Each action needs the press flag that keyPressed set for the same button, so a release with
     * no matching press does nothing.
     */
    public void keyReleased(int keyCode) {
        if (inputLocked) {
            return;
        }

        if ((keyCode == -21 || keyCode == -6 ||
            keyCode == 21) && buttonPressed[1]) {
            if (mode == 0) {
                midlet.showMainMenu(false);
            } else if (mode == 2) {
                midlet.showGameScreen();
                midlet.resumeGameScreen();
            } else if (mode == 3) {
                midlet.buyCell();
            } else if (mode == 4) {
                midlet.showGameScreen();
            } else if (mode == 5) {
                midlet.showGameScreen();
                midlet.resumeGameScreen();
            } else if (mode == 7) {
                midlet.showUsePlan(selected);
            } else if (mode == 8) {
                midlet.resumeBoardAction(cardIds[selected]);
            } else if (mode == 9) {
                midlet.showGameScreen();
            } else if (mode == 10) {
                // A choice of 1 saves demo status and resumes the board. A choice of 0 or less
                // starts the payment check.
                if (choice == 1) {
                    midlet.saveDemoStatus(1);
                    midlet.resumeBoard();
                } else if (choice <= 0) {
                    midlet.checkPayment();
                }
            }
        }

        if ((keyCode == -22 || keyCode == -7 ||
            keyCode == 22) && buttonPressed[0]) {
            if (mode == 3) {
                midlet.showGameScreen();
            } else if (mode == 1) {
                midlet.resumeGameScreen();
            } else if (mode == 6) {
                midlet.showMainMenu(false);
            } else if (mode == 7) {
                midlet.resumeGameScreen();
            } else if (mode == 8) {
                midlet.showSelectPlan(selected);
            } else if (mode == 10) {
                // Returns before the repaint, since the MIDlet has already moved away from this
                // dialog.
                midlet.quitToMainMenu();
                return;
            }
        }

        repaint();
        serviceRepaints();
    }

    /**
     * sx and sy are the base offsets for the text. Mode 7 rebuilds lines on every paint from the
     * current selection, so the text follows LEFT and RIGHT. In the default layout, line i is
     * drawn at x=48, y=25+18i.
     */
    public void paint(Graphics g) {
        int sx = 33, sy = 10;

        drawDialog(g);

        if (mode == 7) {
            sx = 55;
            sy = 12 + 13;

            lines = wrapText(kingdomNames[BoardCanvas.playerCharacters[BoardCanvas.currentPlayer]]
                + "使用计谋  " +
                cardNames[cardIds[selected]]);

            // Mode 7 draws the card at (72,102) and starts the text at (52,25) above it.
            g.drawImage(BoardCanvas.cardImages[cardIds[selected]], 72, 89 + 13, Graphics.LEFT | Graphics.TOP);
        } else if (mode == 8) {
            g.drawImage(BoardCanvas.cardImages[cardIds[selected]], 15, 38 + 12, Graphics.LEFT | Graphics.TOP);
        } else if (mode == 9) {
            g.drawImage(BoardCanvas.cardImages[itemIndex], 15, 38 + 12, Graphics.LEFT | Graphics.TOP);
        } else {
            // Modes without a card draw the generic info image at (15,72).
            g.drawImage(BoardCanvas.infoImage, 15, 72, Graphics.LEFT | Graphics.TOP);
        }
        g.setColor(0, 0, 0);

        for (int i = 0; i < lines.length; i++) {
            if (mode == 8) {
                g.drawString(lines[i], sx + 15, sy + 10 + 18*i,
                             Graphics.LEFT | Graphics.TOP);
            } else if (mode == 7) {
                g.drawString(lines[i], sx - 3, sy + 18*i, Graphics.LEFT | Graphics.TOP);
            } else if (mode == 9) {
                g.drawString(lines[i], sx + 15, sy + 7 + 8 + 18*i,
                             Graphics.LEFT | Graphics.TOP);
            } else {
                g.drawString(lines[i], sx + 15, sy + 7 + 8 + 18*i,
                             Graphics.LEFT | Graphics.TOP);
            }
        }
    }

    /**
     * Draws a yellow 168x192 box at (4,10) with a double orange border and a white inner panel at
     * (11,15). It then draws the buttons unless input is locked.
     */
    private void drawDialog(Graphics g) {
        g.setColor(0xffff00);
        g.fillRect(4, 10, 168, 192);
        g.setColor(0xf4961c);
        g.drawRect(4, 10, 168, 192);
        g.drawRect(5, 11, 166, 190);

        g.setColor(0xffffff);
        g.fillRect(11, 15, 154, 182);
        g.setColor(0xf4961c);
        g.drawRect(11, 15, 154, 182);

        // soft key buttons and selection arrows

        if (inputLocked) {
            return;
        }

        // Slots with an empty label are skipped. A pressed button fills blue, and an unpressed one
        // pale yellow.
        for (int i = 0; i < 4; i++) {
            if (buttonLabels[i].equals("")) {
                continue;
            }

            if (buttonPressed[i]) {
                g.setColor(0, 128, 255);
            } else {
                g.setColor(252, 246, 156);
            }

            // Slots 0 and 1 are boxes with the label inset 5,2. In mode 7, slot 2 is a
            // left-pointing triangle and slot 3 a right-pointing one, each filled and then
            // outlined with three lines.
            if (i < 2) {
                g.fillRect(buttonX[i], buttonY[i],
                           buttonWidths[i], buttonHeights[i]);
                g.setColor(0xf4961c);
                g.drawRect(buttonX[i], buttonY[i],
                           buttonWidths[i], buttonHeights[i]);
                g.setColor(0, 0, 0);
                g.drawString(buttonLabels[i], buttonX[i] + 5, buttonY[i] + 2,
                             Graphics.LEFT | Graphics.TOP);
            } else {
                if (mode == 7) {
                   if (i == 2) {
                        g.fillTriangle(buttonX[i], buttonY[i] + buttonHeights[i] / 2,
                                       buttonX[i] + buttonWidths[i], buttonY[i],
                                       buttonX[i] + buttonWidths[i], buttonY[i] + buttonHeights[i]);

                        g.setColor(0xf4961c);
                        g.drawLine(buttonX[i], buttonY[i] + buttonHeights[i] / 2,
                                       buttonX[i] + buttonWidths[i], buttonY[i]);
                        g.drawLine(buttonX[i] + buttonWidths[i], buttonY[i],
                                       buttonX[i] + buttonWidths[i], buttonY[i] + buttonHeights[i]);
                        g.drawLine(buttonX[i] + buttonWidths[i], buttonY[i] + buttonHeights[i],
                                       buttonX[i], buttonY[i] + buttonHeights[i] / 2);
                    } else if (i == 3)
                    {
                        g.fillTriangle(buttonX[i], buttonY[i],
                                       buttonX[i] + buttonWidths[i], buttonY[i] + buttonHeights[i] / 2,
                                       buttonX[i], buttonY[i] + buttonHeights[i]);
                        g.setColor(0xf4961c);
                        g.drawLine(buttonX[i], buttonY[i],
                                       buttonX[i] + buttonWidths[i], buttonY[i] + buttonHeights[i] / 2);
                        g.drawLine(buttonX[i] + buttonWidths[i], buttonY[i] + buttonHeights[i] / 2,
                                       buttonX[i], buttonY[i] + buttonHeights[i]);
                        g.drawLine(buttonX[i], buttonY[i] + buttonHeights[i],
                                       buttonX[i], buttonY[i]);
                    }
                }
            }
        }
    }
}
