package inferno.data2.ai;

import inferno.sim.KB;
import inferno.sim.OccAgent;

/**
 * A goal an occupant seeks; each occupant that takes it gets an instance of its own.
 */
public interface ISeekGoal {
  /** Whether the goal is met as soon as it begins. */
  boolean isImmediate();

  ISeekGoalInstance begin(KB kb, OccAgent agent);
}
