/*
 * Runs a three-seat property board game on a Nokia full-screen canvas, drawing a board that
 * scrolls to follow the current seat, with owner markers, pawns, dice and an info bar. Seat 0
 * plays through keyPressed and handleMenuKey, while seats 1 and 2 start their turns through
 * scheduleTask with action 1, and playComputerTurn picks a card or a roll without input. A roll
 * goes from rollDice to run on a worker thread, which spins the dice, calls moveOneStep once per
 * pip and then handleCellAction; that method branches to events, cards, prison or
 * handleLandOnCell. nextTurn advances the seat, saves whenever play returns to seat 0, and ends
 * the game on bankruptcy. Most game state lives in static seat-indexed arrays plus cellStates,
 * whose value holds both owner and level, and saveGame and loadGame store it as one record of
 * ints.
 */
import com.nokia.mid.ui.FullCanvas;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Random;
import java.util.Timer;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * 游戏的主画布，负责绘制游戏地图、人物、骰子以及处理玩家的游戏逻辑操作
 */
public class BoardCanvas extends FullCanvas implements Runnable
{
    /**
     * 初始化画布相关的变量数据，载入图片并重置对局
     * 
     * @param midlet
     */
    public BoardCanvas(RichmanTaiwanMIDlet midlet)
    {
        // midlet must be assigned before resetGame runs, because resetGame reads the demo status
        // through it.
        this.midlet = midlet;
        selectCommand = new Command("选择", Command.OK, 1);

        // Every per-seat array has three slots indexed by seat 0 to 2; cellStates gets boardSize
        // (30) slots, though only cells 0 to 28 are treated as property here.
        playerCells = new int[3];
        cash = new int[3];
        playerCharacters = new int[3];
        // Each seat's hand has five slots holding card numbers 0 to 7, with 16 marking an empty
        // slot.
        hands = new int[3][5];
        cellStates = new int[boardSize];
        cardImages = new Image[8];
        speakerImages = new Image[2];
        prisonTurns = new int[3];
        frozenTurns = new int[3];

        loadImages();// 载入图片
        resetGame();// 该函数首次载入游戏需要使用
        midlet.menuScreen = null;

        defaultFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
        timer = new Timer();
        // Placed after resetGame, which marks every slot empty, so seat 0 starts with card 5 in
        // its first slot.
        hands[0][0] = 5;
        smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        try
        {
            // head.png holds the portraits stacked vertically and paint clips it to show one; if
            // loading throws, the failure is ignored and headImage keeps its default null.
            headImage = Image.createImage("/res/head.png");
        }
        catch (Exception e)
        {
        }
    }

    /**
     * 根据事件类型对事件影响的地区进行房产等级的调整
     *
     * @param affectedType
     *            事件的类型
     * @param left
     *            事件影响范围的地图边界值
     * @param right
     *            事件影响范围的地图边界值
     */
    private void applyEventRange(int affectedType, int left, int right)
    {
        // Type 11 raises each owned cell one level and type 15 wipes ownership. Every other type
        // drops owned cells to level 1, and 5 is the only such type passed here.
        if (affectedType == 11)
            upgradeCells(left, right);
        else if (affectedType == 15)
            for (int i = left; i < right + 1; i++)
                cellStates[i] = 0;
        else
            downgradeCells(left, right);
        // Lists the affected cells for the dialog with both ends included, so range 10..13 gives
        // {10, 11, 12, 13}.
        int[] cells = new int[right - left + 1];
        for (int i = 0; i < cells.length; i++)
            cells[i] = left + i;
        // The last argument is true on seats 1 and 2, and types with no title here show no dialog.
        if (affectedType == 11)
            this.midlet.showSelectedCities("飞鸽传书", "这些地方受到仙女祝福:", cells, !(currentPlayer == 0));
        else if (affectedType == 5)
            this.midlet.showSelectedCities("飞鸽传书", "这些地方受到怪兽攻击:", cells, !(currentPlayer == 0));
        else if (affectedType == 15)
            this.midlet.showSelectedCities("地震通告", "这些地方受到地震破坏:", cells, !(currentPlayer == 0));
        // serviceRepaints waits for the pending paint, so the changed levels are on screen before
        // control returns.
        this.repaint();
        this.serviceRepaints();
    }

    /**
     * These are static, so all canvas instances share them; handleMenuKey removes both before
     * leaving the board.
     */
    private static Command selectCommand;
    private static Command backCommand;
    /**
     * Pause-menu row 0 to 3, which wraps at both ends in keyPressed.
     */
    int menuCursor = 0;
    /**
     * Sound submenu row, 0 for on and 1 for off; it is preset from the current sound state each
     * time the submenu opens.
     */
    int optionCursor = 0;
    /**
     * 0 means no submenu, 1 the pause menu and 2 the sound submenu; it is only read while
     * screenMode is 1.
     */
    private int subMenu = 0;
    /**
     * 主菜单可选项的文字内容
     */
    private String[] mainMenuItems = new String[] { "回到游戏", "游戏帮助", "声音设定", "回主菜单" };
    /**
     * 主菜单可选项在画布上出现的坐标
     */
    private int[] menuRowY = new int[] { 35, 60, 85, 110 };
    private String[] optionItems = new String[] { "开启", "关闭" };
    /**
     * 0 means play, 1 the menu, 2 the win screen and 3 the lose screen.
     */
    public static int screenMode;
    private Command helpCommand;

    /**
     * Total ticks of one dice animation, five spinning ticks plus one per step, so a roll of r
     * gives 5 + r.
     */
    public static int waitTicks;

    /**
     * Values 0 to 5 show dice faces 1 to 6 through sprite diceFace + 2, and 6 hides the dice.
     */
    public static int diceFace;

    /**
     * Indexed by the random event number 0 to 7 drawn in triggerEvent.
     */
    private String[] eventNames =
    { "违反军纪收押两天", "发现人才得400金", "开发武器获利10％", "黄金被强盗劫去10％", "上缴百分之五的征地税", "强烈地震侵袭本地", "天火袭击", "建设领地获额外收入400金" };

    /**
     * Card numbers per seat and slot, with 16 for an empty slot. removeCard keeps the cards packed
     * at the front of each row, and the checks on slot 0 depend on that.
     */
    public static int[][] hands;
    /**
     * Highlighted button: 0 for dice, 1 for cards, 2 for menu; values of 3 or more frame the
     * speaker icon in paint instead.
     */
    public static int buttonFocus;
    /**
     * 三个角色的名字 0：刘备 1：曹操 2：孙权
     */
    private String[] playerNames =
    { "刘备", "曹操", "孙权" };
    public Image infoPanel;
    public Image boardImage;
    Image headImage;
    public Image tileImage;
    Image commandBarImage;
    public static Image infoImage;
    /**
     * Geometry of the pause-menu and sound-option boxes drawn in paint.
     */
    private int menuX = 51;
    private int menuWidth = 74;
    private int itemHeight = 20;
    private int popupX = 57;
    private int popupY = 62;
    private int buttonHeight = 20;
    /**
     * 每个地点的房产状态：0为无人所有，1~4为第一个玩家的房产等级，10~40为第二个玩家，100~400为第三个玩家
     */
    public static int[] cellStates;
    /**
     * The current amount of cash each player has.
     */
    public static int[] cash;

    /**
     * Screen point where the current seat's cell is drawn; the board image and every other
     * position are offset from it.
     */
    private final int pawnCenterX = 110;
    private final int pawnCenterY = 90;

    /**
     * Offset of each cell's owner marker from the board image origin, indexed by cell.
     */
    int[][] labelPositions = new int[][] { { 57, 27 }, { 32, 39 }, { 8, 52 }, { -50, 50 }, { 56, 102 }, { 81, 115 }, { -50, 95 }, { 34, 164 },
            { 9, 176 }, { -50, 140 }, { 56, 228 }, { 82, 241 }, { 107, 254 }, { 133, 267 }, { -50, 194 }, { 182, 266 }, { 206, 253 },
            { -50, 158 }, { 261, 205 }, { 235, 192 }, { 210, 179 }, { -50, 104 }, { 159, 126 }, { 184, 113 }, { -50, 59 },
            { 234, 64 }, { 208, 52 }, { 181, 39 }, { 156, 26 }, { -50, -50 } };

    // 地图上每个地点的坐标
    int[][] boardPositions = new int[][] { { 94, 24 }, { 70, 37 }, { 46, 50 }, { 20, 88 }, { 42, 101 }, { 66, 113 }, { 90, 138 }, { 64, 164 }, { 40, 176 },
            { 20, 212 }, { 50, 231 }, { 74, 244 }, { 98, 256 }, { 122, 268 }, { 170, 294 }, { 212, 270 }, { 236, 258 }, { 270, 234 },
            { 252, 208 }, { 228, 196 }, { 204, 184 }, { 170, 150 }, { 192, 126 }, { 216, 114 }, { 240, 100 }, { 226, 68 },
            { 200, 56 }, { 176, 44 }, { 150, 32 }, { 116, 10 } };

    /**
     * Elements are fetched by index, so the load order matters: 0 and 1 are the name strips, 2 to
     * 7 are dice faces 1 to 6, and 8 to 25 are richman01 to richman18 in order.
     */
    private Vector sprites;// 骰子、人物、房产等图片

    // 每一地点基本的房产价值
    int[] cellValues = new int[] { 180, 250, 200, 0, 100, 90, 0, 80, 60, 0, 200, 90, 100, 80, 0, 100, 80, 0, 110, 90, 90, 0, 250,
            150, 0, 70, 100, 70, 80 };

    /**
     * The number of turn each player must stay in prison.
     */
    public static int[] prisonTurns;

    /**
     * Turns each seat must skip after card 6; nextTurn lowers it by one per skipped turn.
     */
    public static int[] frozenTurns;

    /**
     * The current player is the player whose turn it is.<br>
     * <tt>currentPlayer</tt> values:
     * <ul>
     * <li>0 - player 1</li>
     * <li>1 - player 2</li>
     * <li>2 - player 3</li>
     * </ul>
     * This variable is updated after each turn.
     */
    public static int currentPlayer;

    /**
     * The <tt>playerCells</tt> array holds the index of the map cell each player stands on.<br>
     * Index 29 is the starting cell; passing it wraps the player back to cell 0.
     */
    public static int[] playerCells;

    /**
     * The <tt>playerCharacters</tt> array holds the character index (see <tt>playerNames</tt>) of each player.<br>
     * Ex. <tt>playerCharacters[2]</tt> will correspond to the same player as <tt>cash[2]</tt>, <tt>playerCells[2]</tt> etc...<br>
     */
    static int[] playerCharacters;

    /**
     * Declared volatile so run sees another thread clear it; run keeps looping only while this
     * field still refers to its own thread.
     */
    private volatile Thread animThread = null;
    /**
     * endGame and releaseResources cancel it, after which scheduleTask can no longer be used.
     */
    private Timer timer;
    /**
     * Card 7 clears this so the next roll pays gold instead of moving, and run sets it back.
     */
    private boolean walkOnRoll = true;

    /**
     * A field initializer, so it is already set when the constructor body sizes cellStates with
     * it.
     */
    private final int boardSize = 30;
    private final int margin = 31 / 2;
    private final int infoPanelY = 133;
    private final int[] thresholds = new int[] { 32, 64, 96 };
    private final int sideX = 105;
    public static Image[] cardImages;
    /**
     * Rank result from updateHighScore, handed to showRankMessage when a key is pressed on the win
     * screen.
     */
    int pendingResult = 0;

    /**
     * Set once seat 0 rolls, which blocks its input until nextTurn clears it on seat 0's next
     * turn.
     */
    private boolean hasRolled = false;

    public static Image[] speakerImages;

    /**
     * 切换到下一个玩家的回合，并处理存档、胜负判断、坐牢与定身状态
     *
     */
    public void nextTurn(boolean doAutoShop)
    {
        // Banners and button focus belong to one turn, so they are reset before the seat changes.
        buttonFocus = 0;
        statusTimer = 0;
        // Only loadGame passes true; starting from 2 makes the increment below land on seat 0 and
        // skips the pause.
        if (doAutoShop)
            currentPlayer = 2;
        else
        {
            // Paints the finished turn and pauses 80 ms so it can be seen before the seat
            // switches.
            this.repaint();
            this.serviceRepaints();
            try
            {
                Thread.sleep(80);
            }
            catch (Exception e)
            {
            }
        }
        currentPlayer++;
        currentPlayer %= 3;

        // 保存游戏
        if (currentPlayer == 0)
        {
            // Saving and the round count happen only when the turn returns to seat 0, so once per
            // full round. The save holds the counted round, so a loaded game (doAutoShop) counts none.
            if (!doAutoShop)
                roundCount++;
            saveGame();
            // Writes demo status 0 when purchased is set and 1 otherwise.
            if (midlet.purchased)
                midlet.saveDemoStatus(0);
            else
                midlet.saveDemoStatus(1);
        }
        // 破产的玩家跳过
        if (cash[currentPlayer] < 0)
        {
            // One skip is enough, because the checks below end the game if the next seat is
            // bankrupt too: seat 0 bankrupt is a loss, and seats 1 and 2 both bankrupt is a win.
            currentPlayer++;
            currentPlayer %= 3;
        }

        if (cash[0] < 0)
        // 玩家失败
        {
            endGame(0);
            return;
        }
        else if (cash[1] < 0 && cash[2] < 0)
        // 玩家胜利
        {
            endGame(1);
            return;
        }

        this.repaint();
        this.serviceRepaints();

        // A seat in prison or frozen loses this turn. Its banner comes from statusTimer 20 or 30,
        // and action 0 is scheduled after 400 ms.
        if (prisonTurns[currentPlayer] > 0)
        // 在监狱中
        {
            // Card 3 releases the seat from prison at once and is used up.
            if (removeCard(currentPlayer, 3))// 如果玩家持有卡片3则出狱
            {
                prisonTurns[currentPlayer] = 0;// 该变量为某个玩家处于监狱中的剩余回合数
                scheduleTask(400, 0);
            }
            else
            {
                statusTimer = 20;
                this.repaint();
                this.serviceRepaints();
                scheduleTask(400, 0);
                // Drops by one per skipped turn, so entering prison with 3 costs three turns.
                prisonTurns[currentPlayer]--;
            }
        }
        else if (frozenTurns[currentPlayer] > 0)
        {
            statusTimer = 30;
            this.repaint();
            this.serviceRepaints();
            scheduleTask(400, 0);
            frozenTurns[currentPlayer]--;
        }
        else if (currentPlayer != 0)
            scheduleTask(300, 1);
        else
            hasRolled = false;
    }

    /**
     * 结束对局：停止音乐、计时器与动画线程，result为1时玩家胜利，否则玩家失败
     */
    private void endGame(int result)
    {
        // Music, timer and animation thread stop first, so no further scheduled action or walk
        // step runs after the game ends.
        RichmanTaiwanMIDlet.soundManager.stopSound();
        if (timer != null)
            timer.cancel();
        if (animThread != null)
            animThread = null;
        if (result == 1)
        {
            screenMode = 2;
            this.repaint();
            this.serviceRepaints();
            // Only a win records a high score, using seat 0's character and the rounds played.
            pendingResult = this.midlet.updateHighScore(playerCharacters[0], roundCount);
        }
        else
        {
            screenMode = 3;
            this.repaint();
            this.serviceRepaints();
        }
    }

    /**
     * 计谋卡已满时，丢弃最早的一张，把新卡片放到最后
     *
     */
    private void recordCard(int card)
    {
        // The hand is full here, so the slots shift left, slot 0 is dropped and the new card goes
        // last; {0,1,2,3,4} with card 7 becomes {1,2,3,4,7}.
        for (int i = 0; i < 4; i++)
            hands[currentPlayer][i] = hands[currentPlayer][(i + 1)];
        hands[currentPlayer][4] = card;
        this.midlet.showPlanObtained(card, !(currentPlayer == 0));
    }

    /**
     * 当前玩家向地主支付过路费，破产时收回其全部房产
     *
     */
    private void transferCash(int toPlayer, int cashChange)
    {
        // Nothing checks before paying; cash may go below zero, and that is how bankruptcy is
        // marked.
        cash[currentPlayer] -= cashChange;
        cash[toPlayer] += cashChange;

        // A payer below zero loses every property of its seat, matched by its owner's state range:
        // 1 to 9, 10 to 99, or 100 and up.
        if (cash[currentPlayer] < 0)
            switch (currentPlayer)
            // 破产之后房产等级置0（放弃）
            {
                case 0:
                    for (int i = 0; i < cellStates.length; i++)
                        if (cellStates[i] < 10 && cellStates[i] > 0)
                            cellStates[i] = 0;
                    break;
                case 1:
                    for (int i = 0; i < cellStates.length; i++)
                        if (cellStates[i] >= 10 && cellStates[i] < 100)
                            cellStates[i] = 0;
                    break;
                case 2:
                    for (int i = 0; i < cellStates.length; i++)
                        if (cellStates[i] >= 100)
                            cellStates[i] = 0;
                    break;
            }
        this.midlet.showToll(cashChange, currentPlayer, playerCharacters[toPlayer]);
    }

    /**
     * 把当前地点的房产改为当前玩家所有，等级不变
     */
    private void takeOverCell()
    {
        // Reduces the state to its level digit (30 becomes 3). The fall-through switch then
        // multiplies by 10 once for seat 1 and twice for seat 2, so seat 2 taking 30 gets 300.
        while (cellStates[playerCells[currentPlayer]] > 9)
            cellStates[playerCells[currentPlayer]] /= 10;
        switch (currentPlayer)
        {
            case 2:
                cellStates[playerCells[currentPlayer]] *= 10;
            case 1:
                cellStates[playerCells[currentPlayer]] *= 10;
        }
        if (currentPlayer == 0)
            this.midlet.showPlanUsage("此地区目前为您所有.", !(currentPlayer == 0));
        else
            this.midlet.showPlanUsage("此地区目前为" + playerNames[playerCharacters[currentPlayer]] + "所有.", !(currentPlayer == 0));
    }

    /**
     * @return 当前玩家是否付得起所在地点的购买或升级费用
     */
    private boolean canAffordCell()
    {
        // Uses the same cost tiers as offerPurchase and buyCell; level 4 matches no case, so it
        // stays unaffordable.
        boolean affordable = false;
        switch (cellStates[playerCells[currentPlayer]])
        {
            case 0:
                affordable = cash[currentPlayer] >= cellValues[playerCells[currentPlayer]];
                break;
            case 1:
            case 10:
            case 100:
                affordable = cash[currentPlayer] >= cellValues[playerCells[currentPlayer]] * 8 / 5;
                break;
            case 2:
            case 20:
            case 200:
                affordable = cash[currentPlayer] >= cellValues[playerCells[currentPlayer]] * 24 / 5;
                break;
            case 3:
            case 30:
            case 300:
                affordable = cash[currentPlayer] >= cellValues[playerCells[currentPlayer]] * 8;
        }
        return affordable;
    }

    /**
     * @return 过路费金额
     */
    int calcToll(int cell)
    {
        int toll = 0;
        // 房产所属玩家的基数，用于查找相邻的同一玩家的房产
        int scale = cellStates[cell] < 10 ? 1 : cellStates[cell] < 100 ? 10 : 100;
        // Walks left while the neighbour belongs to the same seat (state from scale to 4 × scale)
        // and stops before cell 0. Each neighbour adds its cellValue: the base value at level 1,
        // or 500 above level 1.
        for (int m = cell; m != 0 && cellStates[(m - 1)] != 0 && cellStates[(m - 1)] >= scale && cellStates[(m - 1)] <= scale * 4; m--)
            toll += cellValue(cellStates[(m - 1)], m - 1);
        // The rightward walk stops at the first cell not owned by the same seat. Cell 29 is the
        // start, handled apart by handleCellAction, and keeps state 0.
        for (int n = cell; cellStates[(n + 1)] != 0 && cellStates[(n + 1)] >= scale && cellStates[(n + 1)] <= scale * 4; n++)
            toll += cellValue(cellStates[(n + 1)], n + 1);
        // A lone property pays rentValue, and one with same-seat neighbours pays its own cellValue
        // plus theirs. Example: seat 1 owns cells 10, 11 and 12 at states 10, 20 and 10 with 13
        // free; landing on 11 gives 200 + 100 + 500 = 800, while 11 on its own would pay 90.
        return toll == 0 ? rentValue(cell) : cellValue(cellStates[cell], cell) + toll;
    }

    /**
     * Picks the centre banner in paint: 10 pavilion, 20 prison, 30 frozen, 1 to 4 the start bonus
     * (rising by one per paint), and 0 none.
     */
    private int statusTimer = 0;

    /**
     * 读取当前玩家所在的地点，按照该种事件进行对应的处理
     *
     */
    private void handleCellAction()
    {
        // Special cells: 3 and 17 are random events, 6 and 21 the pavilion (a banner, then action
        // 0 after 600 ms), 9 and 24 a random card, 14 prison and 29 the start; every other cell is
        // a property.
        switch (playerCells[currentPlayer])
        {
            case 3:
            case 17:
                triggerEvent();
                break;
            case 6:
            case 21:
                statusTimer = 10;
                this.repaint();
                this.serviceRepaints();
                scheduleTask(600, 0);
                break;
            case 9:
            case 24:
                acquireCard(10);
                break;
            case 14:
                enterPrison();
                break;
            case 29:
                scheduleTask(600, 0);
                break;
            default:
                handleLandOnCell();
        }
    }

    /**
     * 玩家停在普通地点时，根据房产归属决定购买、升级或支付过路费
     *
     */
    private void handleLandOnCell()
    {
        // A free cell is offered if affordable and an own cell is offered its next level. On
        // another seat's cell the owner collects calcToll only while it is neither in prison nor
        // frozen. Cell 29 never reaches here, which matters because cellValues ends at cell 28.
        if (cellStates[playerCells[currentPlayer]] <= 0)
        // 该地没有房产
        {
            if (canAffordCell())
                offerPurchase();
            else
                scheduleTask(600, 0);
        }
        else if (isFreeOrOwn())// 该地的房产为当前玩家的
        {
            // The state is nonzero here, so the seat owns the cell. Upgrading also needs cash of
            // at least the base value, on top of the tier cost that canAffordCell checks.
            if (cash[currentPlayer] >= cellValues[playerCells[currentPlayer]])
            {
                // i ends as 10 to the power of the seat, so 4 * i is this seat's top level: 4, 40
                // or 400.
                int i = 1;
                for (int j = 0; j < currentPlayer; j++)
                    i *= 10;
                if (cellStates[playerCells[currentPlayer]] == 4 * i)
                    scheduleTask(600, 0);
                else if (canAffordCell())
                    offerPurchase();
                else
                    scheduleTask(600, 0);
            }
            else
                scheduleTask(600, 0);
        }
        else if (prisonTurns[cellOwner()] <= 0 && frozenTurns[cellOwner()] <= 0)
            transferCash(cellOwner(), calcToll(playerCells[currentPlayer]));
        else
            scheduleTask(600, 0);
    }

    private boolean soundEnabled = false;

    private String statusMessage = "";

    /**
     * 停止计时器与动画线程并释放图片等资源
     */
    public void releaseResources()
    {
        // Afterwards paint would fail on the nulled images and tables, so callers must leave the
        // board without repainting.
        if (timer != null)
        {
            timer.cancel();
            timer = null;
        }
        // Clearing animThread makes the run loop exit at its next check.
        if (animThread != null)
            animThread = null;
        sprites.removeAllElements();

        boardImage = null;
        tileImage = null;
        infoPanel = null;
        eventNames = null;
        boardPositions = null;
        cellValues = null;
        cardImages = null;
    }

    /**
     * 处理软键：在游戏中掷骰子、使用计谋卡或打开菜单，在菜单中执行选中的项目
     *
     */
    public void handleMenuKey(int key)
    {
        // Outside the menu, keys act only during seat 0's turn and before it rolls; the menu
        // itself stays usable.
        if (screenMode != 1 && (currentPlayer != 0 || hasRolled))
            return;

        // The canvas treats -6 as the left soft key and -7 as the right soft key.
        if (key == -6)// 左软键：确认
        {
            if (screenMode != 1)
            {
                if (buttonFocus == 0)// 投掷骰子
                {
                    // randomInt(5) gives 0 to 5, so i is 1 to 6 and the animation runs 6 to 11
                    // ticks.
                    int i = randomInt(5) + 1;
                    // Once the trial's laps run out the roll waits for the payment dialog; a paid
                    // purchase walks it through resumeBoard.
                    if (this.midlet.purchased && RichmanTaiwanMIDlet.savedProgress >= 3)
                    {
                        waitTicks = 5 + i;
                        this.midlet.showNumberedMessage(0, "试玩结束,请付费后继续游戏");
                    }
                    else
                        rollDice(5 + i);
                    // Set even when the roll waits on the payment dialog, so seat 0 cannot roll
                    // twice.
                    hasRolled = true;
                }
                else if (buttonFocus == 1)// 计谋卡
                {
                    // An empty slot 0 means the whole hand is empty, since removeCard keeps cards
                    // packed at the front.
                    if (hands[currentPlayer][0] == 16)
                        this.midlet.showNoPlans();
                    else
                        this.midlet.showSelectPlan(0);
                }
                else if (buttonFocus == 2)// 打开游戏菜单
                {
                    screenMode = 1;
                    subMenu = 1;
                }
            }
            else if (screenMode == 1)// 在菜单中作出判断
            {
                if (subMenu == 1)// 游戏暂停
                {
                    if (menuCursor == 0)// 回到游戏
                    {
                        subMenu = 0;
                        screenMode = 0;
                    }
                    else if (menuCursor == 1)// 游戏帮助
                    {
                        this.midlet.showBoardHelp(false);
                        subMenu = 1;
                    }
                    else if (menuCursor == 2)// 声音设定
                    {
                        subMenu = 2;
                        if (RichmanTaiwanMIDlet.soundOn)
                            optionCursor = 0;
                        else
                            optionCursor = 1;
                    }
                    else if (menuCursor == 3)// 回主菜单
                    {
                        // Saves before releasing, then returns without repainting because
                        // exitToMenu has cleared the images that paint needs.
                        this.saveGame();
                        if (selectCommand != null)
                            this.removeCommand(selectCommand);
                        if (backCommand != null)
                            this.removeCommand(backCommand);
                        this.exitToMenu();
                        return;
                    }
                }
                else if (subMenu == 2)// 是否打开声音
                {
                    // Choosing either option applies it and closes the menu entirely.
                    if (optionCursor == 0)
                    {
                        RichmanTaiwanMIDlet.soundOn = true;
                        RichmanTaiwanMIDlet.soundManager.playSound("/sound/02-bgm.mid", -1);
                        this.midlet.saveSoundStatus(1);
                    }
                    else
                    {
                        RichmanTaiwanMIDlet.soundOn = false;
                        RichmanTaiwanMIDlet.soundManager.stopSound();
                        this.midlet.saveSoundStatus(0);
                    }
                    subMenu = 0;
                    screenMode = 0;
                }
            }
        }

        // 右软键：从声音设定返回菜单
        if (key == -7)
        {
            if (screenMode == 1)
            {
                // The right soft key only steps back from the sound submenu to the pause menu.
                if (buttonFocus == 2)
                {
                    if (subMenu == 2)
                        subMenu = 1;
                }
            }
        }

        this.repaint();
        this.serviceRepaints();
    }

    public void startAnimation()
    {
        // Unlike rollDice, this starts a thread even when one is running; the older thread sees
        // animThread change and exits at its next tick.
        animThread = new Thread(this);
        animThread.start();
    }

    public void scheduleTask(int delay, int actionIndex)
    {
        // A Timer rejects new tasks once cancelled, and the field is null after releaseResources,
        // so this only works during play.
        timer.schedule(new ActionTask(this, actionIndex), delay);
    }

    /**
     * 把范围内已有房产的地点降回1级，所属玩家不变
     *
     */
    private void downgradeCells(int min, int max)
    {
        // The range includes both ends. Each owned cell keeps its owner digit and drops to level 1
        // (300 becomes 100), and free cells stay 0.
        for (int i = min; i < max + 1; i++)
            if (cellStates[i] != 0)
                cellStates[i] = cellStates[i] < 10 ? 1 : cellStates[i] < 100 ? 10 : 100;
    }

    /**
     * Tries to load the game that is stored in the record store.
     *
     * @return 0 if no saved game could be read, 1 if the saved game is already over, 2 if it was loaded.
     */
    public int loadGame()
    {
        try
        {
            // Opening with create set to false throws when no store exists, and the catch turns
            // that into 0.
            RecordStore rs = RecordStore.openRecordStore("RichMan", false);
            if (rs == null)
                return 0;
            // Record 1 is the single record that saveGame keeps.
            restoreState(rs.getRecord(1));
            rs.closeRecordStore();

            // A finished game is reported before nextTurn runs, using the same loss and win tests
            // as nextTurn.
            if (cash[0] < 0 || (cash[1] < 0 && cash[2] < 0))
                return 1;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return 0;
        }
        // Resumes at seat 0 without counting a round, because the saved roundCount already
        // includes it.
        this.nextTurn(true);

        return 2;
    }

    /** One generator for every pick: generators made within the same millisecond repeat each other. */
    private Random random = new Random();

    private int randomInt(int max)
    {
        // Returns 0 to max inclusive, so randomInt(5) gives 0 to 5. The remainder is taken before
        // Math.abs, so even Integer.MIN_VALUE gives an in-range result.
        return Math.abs(random.nextInt() % (max + 1));
    }

    /**
     * 在画面中部绘制带边框的提示文字
     *
     */
    private void drawBanner(Graphics g, String message)
    {
        // The box is centred on x 80.
        int k = g.getFont().stringWidth(message);
        g.setColor(0, 0, 0);
        // For a 40-pixel message the white box spans x 58 to 102 and the black box x 57 to 103, a
        // one-pixel frame.
        g.fillRect(80 - (k / 2 + 2) - 1, 48, k + 6, 24);
        g.setColor(255, 255, 255);
        g.fillRect(80 - (k / 2 + 2), 49, k + 4, 22);
        g.setColor(255, 128, 0);
        g.drawString(message, 80, 67, Graphics.HCENTER | Graphics.BASELINE);
    }

    /**
     * Full rounds, counted in nextTurn when play returns to seat 0; it is saved and passed to
     * updateHighScore.
     */
    public static int roundCount;
    private Font defaultFont;
    private Font smallFont;
    RichmanTaiwanMIDlet midlet;

    /**
     * 释放资源、停止音乐并回到主菜单
     *
     */
    public void exitToMenu()
    {
        releaseResources();

        RichmanTaiwanMIDlet.soundManager.stopSound();
        this.midlet.quitToMainMenu();
    }

    /**
     * 按玩家所在地点的方向绘制该玩家的人物
     *
     */
    void drawPawn(Graphics g, int seat)
    {
        // Picks a pawn sprite by the stretch of board the cell lies on (8 + 2c, 9 + 2c, 20 + 2c or
        // 21 + 2c for character c) and places it relative to the current seat's cell. Example:
        // with the current seat on cell 0 at (94, 24), a pawn on cell 1 at (70, 37) is drawn at
        // (86, 101).
        int cell = playerCells[seat];

        if (cell > 2 && cell < 6 || cell > 8 && cell < 14)
            g.drawImage((Image) this.sprites.elementAt(8 + playerCharacters[seat] * 2), pawnCenterX - boardPositions[playerCells[currentPlayer]][0] + boardPositions[cell][0], pawnCenterY - boardPositions[playerCells[currentPlayer]][1] + boardPositions[cell][1] - 2, Graphics.LEFT | Graphics.TOP);
        else if (cell > 13 && cell < 17 || cell > 20 && cell < 24)
            g.drawImage((Image) this.sprites.elementAt(21 + playerCharacters[seat] * 2), pawnCenterX - boardPositions[playerCells[currentPlayer]][0] + boardPositions[cell][0], pawnCenterY - boardPositions[playerCells[currentPlayer]][1] + boardPositions[cell][1] - 3, Graphics.LEFT | Graphics.TOP);
        else if (cell > 16 && cell < 21 || cell > 23 && cell < 29)
            g.drawImage((Image) this.sprites.elementAt(9 + playerCharacters[seat] * 2), pawnCenterX - boardPositions[playerCells[currentPlayer]][0] + boardPositions[cell][0], pawnCenterY - boardPositions[playerCells[currentPlayer]][1] + boardPositions[cell][1] - 3, Graphics.LEFT | Graphics.TOP);
        else
            g.drawImage((Image) this.sprites.elementAt(20 + playerCharacters[seat] * 2), pawnCenterX - boardPositions[playerCells[currentPlayer]][0] + boardPositions[cell][0], pawnCenterY - boardPositions[playerCells[currentPlayer]][1] + boardPositions[cell][1] - 2, Graphics.LEFT | Graphics.TOP);
    }

    /**
     * Indexed by character, not seat. paint sets it the first time the current seat is seen below
     * zero, and that same paint shows the bankruptcy banner.
     */
    private boolean bankrupt[] = new boolean[3];

    /**
     * 给当前玩家一张计谋卡，cardValue为10时随机抽取
     */
    private void acquireCard(int cardValue)
    {
        // The value 10 means a draw, and randomInt(7) picks a card from 0 to 7.
        if (cardValue == 10)
            cardValue = randomInt(7);

        // Fills the first empty slot, which keeps the cards packed; a full hand goes to recordCard
        // instead.
        for (int i = 0; i < 5; i++)
        {
            if (hands[currentPlayer][i] == 16)
            {
                hands[currentPlayer][i] = cardValue;
                this.midlet.showPlanObtained(cardValue, !(currentPlayer == 0));
                return;
            }
        }
        recordCard(cardValue);
    }

    int cellValue(int state, int cell)
    {
        // A property's share of a chain toll: the base value at level 1 for any seat, and a flat
        // 500 for any other state.
        int value = 0;
        switch (state)
        {
            case 1:
            case 10:
            case 100:
                value = cellValues[cell];
                break;
            default:
                value = 500;
        }
        return value;
    }

    /**
     * 从另一个玩家手中随机抢一张计谋卡，其他玩家都没有卡片时返回-1
     *
     */
    private int stealCard()
    {
        // Hands are packed, so an empty slot 0 on both other seats means there is nothing to take.
        if (currentPlayer == 0 && hands[1][0] == 16 && hands[2][0] == 16 || currentPlayer == 1 && hands[0][0] == 16 && hands[2][0] == 16 || currentPlayer == 2 && hands[0][0] == 16 && hands[1][0] == 16)
            return -1;

        int card = 16;
        int seat = 0;
        // Redraws another seat and a slot until a card turns up; this can end because at least one
        // other hand is nonempty.
        while (card == 16)
        {
            seat = randomInt(2);
            while (seat == currentPlayer)
                seat = randomInt(2);
            card = hands[seat][randomInt(4)];
        }
        // Takes the first matching card from that seat and closes the gap.
        removeCard(seat, card);
        return card;
    }

    /**
     * 随机触发八种事件之一并执行其效果
     *
     */
    private void triggerEvent()
    {
        // randomInt(7) picks one of the eight events, in the same order as eventNames.
        int event = randomInt(7);
        String news = this.eventNames[event];
        switch (event)
        {
            case 0:
                // Sends the seat straight to cell 14 with two prison turns, without the card check
                // in enterPrison.
                prisonTurns[currentPlayer] += 2;
                playerCells[currentPlayer] = 14;
                break;
            case 1:
                cash[currentPlayer] += 400;
                break;
            case 2:
                // The amount shown uses cash before the change, so 4500 shows 450 and becomes
                // 4950.
                news = news + " 获得黄金" + cash[currentPlayer] / 10 + "两";
                cash[currentPlayer] = cash[currentPlayer] * 110 / 100;
                break;
            case 3:
                news = news + " 损失黄金" + cash[currentPlayer] / 10 + "两";
                // With 4500 the message shows 450 and cash drops to 4050.
                cash[currentPlayer] = cash[currentPlayer] * 90 / 100;
                break;
            case 4:
                // A 5% tax: 4500 shows 225 and becomes 4275.
                news = news + " 支付黄金" + cash[currentPlayer] * 5 / 100 + "两";
                cash[currentPlayer] = cash[currentPlayer] * 95 / 100;
                break;
            case 5:
                applyEventToRandomGroup(15);
                break;
            case 6:
                triggerFire();
                break;
            case 7:
                cash[currentPlayer] += 400;
        }
        // The quake and fire events show their own city dialogs through applyEventRange and
        // triggerFire.
        if (event != 5 && event != 6)
            this.midlet.showLuck(this.playerNames[playerCharacters[currentPlayer]] + news, !(currentPlayer == 0));
    }

    /**
     * 根据地点的房产等级计算单个地点的过路费
     *
     */
    int rentValue(int cell)
    {
        int toll = 0;
        // A lone property's toll by level is half, once, 1.5 times or twice the base value, so a
        // base of 90 at level 3 gives 135; state 0 gives 0.
        switch (cellStates[cell])
        {
            case 1:
            case 10:
            case 100:
                toll = cellValues[cell] * 1 / 2;
                break;
            case 2:
            case 20:
            case 200:
                toll = cellValues[cell] * 1;
                break;
            case 3:
            case 30:
            case 300:
                toll = cellValues[cell] * 3 / 2;
                break;
            case 4:
            case 40:
            case 400:
                toll = cellValues[cell] * 2;
                break;
        }
        return toll;
    }

    /**
     * 重置对局：三个玩家都回到出发点29，初始金钱4500，清空房产与计谋卡（16表示空位）
     *
     */
    public void resetGame()
    {
        currentPlayer = 0;
        midlet.purchased = midlet.readDemoStatus();

        statusTimer = 0;

        for (int i = 0; i < 3; i++)
        {
            // Cell 29 is the start.
            playerCells[i] = 29;
            cash[i] = 4500;// 初始化玩家持有的金钱
            prisonTurns[i] = 0;
            frozenTurns[i] = 0;
        }

        // Clears cells 0 to 28, the cells that can hold property.
        for (int j = 0; j < 29; j++)
            cellStates[j] = 0;
        buttonFocus = 0;

        for (int k = 0; k < 3; k++)
            for (int m = 0; m < 5; m++)
                hands[k][m] = 16;

        screenMode = 0;
        roundCount = 0;
        // 6 hides the dice until the first roll.
        diceFace = 6;
    }

    /**
     * @return 当前地点无人所有或属于当前玩家时为true
     */
    private boolean isFreeOrOwn()
    {
        if (cellStates[playerCells[currentPlayer]] == 0)
            return true;
        // The owner seat comes from the state's magnitude: below 10 is seat 0, below 100 seat 1,
        // otherwise seat 2.
        return currentPlayer == (cellStates[playerCells[currentPlayer]] < 10 ? 0 : cellStates[playerCells[currentPlayer]] < 100 ? 1 : 2);
    }

    /**
     * 处理按键：结束画面时返回，菜单中上下移动光标，游戏中左右切换按钮
     */
    public void keyPressed(int keyCode)
    {
        // handleMenuKey acts on every key first; this method then handles navigation.
        handleMenuKey(keyCode);
        // 回主菜单 in handleMenuKey has already released this board and left it.
        if (this.midlet.gameScreen != this)
            return;

        // On the end screens any key leaves: a win releases resources and shows the rank, and a
        // loss returns to the main menu.
        if (screenMode == 2)
        {
            releaseResources();
            this.midlet.showRankMessage(pendingResult);
            return;
        }
        else if (screenMode == 3)
        {
            exitToMenu();
            return;
        }
        else if (screenMode != 1)
            if (currentPlayer != 0)
                return;
            else if (hasRolled)
                return;
        // UP and DOWN move the active menu cursor with wrap-around, and LEFT and RIGHT cycle the
        // three play buttons 0 to 2 with wrap-around.
        switch (getGameAction(keyCode))
        {
            case Canvas.UP:
                if (screenMode == 1)
                    if (subMenu == 1)
                        if (menuCursor > 0)
                            menuCursor--;
                        else
                            menuCursor = mainMenuItems.length - 1;
                    else if (subMenu == 2)
                        if (optionCursor > 0)
                            optionCursor--;
                        else
                            optionCursor = optionItems.length - 1;
                break;
            case Canvas.DOWN:
                if (screenMode == 1)
                    if (subMenu == 1)
                    {
                        if (menuCursor < mainMenuItems.length - 1)
                            menuCursor++;
                        else
                            menuCursor = 0;
                    }
                    else if (subMenu == 2)
                        if (optionCursor < optionItems.length - 1)
                            optionCursor++;
                        else
                            optionCursor = 0;
                break;
            case Canvas.LEFT:
                if (screenMode != 1)// 不在菜单中时左右键切换按钮
                    buttonFocus = buttonFocus == 0 ? 2 : buttonFocus - 1;
                break;
            case Canvas.RIGHT:
                if (screenMode != 1)
                    buttonFocus = buttonFocus == 2 ? 0 : buttonFocus + 1;
        }

        this.repaint();
        this.serviceRepaints();
    }

    /**
     * 天火：随机选同一区域内的两个地点，把它们及其后一格的房产降回1级
     *
     */
    private void triggerFire()
    {
        // Both cells come from randomCell, so neither one is special or 29.
        int first = randomCell();
        int second;
        // Redraws the second cell until it is a different cell in the same group; every group
        // holds at least two property cells, so this can end.
        for (second = randomCell(); cellGroup(first) != cellGroup(second) || second == first; second = randomCell())
            ;
        // Each strike also drops the next cell. After a group's last cell that neighbour is a
        // special cell or 29, whose state 0 is left alone.
        downgradeCells(first, first + 1);
        downgradeCells(second, second + 1);
        this.repaint();
        this.serviceRepaints();
        int[] cells =
        { first, second };
        this.midlet.showSelectedCities("火灾报道", "大火毁灭此地区:", cells, !(currentPlayer == 0));
    }

    /**
     * 随机选一个可以有房产的地点（跳过事件、凉亭、卡片与监狱等特殊地点）
     */
    private int randomCell()
    {
        int cell = randomInt(28);
        // Redraws on the seven special cells, and randomInt(28) never gives 29, so 22 cells can
        // come out.
        if (cell == 3 || cell == 6 || cell == 9 || cell == 14 || cell == 17 || cell == 21 || cell == 24)
            cell = randomCell();
        return cell;
    }

    /**
     * 把范围内已有房产的地点升一级，最高4级
     *
     */
    private void upgradeCells(int min, int max)
    {
        for (int k = min; k < max + 1; k++)
        {
            // Adds one level in the owner's digit. 40 becomes 50, which normalizeCell caps back to
            // 40, and free cells stay 0.
            if (cellStates[k] >= 100)
                cellStates[k] += 100;
            else if (cellStates[k] >= 10)
                cellStates[k] += 10;
            else if (cellStates[k] > 0)
                cellStates[k] += 1;
            normalizeCell(k);
        }
    }

    /**
     * 当前玩家购买或升级所在地点的房产，扣除相应的费用
     *
     */
    public void buyCell()
    {
        // Charges the tier for the current level, then adds 1, 10 or 100 by seat. This makes a
        // free cell level 1 of this seat or raises an own cell one level, so it only fits a free
        // or own cell below level 4.
        switch (cellStates[playerCells[currentPlayer]])
        {
            case 0:
                cash[currentPlayer] -= cellValues[playerCells[currentPlayer]];
                break;
            case 1:
            case 10:
            case 100:
                cash[currentPlayer] -= cellValues[playerCells[currentPlayer]] * 8 / 5;
                break;
            case 2:
            case 20:
            case 200:
                cash[currentPlayer] -= cellValues[playerCells[currentPlayer]] * 24 / 5;
                break;
            case 3:
            case 30:
            case 300:
                cash[currentPlayer] -= cellValues[playerCells[currentPlayer]] * 8;
        }
        cellStates[playerCells[currentPlayer]] += currentPlayer == 0 ? 1 : currentPlayer == 1 ? 10 : 100;
    }

    /**
     * 载入游戏中用到的图片
     *
     */
    public void loadImages()
    {
        Image stripSheet = null;
        Image strip = null;
        sprites = new Vector();

        try
        {
            // The board image follows the scenario chosen in GameMenuCanvas, and "tile" plus the
            // scenario number picks the matching background tile.
            if (GameMenuCanvas.scenario == 0)
                boardImage = Image.createImage("/res/richmant02.png");
            else if (GameMenuCanvas.scenario == 1)
                boardImage = Image.createImage("/res/richmant03.png");
            else if (GameMenuCanvas.scenario == 2)
                boardImage = Image.createImage("/res/richmant04.png");
            infoPanel = Image.createImage("/res/06.png");
            commandBarImage = Image.createImage("/res/cmdbar.png");
            tileImage = Image.createImage("/res/tile" + GameMenuCanvas.scenario + ".png");

            speakerImages[0] = Image.createImage("/res/speaker0.png");
            speakerImages[1] = Image.createImage("/res/speaker1.png");
            // 把richmant05.png切成两张图片
            stripSheet = Image.createImage("/res/richmant05.png");
            // Cuts richmant05.png into two 43×16 strips, from rows 0 and 16, as sprites 0 and 1;
            // paint shows them for characters 1 and 2.
            for (int i1 = 0; i1 < 2; i1++)
            {
                strip = Image.createImage(43, 16);
                strip.getGraphics().drawImage(stripSheet, 0, -i1 * 16, Graphics.LEFT | Graphics.TOP);
                sprites.addElement(strip);
            }
            // 骰子1~6的图片
            for (int i1 = 1; i1 < 7; i1++)
                sprites.addElement(Image.createImage("/res/dice" + i1 + ".png"));

            // The array is static, so only slots that are still null get loaded.
            for (int i1 = 0; i1 < 8; i1++)
                if (cardImages[i1] == null)
                    cardImages[i1] = Image.createImage("/res/card0" + (i1 + 1) + ".png");
            infoImage = Image.createImage("/res/info.png");

            // 人物与房产的图片
            for (int i2 = 1; i2 < 19; i2++)
                if (i2 < 10)
                    sprites.addElement(Image.createImage("/res/richman0" + i2 + ".png"));
                else
                    sprites.addElement(Image.createImage("/res/richman" + i2 + ".png"));

        }
        catch (Exception e)
        {
            // Any image that fails to load ends the game.
            System.out.println("map error");
            RichmanTaiwanMIDlet.exitGame();
        }
        System.gc();
    }

    /**
     * 绘制地图、房产、人物、底部信息栏、状态提示、结束画面以及游戏菜单
     */
    public void paint(Graphics g)
    {
        if (RichmanTaiwanMIDlet.soundOn)
            RichmanTaiwanMIDlet.soundManager.playSound("/sound/02-bgm.mid", -1);
        // Tiles a 240×288 background of 48-pixel squares behind the board.
        for (int i = 0; i < 5; i++)
            for (int j = 0; j < 6; j++)
                g.drawImage(tileImage, 48 * i, 48 * j, Graphics.LEFT | Graphics.TOP);
        // The board image is offset so the current seat's cell sits at (110, 90).
        g.drawImage(boardImage, pawnCenterX - boardPositions[playerCells[currentPlayer]][0], pawnCenterY - boardPositions[playerCells[currentPlayer]][1], Graphics.LEFT | Graphics.TOP);
        // 房产的所属标记
        for (int i = 0; i < 29; i++)
            if (cellStates[i] != 0)
                g.drawImage((Image) this.sprites.elementAt(17 + (cellStates[i] < 10 ? playerCharacters[0] : cellStates[i] < 100 ? playerCharacters[1] : playerCharacters[2])), pawnCenterX - boardPositions[playerCells[currentPlayer]][0] + labelPositions[i][0], pawnCenterY - boardPositions[playerCells[currentPlayer]][1] + labelPositions[i][1], Graphics.LEFT | Graphics.TOP);
        // 2级以上房产的等级
        for (int i = 0; i < 29; i++)
            if (cellStates[i] >= 2 && cellStates[i] != 10 && cellStates[i] != 100)
            {
                // Reduces the state to its level digit (300 becomes 3); sprites 14 to 16 show
                // levels 2 to 4, and states 10 and 100 are level 1, so they are skipped.
                int level;
                for (level = cellStates[i]; level > 9; level /= 10)
                    ;
                g.drawImage((Image) this.sprites.elementAt(12 + level), pawnCenterX - boardPositions[playerCells[currentPlayer]][0] + labelPositions[i][0] + 11, pawnCenterY - boardPositions[playerCells[currentPlayer]][1] + labelPositions[i][1] + 16, Graphics.BOTTOM | Graphics.LEFT);
            }
        // Other seats are drawn first, skipping bankrupt characters, and the current seat last so
        // it appears on top.
        for (int i = 0; i < 3; i++)
            if (i != currentPlayer && !bankrupt[playerCharacters[i]])
                drawPawn(g, i);
        drawPawn(g, currentPlayer);
        g.drawImage(infoPanel, 0, infoPanelY, Graphics.LEFT | Graphics.TOP);
        g.drawImage(commandBarImage, 0, 188, Graphics.LEFT | Graphics.TOP);
        g.setColor(16777215);
        g.drawString("确认", 9, 190, Graphics.LEFT | Graphics.TOP);
        // diceFace 0 to 5 selects sprites 2 to 7.
        if (diceFace < 6)
            g.drawImage((Image) this.sprites.elementAt(diceFace + 2), 47, 158, Graphics.LEFT | Graphics.TOP);
        // 当前玩家的头像
        g.setClip(9, 141, 32, 32);
        // head.png is drawn shifted under a 32×32 clip at (9, 141): at y 141 its top portrait
        // shows for character 2, at y 109 the second for character 1, and at y 77 the third for
        // character 0.
        if (playerCharacters[currentPlayer] == 0)
            g.drawImage(headImage, 9, 77, Graphics.LEFT | Graphics.TOP);
        else if (playerCharacters[currentPlayer] == 1)
            g.drawImage(headImage, 9, 109, Graphics.LEFT | Graphics.TOP);
        else
            g.drawImage(headImage, 9, 141, Graphics.LEFT | Graphics.TOP);
        // Restores the full 176×208 clip for the drawing that follows.
        g.setClip(0, 0, 176, 208);
        if (playerCharacters[currentPlayer] != 0)
            g.drawImage((Image) this.sprites.elementAt(playerCharacters[currentPlayer] - 1), 43, 139, Graphics.LEFT | Graphics.TOP);
        int color = 0;
        if (playerCharacters[currentPlayer] == 0)
            color = 16755538;
        else if (playerCharacters[currentPlayer] == 1)
            color = 4689118;
        else if (playerCharacters[currentPlayer] == 2)
            color = 16722432;
        RichmanTaiwanMIDlet.drawOutlinedText(g, "" + cash[currentPlayer], 110, 137, color, 0, 20);
        // 选中按钮的边框
        g.setColor(255, 255, 0);
        // Buttons are 44 pixels apart, so focus 0, 1 and 2 frame x 45, 89 and 133.
        if (buttonFocus < 3)
        {
            g.drawRect(45 + 44 * buttonFocus, 157, 36, 23);
            g.drawRect(46 + 44 * buttonFocus, 158, 34, 21);
        }
        else
        {
            g.drawRect(149, 137, 16, 14);
            g.drawRect(150, 138, 14, 12);
        }
        // The bankruptcy flag is set during this paint, so the banner shows once; later paints
        // fall through to the other banners.
        if (!bankrupt[playerCharacters[currentPlayer]] && cash[currentPlayer] < 0)
        {
            bankrupt[playerCharacters[currentPlayer]] = true;
            drawBanner(g, playerNames[playerCharacters[currentPlayer]] + "破产");
        }
        else if (statusTimer == 30)
            drawBanner(g, "定身中");
        else if (statusTimer == 20)
            drawBanner(g, "坐牢中");
        else if (statusTimer == 10)
            drawBanner(g, "凉亭");
        else if (statusTimer > 0)
        {
            drawBanner(g, "奖黄金900两");
            // The bonus banner stays for four paints with statusTimer 1 to 4, then resets to 0.
            statusTimer = statusTimer == 4 ? 0 : statusTimer + 1;
        }
        try
        {
            // The end screens reload their image and save the game on every paint, and failures
            // are ignored.
            if (screenMode == 2)
            {
                g.drawImage(Image.createImage("/res/richmant27.png"), 88, 84, Graphics.HCENTER | Graphics.VCENTER);
                g.setColor(252, 110, 4);
                g.fillRoundRect(22, 98, 132, 22, 5, 5);
                g.setColor(0, 0, 0);
                g.drawString("按任意键可以返回", 88, 100, Graphics.HCENTER | Graphics.TOP);
                saveGame();
            }
            else if (screenMode == 3)
            {
                g.drawImage(Image.createImage("/res/richmant28.png"), 88, 84, Graphics.HCENTER | Graphics.VCENTER);
                g.setColor(252, 110, 4);
                g.fillRoundRect(22, 98, 132, 22, 5, 5);
                g.setColor(0, 0, 0);
                g.drawString("按任意键可以返回", 88, 100, Graphics.HCENTER | Graphics.TOP);
                saveGame();
            }
        }
        catch (Exception e)
        {
        }
        if (RichmanTaiwanMIDlet.soundOn)
            g.drawImage(speakerImages[1], 150, 138, Graphics.LEFT | Graphics.TOP);
        else
            g.drawImage(speakerImages[0], 150, 138, Graphics.LEFT | Graphics.TOP);
        // The menu branches return early, so the back command is only removed once the menu
        // closes.
        if (screenMode == 1)
        {
            if (backCommand == null)
                backCommand = new Command("返回", Command.BACK, 1);
            if (subMenu == 1)
            {
                g.setColor(0);
                g.fillRect(menuX - 2, menuRowY[0] - 2, menuWidth + 4, 100);
                for (int i = 0; i < mainMenuItems.length; i++)
                {
                    if (menuCursor == i)
                        g.setColor(0, 0, 255);
                    else
                        g.setColor(0, 0, 0);
                    g.fillRect(menuX, menuRowY[i], menuWidth, itemHeight);
                    g.setColor(255, 255, 0);
                    g.drawRect(menuX, menuRowY[i], menuWidth, itemHeight);
                    g.setColor(255, 255, 255);
                    g.drawString(mainMenuItems[i], 88, menuRowY[i], Graphics.HCENTER | Graphics.TOP);
                }
                return;
            }
            if (subMenu == 2)
            {
                g.setColor(16777215);
                g.drawString("返回", 142, 190, Graphics.LEFT | Graphics.TOP);
                for (int i = 0; i < optionItems.length; i++)
                {
                    if (optionCursor == i)
                        g.setColor(0, 0, 255);
                    else
                        g.setColor(0, 0, 0);
                    // Option rows sit 30 pixels apart, starting at y 70.
                    g.fillRect(menuX, 70 + 30 * i, menuWidth, itemHeight);
                    g.setColor(255, 255, 1);
                    g.drawRect(menuX, 70 + 30 * i, menuWidth, itemHeight);
                    g.setColor(255, 255, 255);
                    g.drawString(optionItems[i], 88, 72 + 30 * i, Graphics.HCENTER | Graphics.TOP);
                }
                return;
            }
        }
        else if (backCommand != null)
        {
            this.removeCommand(backCommand);
            backCommand = null;
        }
    }

    /**
     * 把对局状态写成字节数组以便存档
     *
     */
    public byte[] serializeState()
    {
        byte[] data = null;
        try
        {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);
            // Layout: for each seat its cell, cash, character, prison turns and a 0/1 bankruptcy
            // flag for that character; then 15 hand slots, seat by seat; then all 30 cell states;
            // then roundCount. That is 61 ints, or 244 bytes, and restoreState must read them in
            // the same order.
            for (int i = 0; i < 3; i++)
            {
                dos.writeInt(playerCells[i]);
                dos.writeInt(cash[i]);
                dos.writeInt(playerCharacters[i]);
                dos.writeInt(prisonTurns[i]);
                if (bankrupt[playerCharacters[i]])
                    dos.writeInt(1);
                else
                    dos.writeInt(0);
            }
            for (int i = 0; i < 3; i++)
                for (int j = 0; j < 5; j++)
                    dos.writeInt(hands[i][j]);
            for (int i = 0; i < cellStates.length; i++)
                dos.writeInt(cellStates[i]);
            dos.writeInt(roundCount);
            data = baos.toByteArray();
            baos.close();
            dos.close();
            return data;
        }
        catch (Exception e)
        {
        }
        // Returns null if writing failed.
        return data;
    }

    /**
     * 从存档的字节数组中恢复对局状态
     */
    public void restoreState(byte[] data)
    {
        try
        {
            // Errors are swallowed, so a short record leaves the fields only partly updated.
            ByteArrayInputStream bais = new ByteArrayInputStream(data);
            DataInputStream dis = new DataInputStream(bais);
            for (int i = 0; i < 3; i++)
            {
                playerCells[i] = dis.readInt();
                cash[i] = dis.readInt();
                // The character must be read before the flag, because the flag is stored under the
                // character index.
                playerCharacters[i] = dis.readInt();
                prisonTurns[i] = dis.readInt();
                if (dis.readInt() == 1)
                    bankrupt[playerCharacters[i]] = true;
                else
                    bankrupt[playerCharacters[i]] = false;
            }
            for (int i = 0; i < 3; i++)
                for (int j = 0; j < 5; j++)
                    hands[i][j] = dis.readInt();
            for (int i = 0; i < cellStates.length; i++)
                cellStates[i] = dis.readInt();
            roundCount = dis.readInt();
            bais.close();
            dis.close();
        }
        catch (Exception e)
        {
        }
    }

    /**
     * 骰子动画：每0.25秒变化一次骰子点数，停下后逐格移动人物，走完后处理所在地点
     */
    public void run()
    {
        // Only screenMode 0 animates; in any other mode the method returns at once.
        if (screenMode < 2 && screenMode != 1)
        {
            Thread thisThread = Thread.currentThread();
            // i counts 250 ms ticks: ticks 1 to 5 spin the dice, each later tick moves one cell,
            // and the tick after i reaches waitTicks resolves the landing.
            int i = 0;
            while (thisThread == animThread)// 如果该线程还在执行
            {
                try
                {
                    Thread.sleep(250);
                    // Checked before the other branches, so the tick after the last step ends the
                    // loop and resolves the landing cell. Clearing animThread lets rollDice
                    // start a new thread.
                    if (i == waitTicks)
                    {
                        animThread = null;// 线程执行完毕
                        if (walkOnRoll)
                            handleCellAction();
                        else
                        {
                            walkOnRoll = true;
                            // Without walkOnRoll (card 7) the pawn stays put and the roll is paid
                            // out instead: roll r gives (waitTicks - 5) * 100 = r * 100 gold.
                            cash[currentPlayer] += (waitTicks - 5) * 100;
                            this.midlet.showGoldGained((waitTicks - 5) * 100, !(currentPlayer == 0));
                        }
                    }
                    else if (i < 5)
                    {
                        // The fifth tick shows the real roll, so waitTicks 9 (a roll of 4) gives
                        // diceFace 3, the face-4 sprite.
                        diceFace = ++i == 5 ? waitTicks - 6 : randomInt(5);
                        this.repaint();
                        this.serviceRepaints();
                    }
                    else if (i > 4)
                    {
                        // Without walkOnRoll the walk is skipped by jumping i to waitTicks, so the
                        // next tick pays the gold.
                        if (walkOnRoll)
                        {
                            i++;
                            moveOneStep(i);
                            this.repaint();
                            this.serviceRepaints();
                        }
                        else
                            i = waitTicks;
                    }
                }
                catch (Exception e)
                {
                }
            }
        }
    }

    void moveOneStep(int tick)
    {
        // Moves one cell, and reaching boardSize (30) wraps to 0.
        playerCells[currentPlayer] += 1;
        // 经过出发点
        if (playerCells[currentPlayer] == boardSize)
        {
            // Counts seat 0's laps in savedProgress, which handleMenuKey compares against 3 before
            // a roll.
            if (currentPlayer == 0)
                RichmanTaiwanMIDlet.savedProgress += 1;
            // tick is 6 only on the first step of a roll. A seat that starts the roll on cell
            // 29 therefore wraps to 0 without the 900 bonus, while any later pass is paid.
            if (tick != 6)
            {
                // Starts the four-paint bonus banner.
                statusTimer = 1;

                cash[currentPlayer] += 900;
            }
            playerCells[currentPlayer] = 0;
        }
    }

    /**
     * 把对局状态保存到记录存储中
     */
    public void saveGame()
    {
        try
        {
            // Creates the store if needed. The first save adds the record, which gets ID 1 in a
            // new store; later saves overwrite record 1, the one loadGame reads. Any failure,
            // including a null state, is ignored.
            RecordStore rs = RecordStore.openRecordStore("RichMan", true);
            byte[] serializedState = serializeState();
            if (rs.getNumRecords() != 1)
                rs.addRecord(serializedState, 0, serializedState.length);
            else
                rs.setRecord(1, serializedState, 0, serializedState.length);

            rs.closeRecordStore();
        }
        catch (Exception e)
        {
        }
    }

    /**
     * 设定玩家的角色，另外两个玩家随机分配剩下的角色
     */
    public void chooseCharacters(int character)
    {
        playerCharacters[0] = character;
        // Seats 1 and 2 get the two remaining characters by redrawing, so choosing 1 leaves seat 1
        // with 0 or 2 and seat 2 with the other.
        int second = randomInt(2);
        int third = randomInt(2);
        for (; second == character; second = randomInt(2))
            ;
        playerCharacters[1] = second;
        for (; third == character || third == second; third = randomInt(2))
            ;
        playerCharacters[2] = third;
        this.repaint();
    }

    /**
     * 进入监狱：持有卡片3则免去坐牢，否则坐牢三回合
     */
    private void enterPrison()
    {
        boolean pardoned = false;
        // Card 3 anywhere in the hand cancels prison and is used up; otherwise three turns are
        // added to any that are left.
        for (int i = 0; i < hands[currentPlayer].length; i++)
            if (hands[currentPlayer][i] == 3)
            {
                pardoned = true;
                break;
            }
        if (pardoned)
        {
            prisonTurns[currentPlayer] = 0;
            removeCard(currentPlayer, 3);
        }
        else
            prisonTurns[currentPlayer] += 3;

        this.midlet.showPrison(pardoned);
    }

    /**
     * 从玩家手中移除一张指定的卡片，并把后面的卡片前移
     *
     * @return 玩家持有该卡片时为true
     */
    private boolean removeCard(int player, int card)
    {
        // Returns false and leaves the hand untouched when the card is absent.
        int found = 0;
        for (int j = 0; j < hands[0].length; j++)
            if (hands[player][j] == card)
                found = 1;
        if (found == 0)
            return false;
        // Empties only the first match; setting j to 5 ends the loop.
        for (int j = 0; j < 5; j++)
            if (hands[player][j] == card)
            {
                hands[player][j] = 16;
                j = 5;
            }
        // One pass moves the hole to the end: {2,3,5,16,16} minus card 3 becomes {2,16,5,16,16},
        // then {2,5,16,16,16}. This keeps the cards packed at the front for the slot-0 and count
        // checks.
        for (int j = 0; j < 4; j++)
            if (hands[player][j] == 16)
            {
                hands[player][j] = hands[player][(j + 1)];
                hands[player][(j + 1)] = 16;
            }
        return true;
    }

    /**
     * 电脑玩家的回合：有可用的计谋卡就使用，否则掷骰子
     */
    void playComputerTurn()
    {
        // findUsableCard returns a slot index; with no usable card, the seat rolls 1 to 6 as seat
        // 0 does.
        int i = findUsableCard();

        if (hands[currentPlayer][0] == 16 || i == -1)
        {
            i = randomInt(5) + 1;
            rollDice(5 + i);
            return;
        }
        // Highlights the card button and pauses 80 ms so the choice is visible before the dialog
        // appears.
        buttonFocus = 1;
        this.repaint();
        this.serviceRepaints();
        try
        {
            Thread.sleep(80);
        }
        catch (Exception e)
        {
        }
        // Passes the slot index, not the card number.
        this.midlet.showUsePlanOk(i);
    }

    void normalizeCell(int cell)
    {
        // Caps a level raised past 4, so 5, 50 and 500 fall back to 4, 40 and 400.
        cellStates[cell] = cellStates[cell] == 5 ? 4 : cellStates[cell] == 50 ? 40 : cellStates[cell] == 500 ? 400 : cellStates[cell];
    }

    /**
     * 设定骰子动画的总步数并启动动画线程
     */
    public void rollDice(int ticks)
    {
        // waitTicks is set even while a thread is running, and that thread then uses the new
        // value; a new thread starts only after run has cleared animThread.
        waitTicks = ticks;
        if (animThread == null)
        {
            animThread = new Thread(this);
            animThread.start();
        }
    }

    /**
     * 当前玩家使用一张计谋卡并执行其效果
     *
     */
    public void applyAction(int card)
    {
        // The card is taken from the hand before its effect runs.
        removeCard(currentPlayer, card);
        switch (card)
        {
            case 0:
            {
                // Moves a random card from another seat into this hand.
                int i = stealCard();
                if (i == -1)
                {
                    this.midlet.showPlanUsage("无任何的计谋可以抢夺.", !(currentPlayer == 0));
                    break;
                }
                acquireCard(i);
                break;
            }
            case 1:
            {
                int gained = 0;
                // Halves each other seat's cash and gives this seat the halves they keep, so 3000
                // and 1001 become 1500 and 500 for a gain of 2000.
                for (int k = 0; k < 3; k++)
                {
                    if (k != currentPlayer)
                    {
                        cash[k] /= 2;
                        gained += cash[k];
                    }
                }
                cash[currentPlayer] += gained;
                this.midlet.showPlanUsage("获得 " + "黄金" + gained + "两", !(currentPlayer == 0));
                break;
            }
            case 2:
                // Works only on another seat's property, which it takes over at its current level.
                if (!isFreeOrOwn())
                {
                    takeOverCell();
                    return;
                }
                this.midlet.showPlanUsage("不能在这使用计谋.", !(currentPlayer == 0));
                break;
            case 4:
                applyEventToRandomGroup(5);
                break;
            case 5:
                applyEventToRandomGroup(11);
                break;
            case 6:
            {
                // Freezes a random other seat whose character is not bankrupt for three more turns
                // and frees it from prison.
                int target = randomInt(2);
                while (target == currentPlayer || bankrupt[playerCharacters[target]])
                    target = randomInt(2);
                frozenTurns[target] += 3;
                prisonTurns[target] = 0;
                this.midlet.showPlanUsage("中计对象不能移动三回合.", !(currentPlayer == 0));
                break;
            }
            case 7:
                // Rolls 1 to 6 without moving, and run pays 100 gold per pip instead.
                walkOnRoll = false;
                rollDice(5 + randomInt(5) + 1);
        }
    }

    /**
     * 随机选一个区域，对其中的地点施加事件效果
     *
     */
    private void applyEventToRandomGroup(int eventType)
    {
        // Picks one of eight groups, the property runs between special cells; the ranges include
        // both ends and match cellGroup.
        int i = randomInt(7);
        switch (i)
        {
            case 0:
                applyEventRange(eventType, 0, 2);
                break;
            case 1:
                applyEventRange(eventType, 4, 5);
                break;
            case 2:
                applyEventRange(eventType, 7, 8);
                break;
            case 3:
                applyEventRange(eventType, 10, 13);
                break;
            case 4:
                applyEventRange(eventType, 15, 16);
                break;
            case 5:
                applyEventRange(eventType, 18, 20);
                break;
            case 6:
                applyEventRange(eventType, 22, 23);
                break;
            case 7:
                applyEventRange(eventType, 25, 28);
        }
    }

    /**
     * 按所在地点的房产等级计算购买或升级费用，并交给midlet显示
     *
     */
    private void offerPurchase()
    {
        int level = cellStates[playerCells[currentPlayer]];
        int m = 0;

        // At most two divisions, turning 40 or 400 into 4. A level of 4 has no case below, so cost
        // stays 0.
        while (m < 2)
        {
            if (level >= 10)
                level = level / 10;
            m++;
        }
        int cost = 0;
        // Costs for base value v are: buying costs v, level 1 to 2 costs 8v/5, 2 to 3 costs 24v/5,
        // and 3 to 4 costs 8v. For v = 250 these are 250, 400, 1200 and 2000. These tiers must
        // match canAffordCell and buyCell.
        switch (level)
        {
            case 0:
                cost = cellValues[playerCells[currentPlayer]];
                break;
            case 1:
                cost = cellValues[playerCells[currentPlayer]] * 8 / 5;
                break;
            case 2:
                cost = cellValues[playerCells[currentPlayer]] * 24 / 5;
                break;
            case 3:
                cost = cellValues[playerCells[currentPlayer]] * 8;
        }
        // Passes the cell, the cost, the seat and the current level digit to the purchase dialog.
        this.midlet.confirmPurchase(playerCells[currentPlayer], cost, currentPlayer, level);
    }

    /**
     * @return 当前玩家第一张可以立即使用的计谋卡的位置，没有则为-1
     */
    private int findUsableCard()
    {
        // Counts the filled slots, relying on the cards being packed at the front, so the scan
        // below sees only real cards.
        int filled = 0;
        for (int j = 0; j < 5; j++)
            if (hands[currentPlayer][j] != 16)
                filled++;

        for (int j = 0; j < filled; j++)
            switch (hands[currentPlayer][j])
            {
                // Cards 0, 1, 4, 5, 6 and 7 are always usable and card 2 only on another seat's
                // property; card 3 is never picked, since prison handling uses it up.
                case 0:
                case 1:
                case 4:
                case 5:
                case 6:
                case 7:
                    return j;
                case 2:
                    if (!isFreeOrOwn())
                        return j;
                    break;
            }
        return -1;

    }

    /**
     * @return 地点所在的区域编号
     */
    private int cellGroup(int cell)
    {
        // These groups match the ranges in applyEventToRandomGroup; cell 29 is alone in group 8.
        if (cell < 3)
            return 0;
        if (cell < 6)
            return 1;
        if (cell < 9)
            return 2;
        if (cell < 14)
            return 3;
        if (cell < 17)
            return 4;
        if (cell < 21)
            return 5;
        if (cell < 24)
            return 6;
        if (cell < 29)
            return 7;
        return 8;
    }

    /**
     * @return 当前地点房产所属的玩家
     */
    private int cellOwner()
    {
        // Uses the same magnitude rule as isFreeOrOwn; a free cell reads as seat 0, so it only
        // makes sense on owned cells.
        if (cellStates[playerCells[currentPlayer]] < 10)
            return 0;
        if (cellStates[playerCells[currentPlayer]] < 100)
            return 1;
        return 2;
    }
}
