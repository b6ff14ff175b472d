package es.jalrifen.gvsig.phone.net;

/**
 * Work tagged with a request round. A grid cancels its round before it starts the next one; from
 * then on every task of that round or an older one reads as cancelled.
 */
public class Cancellable {
	public Integer requestId = null;
	private boolean cancelled = false;
	private static int cancelledRound = Integer.MIN_VALUE;

	public boolean isCancelled() {
		return cancelled || (requestId != null && requestId.intValue() <= cancelledRound);
	}

	public void setCancelled(boolean cancelled) {
		this.cancelled = cancelled;
		if (cancelled && requestId != null) {
			cancelledRound = requestId.intValue();
		}
	}
}
