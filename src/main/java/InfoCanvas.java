import com.nokia.mid.ui.FullCanvas;

import java.util.Timer;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class InfoCanvas extends FullCanvas {
    /**
     * Rebuilt by each draw call, so the scroll limit in keyPressed uses whichever array the last
     * paint assigned.
     */
    String[] textLines;
    /**
     * First visible line, kept between 0 and textLines.length - 10. With the 32 help lines it runs
     * from 0 to 22.
     */
    int scrollOffset;
    private Timer scrollTimer;
    int canvasWidth = 176;
    int canvasHeight;
    RichmanTaiwanMIDlet midlet;
    boolean fromMainMenu;
    public int pageIndex;
    Image arrowImage;
    /**
     * Static, so the chosen mode carries over to later InfoCanvas instances.
     */
    static int displayMode = 0;
    /**
     * Static and reloaded by each constructor. If loading fails, the image from an earlier
     * instance stays in place.
     */
    static Image cmdbarImage;

    /**
     * midlet.screenState is set to 4 when opened from the main menu and 5 from the board.
     */
    public InfoCanvas(RichmanTaiwanMIDlet midlet, boolean fromMainMenu) {
        this.canvasHeight = 208;
        this.scrollOffset = 0;
        this.midlet = midlet;
        this.fromMainMenu = fromMainMenu;
        this.pageIndex = 1;
        if (fromMainMenu) {
            midlet.screenState = 4;
        } else {
            midlet.screenState = 5;
        }
        try {
            this.arrowImage = Image.createImage("/res/jiantou.png");
            cmdbarImage = Image.createImage("/res/cmdbar.png");
        } catch (Exception e) {
        }
    }

    /**
     * The right soft key resets scrolling and leaves the screen: to the main menu when opened
     * from it, otherwise back to the game screen.
     */
    public void handleSoftKey(int keyCode) {
        if (keyCode == -7) {
            // The offset is reset so the next page opened starts at its first line.
            this.scrollOffset = 0;
            if (this.fromMainMenu) {
                if (this.scrollTimer != null) {
                    this.scrollTimer.cancel();
                    this.scrollTimer = null;
                }
                this.midlet.showMainMenu(false);
            } else {
                if (this.scrollTimer != null) {
                    this.scrollTimer.cancel();
                    this.scrollTimer = null;
                }
                this.midlet.resumeGameScreen();
            }
        }
    }

    public void drawCopyright(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, this.canvasWidth, this.canvasHeight);
        this.textLines = new String[]{"版权所有：", "示例游戏开发", "工作室", "www.studio.example", "中国总发行：", "示例发行商", "代理部", "更多精彩游戏请访问：", "wap.publisher.example"};
        g.setColor(16777215);
        // Lines are 18 px apart from y 6. keyPressed changes scrollOffset only in help mode, so
        // here it stays at 0 after any reset.
        for (int i = 0; i < this.textLines.length; i++) {
            g.drawString(this.textLines[i], this.canvasWidth / 2, 6 + ((i - this.scrollOffset) * 18), Graphics.TOP | Graphics.HCENTER);
        }
        g.drawImage(cmdbarImage, 0, 208, Graphics.BOTTOM | Graphics.LEFT);
        g.setColor(16777215);
        g.drawString("返回", 142, 190, 0);
    }

    public void drawHelp(Graphics g) {
        g.setColor(0, 0, 0);
        g.fillRect(0, 0, this.canvasWidth, this.canvasHeight);
        this.textLines = new String[]{"游戏说明：", "当玩家走到空地上的时", "候，玩家可以购买土地", "，如果玩家走到敌人的", "领土，则需要缴纳过路", "费，另外，如果玩家走", "到自己的领土，则可以", "选择加盖建筑，最高可", "以盖三次，每盖一次，", "过路费均会上涨，另外", "在同一路段拥有的领地", "越多，领地的过路费也", "就相应的会有所提升。", "敌方也遵守同样的规则", "。当玩家金钱小于0时", "，则游戏结束，当敌人", "全部破产时，则玩家获", "得胜利。", "", "操作说明", "方向键：   选择选项", "方向键分别对应的数字", "键：", "上|下：2|8", "左|右：4|6", "确认键：掷色子", "左软键：确认", "右软键：返回", "客服电话：", "000-00000000", "客服信箱：", "service@publisher.example"};
        g.setColor(16777215);
        g.setClip(0, 0, this.canvasWidth, 170);
        for (int i = 0; i < this.textLines.length; i++) {
            g.drawString(this.textLines[i], 5, (i - this.scrollOffset) * 17, Graphics.LEFT | Graphics.TOP);
        }
        // The full clip is restored so the bar and label below y 170 can draw.
        g.setClip(0, 0, this.canvasWidth, this.canvasHeight);
        g.drawImage(cmdbarImage, 0, 208, Graphics.BOTTOM | Graphics.LEFT);
        g.setColor(16777215);
        g.drawString("返回", 142, 190, 0);
        // Scroll arrow: only the lower half at the top, only the upper half at the bottom
        if (this.scrollOffset == 0) {
            g.setClip(0, 179, 176, 5);
            g.drawImage(this.arrowImage, this.canvasWidth / 2, 174, Graphics.TOP | Graphics.HCENTER);
        }
        if (this.scrollOffset > 0 && this.scrollOffset < this.textLines.length - 10) {
            g.drawImage(this.arrowImage, 83, 174, Graphics.TOP | Graphics.LEFT);
        }
        if (this.scrollOffset == this.textLines.length - 10) {
            g.setClip(0, 174, 176, 5);
            g.drawImage(this.arrowImage, 83, 174, Graphics.TOP | Graphics.LEFT);
        }
        g.setClip(0, 0, this.canvasWidth, this.canvasHeight);
    }

    public void repaintScreen() {
        repaint();
    }

    /**
     * Sets the MIDlet's pendingPayment flag whenever this canvas leaves the display, including
     * when the right soft key switches screens.
     */
    protected void hideNotify() {
        this.midlet.pendingPayment = true;
    }

    public void keyPressed(int keyCode) {
        // Soft keys are handled first. Even after the right soft key has switched screens, the
        // arrow check and repaint still run on this canvas.
        handleSoftKey(keyCode);
        switch (getGameAction(keyCode)) {
            case UP:
                if (displayMode == 1 && this.scrollOffset > 0) {
                    this.scrollOffset--;
                }
                break;
            case DOWN:
                if (displayMode == 1 && this.scrollOffset < this.textLines.length - 10) {
                    this.scrollOffset++;
                }
                break;
        }
        repaint();
        serviceRepaints();
    }

    public void paint(Graphics g) {
        switch (displayMode) {
            case 1:
                drawHelp(g);
                return;
            case 2:
                drawCopyright(g);
                return;
            default:
                return;
        }
    }
}
