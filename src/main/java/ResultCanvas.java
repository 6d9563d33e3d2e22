/*
 * A full-screen results canvas with two painted modes. Mode 0 shows a top-three record table with
 * avatar icons and highlights the row given by rank. Mode 3 tells the player whether their score
 * made the ranking. The right soft key (-7), or any pointer press, leaves the screen: mode 0 goes
 * to the main menu, and mode 3 to the score list with rank. dispatchAction serves the timer-driven
 * modes 1 and 2 through ActionTask. Every constructor chains to the first, which sets screenState
 * to 2.
 */
import com.nokia.mid.ui.FullCanvas;

import java.util.Timer;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ResultCanvas extends FullCanvas {
	RichmanTaiwanMIDlet midlet = null;
	int mode;
    /**
     * Row i holds a name in [i][0] and a turn count in [i][1], matching the table headers. Mode 0
     * paint reads rows 0 to 2, so it needs at least three rows.
     */
    String records[][];
    /**
     * In mode 1, dispatchAction passes ids[index] to the board. In mode 0, rank 1 to 3 highlights
     * that row, and in mode 3 a rank above 0 means the score made the ranking.
     */
    int rank, ids[], index;
    boolean finished;
    private Image titleImage;

    private Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
    private Command backCommand;
	Image barImage = null;

	private Timer timer;
    /**
     * A vertical strip of 32-pixel avatars. getHeadIcon crops one avatar by drawing the strip at a
     * negative y offset.
     */
    private Image headSheet = null;

    public ResultCanvas(RichmanTaiwanMIDlet midlet, int mode){
        this.midlet = midlet;
        this.mode = mode;
        midlet.screenState = 2;
    }

    public ResultCanvas(RichmanTaiwanMIDlet midlet, int mode, int rank)
    {
        this(midlet, mode);
        this.rank = rank;
    }

    public ResultCanvas(RichmanTaiwanMIDlet midlet, int mode , String[][] records,int rank)
    {
        this(midlet, mode);
        this.records = records;
        this.rank = rank;
        headSheet = loadImage("head.png");
    }

    public ResultCanvas(RichmanTaiwanMIDlet midlet, int mode, String[][] records)
    {
        this(midlet, mode);
        this.records = records;
        headSheet = loadImage("head.png");
    }

    /**
     * Only keyCode -7 does anything. Other keys and other modes are ignored.
     */
    public void handleKey(int keyCode){
        if (keyCode == -7) {
            if (mode == 0) {
                // Drops the avatar sheet reference before leaving the records screen.
                headSheet = null;
                midlet.showMainMenu(false);
            } else if (mode == 3) {
                midlet.showScoreList(rank);
            }
        }
    }

	/**
	 * Called by ActionTask. Modes other than 1 and 2 do nothing.
	 */
	void dispatchAction(){
        switch(mode){
            case 1:
                midlet.resumeBoardAction(ids[index]);
                break;

            case 2:
                midlet.showGameScreen();
                break;
        }
    }

    /**
     * Resolves the name under /res/ and returns null on any exception, so callers must allow for a
     * null image.
     */
    private Image loadImage(String file) {
        Image image = null;

        try {
            image = Image.createImage("/res/" + file);
        } catch (Exception e) {
            System.out.println("head err");
        }

        return image;
    }

    /**
     * Example: "曹操" draws the sheet at y=-32, so sheet rows 32 to 63 land in the 32x32 icon. A
     * name matching none of the three returns the blank image.
     */
    private Image getHeadIcon(String name) {
        Image image = Image.createImage(32, 32);
        Graphics g = image.getGraphics();

        if (name.equals("孙权")) {
            g.drawImage(headSheet, 0, 0, Graphics.TOP | Graphics.LEFT);
        } else if (name.equals("曹操")) {
            g.drawImage(headSheet, 0, -32, Graphics.TOP | Graphics.LEFT);
        } else if (name.equals("刘备")) {
            g.drawImage(headSheet, 0, -64, Graphics.TOP | Graphics.LEFT);
        }

        return image;
    }

    public void keyPressed(int keyCode) {
        handleKey(keyCode);
    }

	/**
	 * The centring sums such as (176 - width)/2 assume a 176-pixel-wide screen.
	 */
	protected void paint(Graphics g) {
        // clear screen
        g.setColor(0xffffff);
        g.fillRect(0, 0, getWidth(), getHeight());

        if (mode == 0) {
            g.setColor(252, 150, 44);
            g.fillRect(0, 0, getWidth(), getHeight());

            g.setColor(252, 110, 4);
            g.fillRect(0, 30, 176, 20);

            // Highlight bands at y=60, 100 and 140, each 32 high, sit behind the text rows drawn
            // at 68, 108 and 148.
            if (rank > 0) {
                g.setColor(0xffff00);
                if (rank == 1) {
                    g.fillRect(0, 60, 176, 32);
                } else if (rank == 2) {
                    g.fillRect(0, 100, 176, 32);
                } else if (rank == 3) {
                    g.fillRect(0, 140, 176, 32);
                }
            }

            g.setColor(0xffffff);
            g.drawString("名次", 1, 30, Graphics.LEFT | Graphics.TOP);
            g.drawString("玩家", 40, 30, Graphics.LEFT | Graphics.TOP);
            g.drawString("回合数", 126, 30, Graphics.LEFT | Graphics.TOP);

            g.setColor(0x000000);
            g.drawString("最高记录", (176  - font.stringWidth("最高记录")) / 2, 3, Graphics.LEFT | Graphics.TOP);

            g.drawString("1", 10, 68, Graphics.LEFT | Graphics.TOP);
            g.drawString("2", 10, 108, Graphics.LEFT | Graphics.TOP);
            g.drawString("3", 10, 148, Graphics.LEFT | Graphics.TOP);

            g.drawString(records[0][0], 30, 68, Graphics.LEFT | Graphics.TOP);
            g.drawString(records[1][0], 30, 108, Graphics.LEFT | Graphics.TOP);
            g.drawString(records[2][0], 30, 148, Graphics.LEFT | Graphics.TOP);

            g.drawString(records[0][1], 140, 68, Graphics.LEFT | Graphics.TOP);
            g.drawString(records[1][1], 140, 108, Graphics.LEFT | Graphics.TOP);
            g.drawString(records[2][1], 140, 148, Graphics.LEFT | Graphics.TOP);

            g.drawImage(getHeadIcon(records[0][0]), 100, 60, Graphics.LEFT | Graphics.TOP);
            g.drawImage(getHeadIcon(records[1][0]), 100, 100, Graphics.LEFT | Graphics.TOP);
            g.drawImage(getHeadIcon(records[2][0]), 100, 140, Graphics.LEFT| Graphics.TOP);
        } else if (mode == 3) {
            g.setColor(252, 150, 44);
            g.fillRect(0, 0, getWidth(), getHeight());

            // The orange round rectangle, offset 2 px down and right, shows as a shadow under the
            // white one.
            if (rank > 0) {
                g.setColor(252, 110, 4);
                g.fillRoundRect(32, 68, 116, 44, 5, 5);
                g.setColor(0xffffff);
                g.fillRoundRect(30, 66, 116, 44, 5, 5);

                g.setColor(0);
                g.drawString("恭喜您, 您的成", (176  - font.stringWidth("恭喜您, 您的成")) / 2, 70, Graphics.LEFT | Graphics.TOP);
                g.drawString("绩进入排名！", (176  - font.stringWidth("绩挤进排名！")) / 2, 90, Graphics.LEFT | Graphics.TOP);
            } else {
                g.setColor(252, 110, 4);
                g.fillRoundRect(32, 68, 116, 66, 5, 5);
                g.setColor(0xffffff);
                g.fillRoundRect(30, 66, 116, 66, 5, 5);

                g.setColor(0);
                g.drawString("很抱歉, 您的成", (176  - font.stringWidth("很抱歉, 您的成")) / 2, 70, Graphics.LEFT | Graphics.TOP);
                g.drawString("绩未能进入排名,", (176  - font.stringWidth("绩未能挤进排名,")) / 2, 90, Graphics.LEFT | Graphics.TOP);
                g.drawString("请再接再厉！", (176  - font.stringWidth("请再接再励！")) / 2, 110, Graphics.LEFT | Graphics.TOP);
            }
        }

        // command bar
        g.drawImage(loadImage("cmdbar.png"), 0, 208,
                    Graphics.BOTTOM | Graphics.LEFT);
        g.setColor(0xffffff);
        //draw command label text
        g.drawString("返回", 142, 190, Graphics.LEFT | Graphics.TOP);

        // Built only once, on the first paint.
        if (backCommand == null)
        {
            backCommand = new Command("返回", Command.BACK, 1);
        }
    }

    /**
     * A press anywhere on the screen acts like the back key.
     */
    public void pointerPressed(int x, int y) {
        if (mode == 0) {
            headSheet = null;
            midlet.showMainMenu(false);
        } else if (mode == 3) {
            midlet.showScoreList(rank);
        }
    }
}
