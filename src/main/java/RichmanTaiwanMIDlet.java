/*
 * Acts as the MIDlet entry point and screen switcher for a board game with three maps. It holds
 * the text tables, swaps the current Display among the board, menu, list, info and message
 * screens, and keeps small settings in record stores. Several show methods set screenState, and
 * startApp reads it to restore that screen at first launch or after a pause. Each dialog is a new
 * MessageCanvas kept in dialog, so resumeDialog can bring back the latest one. The sound flag, the
 * demo status and a top-three table of the lowest round counts are kept as record 1 of the
 * SoundStatus, DemoStatus and RichManScore stores.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

public class RichmanTaiwanMIDlet extends MIDlet implements PlayerListener
{
    /**
     * Holds eight entries indexed by plan number, read by showPlanIntro. Each entry is two parts
     * joined by one separator character.
     */
    public String[] planDescriptions;
    /**
     * Holds three names indexed by character number. Board players reach them through
     * BoardCanvas.playerCharacters, never by their player index.
     */
    public String[] generalNames;
    public String[][] cityNames;
    /**
     * The default of true holds until loadSoundSetting finds a stored record. It decides whether
     * music is started and whether the sound manager is muted.
     */
    public static boolean soundOn = true;

    public BoardCanvas gameScreen;
    /**
     * Set by the constructor so the static exitGame can reach the running MIDlet.
     */
    private static RichmanTaiwanMIDlet instance;
    public boolean purchased;
    public boolean pendingPayment;
    /**
     * Holds -1 before the first start, then 0 menu, 1 board, 2 list, 3 luck dialog, 4 help, 5
     * board help, matching the branches in startApp.
     */
    public int screenState;
    /**
     * Holds the last ResultCanvas built, which returnToList shows again.
     */
    public ResultCanvas listScreen;
    /**
     * Holds the most recently built MessageCanvas, which resumeDialog shows again.
     */
    public MessageCanvas dialog;
    /**
     * Stored as the second byte of the DemoStatus record and reset to 0 when a new game starts, so
     * it keeps only a byte-sized value.
     */
    public static int savedProgress = 0;
    public GameMenuCanvas menuScreen;
    /**
     * Is static and shared, created once in the constructor.
     */
    public static SoundPlayer soundManager;

    public RichmanTaiwanMIDlet()
    {
        pendingPayment = false;
        // A value of -1 marks "never shown". startApp uses it to build the menu screen with true
        // only on the first start; quitToMainMenu passes false.
        screenState = -1;
        purchased = false;
        // There is one row per map, selected by GameMenuCanvas.scenario. Each row has 29
        // entries indexed by board square.
        cityNames = new String[][]
        {
            { "\u5929\u6c34", "\u5b89\u5b9a", "\u957f\u5b89", "", "\u6d1b\u9633", "\u6cb3\u5185", "", "\u4e0a\u515a", "\u664b\u9633", "",
              "\u90ba\u57ce", "\u5357\u76ae", "\u5317\u5e73", "\u5e73\u539f", "", "\u5317\u6d77", "\u4e0b\u4e15", "", "\u5c0f\u6c9b",
              "\u9648\u7559", "\u8bb8\u660c", "", "\u6c5d\u5357", "\u65b0\u91ce", "", "\u5b9b\u57ce", "\u8944\u9633", "\u6c49\u4e2d", "\u6b66\u90fd" },

            { "\u6d1b\u9633", "\u6cb3\u5185", "\u8bb8\u660c", "", "\u9648\u7559", "\u5c0f\u6c9b", "", "\u5bff\u6625", "\u5efa\u4e1a", "",
              "\u5434", "\u4f1a\u7a3d", "\u5efa\u5b89", "\u67f4\u6851", "", "\u5362\u6c5f", "\u6c5f\u590f", "", "\u6c5f\u9675",
              "\u6b66\u9675", "\u957f\u6c99", "", "\u6c38\u5b89", "\u4e0a\u5eb8", "", "\u8944\u9633", "\u65b0\u91ce", "\u6c5d\u5357", "\u5b9b" },

            { "\u6210\u90fd", "\u6893\u6f7c", "\u6b66\u90fd", "", "\u5929\u6c34", "\u5b89\u5b9a", "", "\u6c5f\u5dde", "\u6c49\u4e2d", "",
              "\u957f\u5b89", "\u4e0a\u5eb8", "\u6c38\u5b89", "\u8944\u9633", "", "\u6c5f\u590f", "\u6c5f\u9675", "", "\u6b66\u9675",
              "\u957f\u6c99", "\u96f6\u9675", "", "\u6842\u9633", "\u5357\u6d77", "", "\u4ea4\u8dbe", "\u5efa\u5b81", "\u4e91\u5357", "\u6c38\u660c" }
        };
        generalNames = new String[] { "\u5218\u5907", "\u66f9\u64cd", "\u5b59\u6743" };
        planDescriptions = new String[]
        {
            "\u5de7\u53d6\u8c6a\u593a:\u5077\u5b66\u5bf9\u624b\u7684\u8ba1\u8c0b" + '\u3000' + "\u4f7f\u7528\u8303\u56f4:\u5bf9\u624b",
            "\u5747\u5bcc\u5929\u4e0b:\u5c06\u5bf9\u624b\u7684\u9ec4\u91d1\u5e73\u5206\u7ed9\u73a9\u5bb6" + '\u3000' + "\u4f7f\u7528\u8303\u56f4:\u5bf9\u624b",
            "\u91d1\u5730\u4e92\u6362:\u7528\u9ec4\u91d1\u6362\u53d6\u5bf9\u624b\u7684\u9886\u5730\u53ca\u5efa\u7b51" + '\u3000' + "\u4f7f\u7528\u8303\u56f4:\u8d70\u5230\u5225\u4eba\u7684\u9886\u5730\u65f6",
            "\u8d66\u514d\u519b\u4ee4:\u4f7f\u7528\u6b64\u8ba1\u8c0b,\u5c31\u53ef\u514d\u9664\u7262\u72f1\u4e4b\u707e" + '\u3000' + "\u4f7f\u7528\u8303\u56f4:\u6709\u7262\u72f1\u4e4b\u707e\u65f6",
            "\u5f02\u517d\u7a81\u88ad:\u5c06\u76f8\u540c\u533a\u5757\u9886\u5730\u4e0a\u7684\u5efa\u7b51\u5b8c\u5168\u6467\u6bc0\uff0c\u5937\u4e3a\u5e73\u5730" + '\u3000' + "\u4f7f\u7528\u8303\u56f4:\u968f\u673a\u6307\u5b9a",
            "\u5929\u4ed9\u4e0b\u51e1:\u5c06\u76f8\u540c\u533a\u5757\u9886\u5730\u4e0a\u7684\u5efa\u7b51\u7269\u4e0a\u5347\u4e00\u4e2a\u7b49\u7ea7" + '\u3000' + "\u4f7f\u7528\u8303\u56f4:\u968f\u673a\u6307\u5b9a",
            "\u8fde\u73af\u5b9a\u8eab:\u4f7f\u5bf9\u624b\u505c\u7559\u539f\u5730\u4e09\u56de\u5408\u4e0d\u80fd\u52a8\u4f5c\u5e76\u4e27\u5931\u6536\u8d4b\u7a0e\u7684\u80fd\u529b" + '\u3000' + "\u4f7f\u7528\u8303\u56f4:\u6700\u8fd1\u7684\u5bf9\u624b",
            "\u91d1\u7389\u6ee1\u5802:\u63b7\u9ab0\u5b50\uff0a100\u500d\u65b9\u5f0f\u6362\u53d6\u5f97\u5230\u9ec4\u91d1" + '\u3000' + "\u4f7f\u7528\u8303\u56f4:\u4efb\u4f55\u65f6\u95f4"
        };
        // The instance and sound manager are set up before loadSoundSetting runs, and that method
        // only overwrites the soundOn flag.
        RichmanTaiwanMIDlet.instance = this;
        RichmanTaiwanMIDlet.soundManager = new SoundPlayer(this);
        this.loadSoundSetting();
    }

    public void buyCell()
    {
        // The cell is bought before the board is shown again.
        this.gameScreen.buyCell();
        this.showGameScreen();
    }

    public void showGameScreen()
    {
        // State 1 lets startApp bring the board back after a pause.
        this.screenState = 1;
        Display.getDisplay(this).setCurrent(this.gameScreen);
        // The board is given a timed task once it is current again.
        this.gameScreen.scheduleTask(600, 0);
    }

    public boolean readDemoStatus()
    {
        // Returns true unless the first stored byte is exactly 1.
        boolean b = true;
        RecordStore recordStore = null;
        try
        {
            recordStore = RecordStore.openRecordStore("DemoStatus", false);
            final byte[] record = recordStore.getRecord(1);
            // A record holds two bytes: the status flag, then savedProgress.
            b = (record[0] != 1);
            RichmanTaiwanMIDlet.savedProgress = record[1];
        }
        catch (Exception ex)
        {
            // A missing store or record creates one holding status 0 and the current
            // savedProgress, and the method still returns true.
            saveDemoStatus(0);
        }
        return b;
    }

    public void destroyApp(final boolean unconditional)
    {
        // Stopping the sound is the only teardown done here.
        RichmanTaiwanMIDlet.soundManager.stopSound();
    }

    // Draws the text in the outline colour at the eight surrounding offsets, then in the fill colour on top.
    public static void drawOutlinedText(final Graphics graphics, final String text, final int x, final int y, final int fillColor, final int outlineColor, final int anchor)
    {
        graphics.setColor(outlineColor);
        graphics.drawString(text, x - 1, y - 1, anchor);
        graphics.drawString(text, x, y - 1, anchor);
        graphics.drawString(text, x + 1, y - 1, anchor);
        graphics.drawString(text, x - 1, y, anchor);
        graphics.drawString(text, x + 1, y, anchor);
        graphics.drawString(text, x - 1, y + 1, anchor);
        graphics.drawString(text, x, y + 1, anchor);
        graphics.drawString(text, x + 1, y + 1, anchor);
        graphics.setColor(fillColor);
        graphics.drawString(text, x, y, anchor);
    }

    /**
     * Only the result of SmsSender.sendSms decides what is shown: 1 clears purchased and shows a
     * success message, a negative value shows a failure message, and 0 or any other positive value
     * shows nothing. Either message uses the numeric result as its title.
     */
    public void checkPayment()
    {
        String gameCharge = "Richman";
        String gameCharge2 = "VENDORCO";
        String number = "Grade";
        System.out.println("gameCharge");
        final int sendSms = SmsSender.sendSms(gameCharge, gameCharge2, number);
        System.out.println("ret=" + sendSms);
        if (sendSms == 1)
        {
            this.purchased = false;
            this.showNumberedMessage(sendSms, "\u4ed8\u8d39\u5b8c\u6210,\u60a8\u53ef\u7ee7\u7eed\u6e38\u620f");
        }
        else if (sendSms < 0)
        {
            this.showNumberedMessage(sendSms, "\u4ed8\u8d39\u5931\u8d25,\u8bf7\u518d\u8bd5\u4e00\u6b21!");
        }
    }

    public void showGoldGained(final int amount, final boolean autoClose)
    {
        // Player 0 gets its own sentence; other players are named through their character.
        if (BoardCanvas.currentPlayer == 0)
        {
            this.showPlanUsage("\u60a8\u5f97\u5230\u9ec4\u91d1:\u9ec4\u91d1 " + amount + "\u4e24", autoClose);
        }
        else
        {
            this.showPlanUsage(this.generalNames[BoardCanvas.playerCharacters[BoardCanvas.currentPlayer]] + "\u5f97\u5230\u9ec4\u91d1:\u9ec4\u91d1 " + amount + "\u4e24", autoClose);
        }
    }

    String[][] loadHighScores()
    {
        // Each row is a name and a round count as text, in the layout ResultCanvas receives.
        final String[][] scores = new String[3][2];
        final String[] names = { "\u5218\u5907", "\u66f9\u64cd", "\u5b59\u6743" };
        try
        {
            final RecordStore recordStore = RecordStore.openRecordStore("RichManScore", false);
            // The record is copied into memory first, so the store can be closed before the ints
            // are parsed.
            final DataInputStream dataInputStream = new DataInputStream(new ByteArrayInputStream(recordStore.getRecord(1)));
            recordStore.closeRecordStore();
            for (int i = 0; i < 3; ++i)
            {
                // The stored int indexes names, so only 0-2 are valid. Any other value throws and
                // sends the whole table to the defaults.
                scores[i][0] = names[dataInputStream.readInt()];
                scores[i][1] = "" + dataInputStream.readInt();
            }
        }
        catch (Exception ex)
        {
            // These defaults match the ones updateHighScore uses when no store exists.
            scores[0][0] = "\u5218\u5907";
            scores[0][1] = "105";
            scores[1][0] = "\u66f9\u64cd";
            scores[1][1] = "155";
            scores[2][0] = "\u5b59\u6743";
            scores[2][1] = "166";
        }
        return scores;
    }

    public void loadSoundSetting()
    {
        RecordStore recordStore = null;
        try
        {
            recordStore = RecordStore.openRecordStore("SoundStatus", false);
            // Any nonzero first byte means sound on. A missing store leaves soundOn at its current
            // value, because the exception is ignored.
            RichmanTaiwanMIDlet.soundOn = (recordStore.getRecord(1)[0] != 0);
            recordStore.closeRecordStore();
        }
        catch (Exception ex) {}
    }

    public void pauseApp()
    {
    }

    public void playerUpdate(final Player player, final String event, final Object eventData)
    {
    }

    public static void exitGame()
    {
        // The sound is stopped before the platform is told the MIDlet is finished.
        RichmanTaiwanMIDlet.instance.destroyApp(true);
        RichmanTaiwanMIDlet.instance.notifyDestroyed();
        RichmanTaiwanMIDlet.instance = null;
    }

    public void quitToMainMenu()
    {
        // Dropping the board and setting state 0 makes a later startApp resume the menu, not a
        // stale game.
        this.gameScreen = null;
        this.screenState = 0;
        if (RichmanTaiwanMIDlet.soundOn)
        {
            // The title music is passed -1, the same value loadGame passes for the background
            // music.
            RichmanTaiwanMIDlet.soundManager.playSound("/sound/01-title.mid", -1);
        }
        // Muting follows the flag whether or not music was just started.
        if (RichmanTaiwanMIDlet.soundOn)
        {
            RichmanTaiwanMIDlet.soundManager.setMuted(false);
        }
        else
        {
            RichmanTaiwanMIDlet.soundManager.setMuted(true);
        }
        // false is passed so the menu is not built with the true that startApp uses on first
        // launch.
        this.showMainMenu(false);
    }

    public void showAbout()
    {
        // InfoCanvas reads the static displayMode, so it must be set before the canvas is
        // constructed.
        InfoCanvas.displayMode = 2;
        Display.getDisplay(this).setCurrent(new InfoCanvas(this, true));
    }

    public void confirmPurchase(final int cell, final int cost, final int player, final int level)
    {
        // The player index is turned into a character index here, so names come from generalNames
        // and not from the player number.
        final int character = BoardCanvas.playerCharacters[player];
        String message;
        // The level selects what is bought: 0, 3, 2, with anything else falling to the last
        // branch. Player 0 gets its own sentence; other players are named through
        // playerCharacters.
        if (level == 0)
        {
            if (player == 0)
            {
                message = "\u60a8\u60f3\u8d2d\u4e70" + this.cityNames[GameMenuCanvas.scenario][cell] + "\u5417?" + "\u8d39\u7528:\u9ec4\u91d1" + cost + "\u4e24";
            }
            else
            {
                message = this.generalNames[character] + "\u8d2d\u4e70\u4e86" + this.cityNames[GameMenuCanvas.scenario][cell] + "\u3000\u8d39\u7528:\u9ec4\u91d1" + cost + "\u4e24";
            }
        }
        else if (level == 3)
        {
            if (player == 0)
            {
                message = "\u60a8\u60f3\u76d6\u4e3b\u57ce\u5417?" + "\u8d39\u7528:\u9ec4\u91d1" + cost + "\u4e24";
            }
            else
            {
                message = this.generalNames[character] + "\u76d6\u4e86\u4e3b\u57ce" + "\u3000\u8d39\u7528:\u9ec4\u91d1" + cost + "\u4e24";
            }
        }
        else if (level == 2)
        {
            if (player == 0)
            {
                message = "\u60a8\u60f3\u76d6\u5175\u8425\u5417?" + "\u3000\u8d39\u7528:\u9ec4\u91d1" + cost + "\u4e24";
            }
            else
            {
                message = this.generalNames[character] + "\u76d6\u4e86\u5175\u8425" + "\u8d39\u7528:\u9ec4\u91d1" + cost + "\u4e24";
            }
        }
        else if (player == 0)
        {
            message = "\u60a8\u8981\u76d6\u7cae\u4ed3\u5417?" + "\u8d39\u7528:\u9ec4\u91d1" + cost + "\u4e24";
        }
        else
        {
            message = this.generalNames[character] + "\u76d6\u4e86\u7cae\u4ed3" + "\u3000\u8d39\u7528:\u9ec4\u91d1" + cost + "\u4e24";
        }
        // autoClose is player != 0, so a computer player's purchase closes without input, while
        // player 0 is asked to confirm.
        this.dialog = new MessageCanvas(this, "\u4e70\u5730", message, player != 0, 3);
        Display.getDisplay(this).setCurrent(this.dialog);
    }

    public void showPlanIntro(final int plan)
    {
        // plan indexes planDescriptions, so it must be 0 to 7.
        this.dialog = new MessageCanvas(this, "\u8ba1\u8c0b\u4ecb\u7ecd", this.planDescriptions[plan], false, 8);
        Display.getDisplay(this).setCurrent(this.dialog);
    }

    public void showPlanUsage(final String message, final boolean autoClose)
    {
        Display.getDisplay(this).setCurrent(this.dialog = new MessageCanvas(this, "\u8ba1\u8c0b\u4f7f\u7528", message, autoClose, 5));
    }

    public void showLuck(final String message, final boolean autoClose)
    {
        // State 3 lets startApp reshow this dialog through resumeDialog.
        this.screenState = 3;
        Display.getDisplay(this).setCurrent(this.dialog = new MessageCanvas(this, "\u8fd0\u6c14", message, autoClose, 2));
    }

    public void resumeBoard()
    {
        // Animation is restarted before the board becomes visible.
        this.gameScreen.startAnimation();
        Display.getDisplay(this).setCurrent(this.gameScreen);
    }

    public void showRankMessage(final int rank)
    {
        // The list is built in mode 3 and kept in listScreen, so returnToList can show it again.
        this.listScreen = new ResultCanvas(this, 3, rank);
        Display.getDisplay(this).setCurrent(this.listScreen);
    }

    public void showNumberedMessage(final int n, final String s)
    {
        Display.getDisplay(this).setCurrent(this.dialog = new MessageCanvas(this, String.valueOf(n), s, false, 10));
    }

    public void loadGame(final int choice)
    {
        // The board is built before the branch. A failed load releases it and sets gameScreen back
        // to null.
        this.screenState = 1;
        this.gameScreen = new BoardCanvas(this);
        // A choice below 3 starts a new game with that character. Larger values load the saved
        // game, where 2 is success, 0 is no save and 1 is a save of a finished game.
        if (choice < 3)
        {
            // A new game clears savedProgress, which the next saveDemoStatus writes back.
            RichmanTaiwanMIDlet.savedProgress = 0;
            this.screenState = 1;
            this.gameScreen.chooseCharacters(choice);
            Display.getDisplay(this).setCurrent(this.gameScreen);
            // The background music starts only when sound is on; muting is then set from the same
            // flag.
            if (RichmanTaiwanMIDlet.soundOn)
            {
                RichmanTaiwanMIDlet.soundManager.stopSound();
                RichmanTaiwanMIDlet.soundManager.playSound("/sound/02-bgm.mid", -1);
            }
            if (RichmanTaiwanMIDlet.soundOn)
            {
                RichmanTaiwanMIDlet.soundManager.setMuted(false);
            }
            else
            {
                RichmanTaiwanMIDlet.soundManager.setMuted(true);
            }
        }
        else
        {
            // BoardCanvas.loadGame reports 2 for a usable save; 0 and 1 drop the board and show an
            // explanation dialog instead.
            final int loadResult = this.gameScreen.loadGame();
            if (loadResult != 2)
            {
                if (loadResult == 0)
                {
                    this.gameScreen.releaseResources();
                    this.gameScreen = null;
                    Display.getDisplay(this).setCurrent(this.dialog = new MessageCanvas(this, "\u65e0\u4efb\u4f55\u8d44\u6599", "\u60a8\u5fc5\u987b\u73a9\u8fc7\u6e38\u620f\u4e4b\u540e\u624d\u80fd\u8bfb\u53d6\u8fdb\u5ea6\u3002", false, 6));
                }
                else if (loadResult == 1)
                {
                    this.gameScreen.releaseResources();
                    this.gameScreen = null;
                    Display.getDisplay(this).setCurrent(this.dialog = new MessageCanvas(this, "\u6e38\u620f\u7ed3\u675f", "\u60a8\u4e0a\u6b21\u6e38\u620f\u5df2\u7ed3\u675f,\u8bf7\u9009\u62e9\u5f00\u59cb\u65b0\u6e38\u620f\u3002", false, 6));
                }
            }
            else
            {
                // Only the success path reaches this point, so the printed value is always 2.
                System.out.println("the loadResult = " + loadResult);
                this.screenState = 1;
                if (RichmanTaiwanMIDlet.soundOn)
                {
                    RichmanTaiwanMIDlet.soundManager.stopSound();
                    RichmanTaiwanMIDlet.soundManager.playSound("/sound/02-bgm.mid", -1);
                }
                Display.getDisplay(this).setCurrent(this.gameScreen);
                if (RichmanTaiwanMIDlet.soundOn)
                {
                    RichmanTaiwanMIDlet.soundManager.setMuted(false);
                }
                else
                {
                    RichmanTaiwanMIDlet.soundManager.setMuted(true);
                }
            }
        }
    }

    public void resumeGameScreen()
    {
        this.screenState = 1;
        Display.getDisplay(this).setCurrent(this.gameScreen);
    }

    /**
     * The card number goes to MessageCanvas as its text, which MessageCanvas handles for this
     * dialog kind.
     */
    public void showPlanObtained(final int card, final boolean autoClose)
    {
        Display.getDisplay(this).setCurrent(this.dialog = new MessageCanvas(this, "\u83b7\u5f97\u8ba1\u8c0b", String.valueOf(card), autoClose, 9));
    }

    public void showBoardHelp(final boolean fromMainMenu)
    {
        // State 5 makes startApp rebuild this screen with fromMainMenu false.
        this.screenState = 5;
        InfoCanvas.displayMode = 1;
        Display.getDisplay(this).setCurrent(new InfoCanvas(this, fromMainMenu));
        // The board's screenMode is changed after the help screen is shown.
        BoardCanvas.screenMode = 1;
    }

    public void showHelp()
    {
        // State 4 makes startApp rebuild a new help screen rather than reuse one.
        this.screenState = 4;
        InfoCanvas.displayMode = 1;
        Display.getDisplay(this).setCurrent(new InfoCanvas(this, true));
    }

    public void showScoreList(final int rank)
    {
        // The fresh table from loadHighScores is shown together with the rank just reached.
        this.listScreen = new ResultCanvas(this, 0, this.loadHighScores(), rank);
        Display.getDisplay(this).setCurrent(this.listScreen);
    }

    public void showHighScores()
    {
        this.listScreen = new ResultCanvas(this, 0, this.loadHighScores());
        Display.getDisplay(this).setCurrent(this.listScreen);
    }

    public void showPrison(final boolean pardoned)
    {
        if (pardoned)
        {
            // A pardon uses a different dialog kind (5) from the prison messages (2), and all
            // three close on their own.
            this.dialog = new MessageCanvas(this, "\u514d\u7f6a", "\u5df2\u4f7f\u7528\u514d\u7f6a\u5361,\u4e0d\u5fc5\u5750\u7262", true, 5);
        }
        else if (BoardCanvas.currentPlayer == 0)
        {
            this.dialog = new MessageCanvas(this, "\u5750\u7262", "\u60a8\u5fc5\u987b\u5728\u6b64\u505c\u7559\u4e09\u5929", true, 2);
        }
        else
        {
            this.dialog = new MessageCanvas(this, "\u5750\u7262", this.generalNames[BoardCanvas.playerCharacters[BoardCanvas.currentPlayer]] + "\u5fc5\u987b\u5728\u6b64\u505c\u7559\u4e09\u5929", true, 2);
        }
        Display.getDisplay(this).setCurrent(this.dialog);
    }

    public void showSelectedCities(final String title, String text, final int[] cells, final boolean autoClose)
    {
        // The separator after the second name has no space, all others have one, and a period ends
        // the text. Names A, B, C give "A, B,C." No cells give just text plus the period.
        for (int i = 0; i < cells.length; ++i)
        {
            // Each cell is a square index into the row of the current map.
            text = text + this.cityNames[GameMenuCanvas.scenario][cells[i]];
            if (i != cells.length - 1)
            {
                if (i == 1)
                {
                    text += ",";
                }
                else
                {
                    text += ", ";
                }
            }
        }
        Display.getDisplay(this).setCurrent(this.dialog = new MessageCanvas(this, title, text + ".", autoClose, 2));
    }

    public void showNoPlans()
    {
        this.dialog = new MessageCanvas(this, "\u65e0\u4efb\u4f55\u8ba1\u8c0b", "\u4f60\u6ca1\u6709\u8ba1\u8c0b\u53ef\u4ee5\u4f7f\u7528", false, 1);
        Display.getDisplay(this).setCurrent(this.dialog);
    }

    /**
     * ownerCharacter is already a character number, while payer is a player index mapped through
     * playerCharacters.
     */
    public void showToll(final int amount, final int payer, final int ownerCharacter)
    {
        String ownerName;
        if (ownerCharacter == 0)
        {
            // The recipient name is chosen directly from ownerCharacter, with any value other than 0
            // or 1 giving the third name. The payer goes through playerCharacters instead.
            ownerName = "\u5218\u5907";
        }
        else if (ownerCharacter == 1)
        {
            ownerName = "\u66f9\u64cd";
        }
        else
        {
            ownerName = "\u5b59\u6743";
        }
        // autoClose is payer != 0, so only player 0's payment waits for input.
        Display.getDisplay(this).setCurrent(this.dialog = new MessageCanvas(this, "\u652f\u4ed8\u91d1\u94b1", this.generalNames[BoardCanvas.playerCharacters[payer]] + "\u4ed8\u8fc7\u8def\u8d39\u7ed9" + ownerName + "\u9ec4\u91d1 " + amount + "\u4e24", payer != 0, 4));
    }

    public void returnToList()
    {
        // This is the list last built by showRankMessage, showScoreList or showHighScores.
        Display.getDisplay(this).setCurrent(this.listScreen);
    }

    public void resumeDialog()
    {
        Display.getDisplay(this).setCurrent(this.dialog);
    }

    public void showUsePlan(final int slot)
    {
        // Unlike most dialogs, this uses the constructor without an autoClose argument.
        this.dialog = new MessageCanvas(this, "\u4f7f\u7528\u8ba1\u8c0b", String.valueOf(slot), 8);
        Display.getDisplay(this).setCurrent(this.dialog);
    }

    public void showMainMenu(final boolean animated)
    {
        // State 0 lets startApp reuse menuScreen through resumeMenu.
        this.screenState = 0;
        try
        {
            // The menu image is loaded on each call. Any failure here, including a missing image,
            // ends the application.
            Display.getDisplay(this).setCurrent(this.menuScreen = new GameMenuCanvas(this, Image.createImage("/res/richmant01.png"), animated));
        }
        catch (Exception ex)
        {
            exitGame();
        }
    }

    public void resumeMenu()
    {
        // The flag is set before the menu is shown again so it repaints.
        this.menuScreen.needsRedraw = true;
        // menuScreen must already exist, which holds once showMainMenu has run.
        Display.getDisplay(this).setCurrent(this.menuScreen);
    }

    public void showSelectPlan(final int slot)
    {
        this.dialog = new MessageCanvas(this, "\u9009\u62e9\u8ba1\u8c0b", String.valueOf(slot), 7);
        Display.getDisplay(this).setCurrent(this.dialog);
    }

    public void showUsePlanOk(final int slot)
    {
        // This gives the same title as showUsePlan, but with autoClose set and dialog kind 7.
        Display.getDisplay(this).setCurrent(this.dialog = new MessageCanvas(this, "\u4f7f\u7528\u8ba1\u8c0b", String.valueOf(slot), true, 7));
    }

    public void saveDemoStatus(final int n)
    {
        RecordStore recordStore = null;
        try
        {
            recordStore = RecordStore.openRecordStore("DemoStatus", true);
            // The layout matches readDemoStatus: status flag in byte 0, savedProgress in byte 1.
            // Both are cut to a byte by the cast.
            final byte[] array = new byte[2];
            array[0] = (byte)n;
            array[1] = (byte)RichmanTaiwanMIDlet.savedProgress;
            // RMS numbers the first record 1, so a store with one record is overwritten in place;
            // otherwise a record is added.
            if (recordStore.getNumRecords() != 1)
            {
                recordStore.addRecord(array, 0, array.length);
            }
            else
            {
                recordStore.setRecord(1, array, 0, array.length);
            }
        }
        catch (Exception ex) {}
    }

    public void saveSoundStatus(final int status)
    {
        RecordStore recordStore = null;
        try
        {
            recordStore = RecordStore.openRecordStore("SoundStatus", true);
            // The second byte is left at 0; only byte 0 is read back by loadSoundSetting.
            final byte[] record = new byte[2];
            record[0] = (byte)status;
            if (recordStore.getNumRecords() != 1)
            {
                recordStore.addRecord(record, 0, record.length);
            }
            else
            {
                recordStore.setRecord(1, record, 0, record.length);
            }
            recordStore.closeRecordStore();
        }
        catch (Exception ex) {}
    }

    // Restores the screen that was active according to screenState.
    public void startApp()
    {
        System.out.println(this.screenState);
        // Memory is reclaimed before any screen is built or reshown.
        System.gc();
        // -1 only happens before the first start, so the animated menu is built once. A
        // screenState outside -1 to 5 shows nothing.
        if (this.screenState == -1)
        {
            this.showMainMenu(true);
        }
        else if (this.screenState == 0)
        {
            this.resumeMenu();
        }
        else if (this.screenState == 1)
        {
            this.resumeGameScreen();
        }
        else if (this.screenState == 2)
        {
            this.returnToList();
        }
        else if (this.screenState == 3)
        {
            this.resumeDialog();
        }
        else if (this.screenState == 4)
        {
            this.showHelp();
        }
        else if (this.screenState == 5)
        {
            this.showBoardHelp(false);
        }
    }

    // Inserts the score into the stored top three and returns the rank reached (1-3), or 0.
    public int updateHighScore(int character, final int rounds)
    {
        RecordStore recordStore = null;
        // Each row holds a character number and a round count. Fewer rounds rank higher, and rows
        // stay sorted from best to worst.
        final int[][] table = new int[3][2];
        int rank = 0;
        for (int i = 0; i < 3; ++i)
        {
            for (int j = 0; j < 2; ++j)
            {
                table[i][j] = -1;
            }
        }
        try
        {
            recordStore = RecordStore.openRecordStore("RichManScore", false);
        }
        catch (Exception ex)
        {
            // With no store, the defaults are those of loadHighScores: characters 0, 1 and 2 with
            // 105, 155 and 166 rounds.
            table[0][0] = 0;
            table[0][1] = 105;
            table[1][0] = 1;
            table[1][1] = 155;
            table[2][0] = 2;
            table[2][1] = 166;
        }
        try
        {
            if (recordStore != null)
            {
                final DataInputStream dataInputStream = new DataInputStream(new ByteArrayInputStream(recordStore.getRecord(1)));
                // Closed before reading, so a short record leaves it closed too.
                recordStore.closeRecordStore();
                for (int k = 0; k < 3; ++k)
                {
                    table[k][0] = dataInputStream.readInt();
                    table[k][1] = dataInputStream.readInt();
                }
            }
        }
        catch (Exception ex2)
        {
            System.out.println("error in updatHighScore: " + ex2);
        }
        // A score must be strictly lower to enter, so a tie keeps the older entry. For example,
        // against 105, 155 and 166, a score of 120 fails the first test and passes the second. The
        // 155 row moves to third, 166 drops out, and the result is rank 2.
        if (rounds < table[0][1])
        {
            table[2][0] = table[1][0];
            table[2][1] = table[1][1];
            table[1][0] = table[0][0];
            table[1][1] = table[0][1];
            table[0][0] = character;
            table[0][1] = rounds;
            rank = 1;
        }
        else if (rounds < table[1][1])
        {
            table[2][0] = table[1][0];
            table[2][1] = table[1][1];
            table[1][0] = character;
            table[1][1] = rounds;
            rank = 2;
        }
        else if (rounds < table[2][1])
        {
            table[2][0] = character;
            table[2][1] = rounds;
            rank = 3;
        }
        byte[] byteArray = null;
        try
        {
            // The table is written as six ints, character then rounds for each row, which is the
            // layout loadHighScores and the reader above expect.
            final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            final DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
            for (int l = 0; l < 3; ++l)
            {
                for (int n7 = 0; n7 < 2; ++n7)
                {
                    dataOutputStream.writeInt(table[l][n7]);
                }
            }
            byteArray = byteArrayOutputStream.toByteArray();
            byteArrayOutputStream.close();
            dataOutputStream.close();
        }
        catch (Exception ex3)
        {
            ex3.printStackTrace();
        }
        try
        {
            // The store is opened with create set to true, so a first score also creates
            // RichManScore.
            final RecordStore recordStore2 = RecordStore.openRecordStore("RichManScore", true);
            if (recordStore2.getNumRecords() != 1)
            {
                recordStore2.addRecord(byteArray, 0, byteArray.length);
            }
            else
            {
                recordStore2.setRecord(1, byteArray, 0, byteArray.length);
            }
            recordStore2.closeRecordStore();
        }
        catch (Exception ex4)
        {
            ex4.printStackTrace();
        }
        // The rank is returned even if saving failed; 0 means the score did not enter the table.
        return rank;
    }

    public void resumeBoardAction(final int card)
    {
        this.screenState = 1;
        Display.getDisplay(this).setCurrent(this.gameScreen);
        // The board is made current before the card's action is applied to it.
        this.gameScreen.applyAction(card);
    }
}
