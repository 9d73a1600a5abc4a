/*
 * Static helpers shared by seek goal instances: a test for whether two occupants' current goals
 * get in each other's way, hashing and equality of collections that ignore element order, and
 * building a progress note from an occupant's current path. The overlap test only finds a seek
 * point for point goals (getLoc returns null otherwise), so other goals overlap only through a
 * point the other goal seeks or through a shared destination room. Set comparison wraps plain
 * collections in a thin set view so the standard set hash and equality rules apply.
 */
package inferno.data2.ai;

import inferno.data2.ANode;
import inferno.data2.DoorDir;
import inferno.data2.TriPoint;
import inferno.geom.Util;
import inferno.sim.KB;
import inferno.sim.OccAgent;
import inferno.sim.path.IPathSeek;
import inferno.sim.steering.PathFollow;

import java.util.AbstractSet;
import java.util.Collection;
import java.util.Iterator;
import java.util.Set;

import thunderheadeng.util.Pair;

public class GoalUtil {
  public static boolean overlap(
                                KB kb,
                                final OccAgent occ1,
                                ISeekGoalInstance occ1CurrGoal,
                                final OccAgent occ2,
                                ISeekGoalInstance occ2CurrGoal) {
    // Check if occ1 is (currently) seeking a point occ2 expects to occupy
    TriPoint loc1 = getLoc(kb, occ1, occ1CurrGoal);
    // loc1 is null unless occ1 is pursuing a point goal, so for other goal kinds this check is
    // skipped.
    if (loc1 != null) {
      if (occ2CurrGoal.contains(kb, occ2, loc1)) {
        return true;
      }
    }

    // Check if occ2 is (currently) seeking a point occ1 expects to occupy
    TriPoint loc2 = getLoc(kb, occ2, occ2CurrGoal);
    if (loc2 != null) {
      if (occ1CurrGoal.contains(kb, occ1, loc2)) {
        return true;
      }
    }

    // Check if the goals share a destination room
    Collection<ANode> rooms1 = occ1CurrGoal.getDestinationRooms();
    Collection<ANode> rooms2 = occ2CurrGoal.getDestinationRooms();

    // Reached only when neither point check matched; point goals report no destination rooms, so
    // two point goals can overlap only through their points.
    return Util.containsAny(rooms1, rooms2);
  }

  public static int setHashCode(final Collection<?> coll) {
    if (coll == null) return 0;
    // Wrapping a non-set in CollSet gives it AbstractSet's hash, the sum of element hashes, so
    // order does not matter; duplicates are still summed, so [a, a] and [a] hash differently.
    return (coll instanceof Set<?>) ? coll.hashCode() : new CollSet<>(coll).hashCode();
  }

  public static boolean setsEqual(final Collection<?> coll1, final Collection<?> coll2) {
    if (coll1 == null) return coll2 == null;
    if (coll2 == null) return false;
    if ((coll1 instanceof Set<?>) && (coll2 instanceof Set<?>)) {
      return coll1.equals(coll2);
    } else {
      // AbstractSet.equals first compares sizes, which count duplicates, then checks membership by
      // linear scans through the wrapped collections.
      return new CollSet<>(coll1).equals(new CollSet<>(coll2));
    }
  }

  /**
   * Set view that supplies only iterator and size; every other set operation is inherited from
   * AbstractSet and works by iterating, so contains is linear. The wrapped collection is held by
   * reference, not copied.
   */
  private static class CollSet<T> extends AbstractSet<T> {
    private final Collection<T> d_coll;

    public CollSet(final Collection<T> coll) {
      d_coll = coll;
    }

    @Override
    public Iterator<T> iterator() {
      return d_coll.iterator();
    }

    @Override
    public int size() {
      return d_coll.size();
    }
  }

  private static TriPoint getLoc(KB kb, OccAgent occ, ISeekGoalInstance goal) {
    if (goal instanceof PointGoal.Instance) {
      return goal.getSeekPoint(kb, occ);
    }
    return null;
  }

  /**
   * Scans the current path from its first point for the first one that targets a door, and passes
   * that door, the remaining distance and the previous note to a new SeekProgressNote. With no
   * path follower or no path it reports PROGRESSING; if no point targets a door, firstDoor stays
   * null.
   */
  public static IProgressNote getSeekProgress(final KB kb, final OccAgent occ, IProgressNote prevProgress) {
    ANode firstDoor = null;

    PathFollow pf = occ.getPathFollow();
    if (pf != null && pf.getPath() != null) {
      int numPts = pf.getPath().getNumPoints(false);
      for (int m = 0; m < numPts; m++) {
        IPathSeek seek = pf.getPath().pointAt(m);
        Pair<ANode, DoorDir> door = seek.getTargetDoor();
        if (door != null) {
          firstDoor = door.v1;
          break;
        }
      }

      double remainingDist = occ.getRemainingDistance();
      // A NaN remaining distance is treated as infinitely far so the progress note still gets a
      // comparable number.
      if (Double.isNaN(remainingDist)) remainingDist = Double.POSITIVE_INFINITY;

      return new SeekProgressNote(kb, occ, firstDoor, remainingDist, prevProgress);
    } else {
      return IProgressNote.PROGRESSING;
    }
  }
}
