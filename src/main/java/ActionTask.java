import java.util.TimerTask;

/**
 * Timer callback that targets one canvas. Each constructor sets one target, and run checks them in
 * this fixed order.
 */
public class ActionTask extends TimerTask {
    BoardCanvas game = null;
    ResultCanvas resultCanvas = null;
    MessageCanvas messageCanvas = null;
	InfoCanvas animation = null;
    private int phase;
    GameMenuCanvas effectTask = null;

    public ActionTask(BoardCanvas game, int phase) {
		this.game = game;
        this.phase = phase;
    }

    public ActionTask(MessageCanvas mc) {
		this.messageCanvas = mc;
    }

    public ActionTask(ResultCanvas resultCanvas) {
		this.resultCanvas = resultCanvas;
    }

	public ActionTask(InfoCanvas animation) {
	    this.animation = animation;
	}

	public ActionTask(GameMenuCanvas effectTask) {
        this.effectTask = effectTask;
    }

	public void run() {
	    if (resultCanvas != null) {
            resultCanvas.dispatchAction();
        } else if (effectTask != null) {
            effectTask.advanceState();
        } else if (messageCanvas != null) {
			messageCanvas.runAction();
		} else if (animation != null) {
		    animation.repaintScreen();
		} else if (game != null) {
			// Phase 0 advances to the next turn; any other phase plays a computer seat's turn.
			if (phase == 0) {
                game.nextTurn(false);
            } else {
                game.playComputerTurn();
            }
        }
    }
}
