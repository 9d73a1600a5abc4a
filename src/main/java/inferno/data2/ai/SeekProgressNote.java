package inferno.data2.ai;

import inferno.data2.ANode;
import inferno.sim.KB;
import inferno.sim.OccAgent;

/**
 * Progress along a followed path: the first door ahead and the distance left. The occupant
 * progresses when it has no earlier note of this kind, heads for another door, or has less
 * distance left than before.
 */
public class SeekProgressNote implements IProgressNote {
  public final ANode firstDoor;
  public final double remainingDist;
  public final boolean progressing;

  public SeekProgressNote(KB kb, OccAgent occ, ANode firstDoor, double remainingDist, IProgressNote prev) {
    this.firstDoor = firstDoor;
    this.remainingDist = remainingDist;
    SeekProgressNote p = prev instanceof SeekProgressNote ? (SeekProgressNote) prev : null;
    this.progressing = p == null || p.firstDoor != firstDoor || remainingDist < p.remainingDist;
  }
}
