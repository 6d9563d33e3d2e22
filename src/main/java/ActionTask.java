/*
 * A one-shot TimerTask that forwards a timer tick to whichever screen object it was built with.
 * Each constructor fills one target field. run checks the fields in a fixed order and calls the
 * action of the first one that is non-null.
 */
import java.util.TimerTask;

public class ActionTask extends TimerTask {
    BoardCanvas board = null;
    ResultCanvas resultCanvas = null;
    MessageCanvas messageCanvas = null;
	InfoCanvas infoCanvas = null;
    private int phase;
    GameMenuCanvas menuCanvas = null;

    public ActionTask(BoardCanvas board, int phase) {
		this.board = board;
        this.phase = phase;
    }

    public ActionTask(MessageCanvas mc) {
		this.messageCanvas = mc;
    }

    public ActionTask(ResultCanvas resultCanvas) {
		this.resultCanvas = resultCanvas;
    }

	public ActionTask(InfoCanvas infoCanvas) {
	    this.infoCanvas = infoCanvas;
	}

	public ActionTask(GameMenuCanvas menuCanvas) {
        this.menuCanvas = menuCanvas;
    }

	/**
	 * The checks go result, menu, message, info, board. Each constructor sets just one field, so
	 * only one branch runs unless package code assigns another field afterwards.
	 */
	public void run() {
	    if (resultCanvas != null) {
            resultCanvas.dispatchAction();
        } else if (menuCanvas != null) {
            menuCanvas.advanceState();
        } else if (messageCanvas != null) {
			messageCanvas.runAction();
		} else if (infoCanvas != null) {
		    infoCanvas.repaintScreen();
		} else if (board != null) {
			// Phase 0 advances to the next turn; any other phase plays a computer seat's turn.
			if (phase == 0) {
                board.nextTurn(false);
            } else {
                board.playComputerTurn();
            }
        }
    }
}
