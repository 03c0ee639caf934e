/*
 * Mutable cancel flag passed to class hooks such as onExplosionCreated; it starts false.
 */
package ctf.eventmanipulation;

public final class CancelState {
	private boolean canceled = false;
	public final void setCanceled(boolean cancel) {
		canceled = cancel;
	}
	public final boolean isCanceled() {
		return canceled;
	}
}
