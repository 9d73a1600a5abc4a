package inferno.data2.ai;

import inferno.data2.ANode;
import inferno.data2.TriPoint;
import inferno.sim.DoorQueue;
import inferno.sim.KB;
import inferno.sim.OccAgent;
import inferno.sim.steering.ISteeringBehavior;
import inferno.sim.steering.inverse.ISeekCalc;

import java.io.Serializable;
import java.util.Collection;

/**
 * One occupant's pursuit of a seek goal.
 */
public interface ISeekGoalInstance extends Serializable {
  ISeekGoal getGoal();

  boolean isUrgent(KB kb, OccAgent occ);

  /** The point the occupant heads for now. */
  TriPoint getSeekPoint(KB kb, OccAgent occ);

  ISteeringBehavior generateSteeringBehavior(KB kb, OccAgent agent);

  /** Whether the steering made by generateSteeringBehavior is out of date; by default it never is. */
  default boolean needsNewSteeringBehavior(KB kb, OccAgent occ) {
    return false;
  }

  void end(KB kb, OccAgent agent);

  boolean isReached(KB kb, OccAgent agent);

  void doorCrossed(OccAgent agent, DoorQueue door);

  /** Whether the point lies where the occupant expects to be once the goal is reached. */
  boolean contains(KB kb, OccAgent occ, TriPoint p);

  /** How the occupant keeps its place while it waits. */
  ISeekCalc getIdleSeek(KB kb, OccAgent agent);

  IProgressNote getProgress(KB kb, OccAgent occ);

  Collection<ANode> getDestinationRooms();

  boolean shouldFillRoomOnDetach(KB kb, OccAgent agent);
}
