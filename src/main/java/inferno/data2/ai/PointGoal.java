/*
 * Goal of getting within a radius of a point supplied by an ITpSource. PointGoal holds the target
 * definition and hands out an Instance from begin; the instance plans steering toward the point,
 * counts as reached once the occupant is inside the radius with an unobstructed straight line to
 * the point, and tracks progress through GoalUtil. The point is read from the source on every
 * call, so a source that changes moves the target, and hashCode and equals depend on the point at
 * the moment they run.
 */
package inferno.data2.ai;

import inferno.data2.ANode;
import inferno.data2.TriPoint;
import inferno.sim.DoorQueue;
import inferno.sim.KB;
import inferno.sim.OccAgent;
import inferno.sim.path.EdgeFilters;
import inferno.sim.path.PathGen;
import inferno.sim.steering.IPathPlanner;
import inferno.sim.steering.ISteeringBehavior;
import inferno.sim.steering.ITpSource;
import inferno.sim.steering.RegroupPlanner;
import inferno.sim.steering.Shortest;
import inferno.sim.steering.SteerUtil;
import inferno.sim.steering.inverse.ISeekCalc;
import inferno.sim.steering.inverse.Seek;
import inferno.sim.steering.locallyquickest.LocalTimeEstimate;
import inferno.sim.steering.locallyquickest.LocallyQuickest;
import inferno.sim.steering.locallyquickest.PointTarget;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;

import thunderheadeng.util.theUtil;

/************************************************************************/
/*
/* Seek a particular point to some specified radius.
/************************************************************************/
public class PointGoal implements ISeekGoal, Serializable {
  static final long serialVersionUID = 1L;
  public final ITpSource ptSrc;
  public final double radius;

  /**
   * Picks the Shortest planner instead of LocallyQuickest in generateSteeringBehavior; only the
   * three-argument constructor sets it.
   */
  private boolean useShortestPlanner = false;

  public PointGoal(ITpSource ptSrc, double radius) {
    this.ptSrc = ptSrc;
    this.radius = radius;
  }

  /**
   * Convenience constructor to avoid wrapping.
   */
  public PointGoal(TriPoint tp, double r) {
    this(new ITpSource.ConstTpSource(tp), r);
  }

  public PointGoal(ITpSource ptSrc, double radius, boolean useShortestPlanner) {
    this(ptSrc, radius);
    this.useShortestPlanner = useShortestPlanner;
  }

  @Override
  public int hashCode() {
    // Uses the same fields as equals (current point and radius); useShortestPlanner is left out of
    // both, so goals that differ only in planner are equal.
    return 1714717917 + ptSrc.getTriPoint().hashCode() + theUtil.hashCode(radius);
  }

  @Override
  public boolean equals(Object obj) {
    if (obj == this) return true;
    if (!(obj instanceof PointGoal)) return false;
    PointGoal pg = (PointGoal) obj;
    // Radius is compared exactly, so 1.0 and 1.0000001 make different goals.
    return ptSrc.getTriPoint().equals(pg.ptSrc.getTriPoint()) && radius == pg.radius;
  }

  @Override
  public boolean isImmediate() {
    return false;
  }

  @Override
  public ISeekGoalInstance begin(KB kb, OccAgent agent) {
    // Each call makes a fresh Instance; kb and agent are not used, so the instance keeps no state
    // for the agent other than its progress note.
    return new Instance(this);
  }

  /************************************************************************/
  /*
  /*
  /************************************************************************/

  public static class Instance implements ISeekGoalInstance {
    private static final long serialVersionUID = 0x1;
    private PointGoal pointGoal;
    /**
     * Transient, so after deserialization it is null and the next getSeekProgress call receives no
     * previous note.
     */
    private transient IProgressNote d_progress;

    public Instance(PointGoal pointGoal) {
      this.pointGoal = pointGoal;
    }

    @Override
    public ISeekGoal getGoal() {
      return pointGoal;
    }

    @Override
    public boolean isUrgent(KB kb, OccAgent occ) {
      return false;
    }

    @Override
    public TriPoint getSeekPoint(KB kb, final OccAgent occ) {
      return pointGoal.ptSrc.getTriPoint();
    }

    @Override
    public ISteeringBehavior generateSteeringBehavior(KB kb, final OccAgent agent) {
      IPathPlanner pathPlanner;
      // Shortest plans toward the point source through PathGen; the default LocallyQuickest weighs
      // local time estimates based on queue sizes toward the same point.
      if (pointGoal.useShortestPlanner) {
        PathGen.PointGoal pg = new PathGen.PointGoal(pointGoal.ptSrc);
        pathPlanner = new Shortest(pg, false);
      } else {
        // TODO optimal path planner
        pathPlanner = new LocallyQuickest(agent, new LocalTimeEstimate.QueueSizes(), new PointTarget(pointGoal.ptSrc));
      }

      return SteerUtil.newSeekSteer(kb, agent, pathPlanner);
    }

    @Override
    public void end(KB kb, final OccAgent agent) {
    }

    @Override
    public boolean isReached(KB kb, final OccAgent agent) {
      // Reached only when inside the radius and the point is directly visible
      if (contains(kb, agent, agent.getLoc())) {
        // Being inside the radius is not enough: a point within range but behind an obstruction is
        // not reached. The check uses zero width and accepts every edge.
        return !kb.getMesh().isPathObstructed(agent.getLoc(), pointGoal.ptSrc.getTriPoint(), 0.0, EdgeFilters.acceptAll());
      } else {
        return false;
      }
    }

    @Override
    public void doorCrossed(final OccAgent agent, final DoorQueue door) {
      //No-op
    }

    @Override
    public boolean contains(KB kb, final OccAgent occ, final TriPoint p) {
      // Compares squared distances between the .p positions, avoiding a square root; with radius
      // 0.5, a point 0.4 away gives 0.16 <= 0.25 and is contained, while 0.6 away gives 0.36 and
      // is not.
      return p.p.distanceSquared(pointGoal.ptSrc.getTriPoint().p) <= pointGoal.radius * pointGoal.radius;
    }

    @Override
    public ISeekCalc getIdleSeek(KB kb, final OccAgent agent) {
      // The idle seek always uses a Shortest planner toward the current point, whatever
      // useShortestPlanner says.
      PathGen.PointGoal pg = new PathGen.PointGoal(getSeekPoint(kb, agent));
      IPathPlanner planner = new Shortest(Arrays.asList(pg), false);
      // Occupants in a group get the planner wrapped in a RegroupPlanner; both branches seek to
      // the goal's own radius.
      if (agent.getOcc().occupantGroup != null) {
        // Get a regrouping seek
        RegroupPlanner regroupPlanner = RegroupPlanner.createRegroupPlanner(agent, kb, planner);
        return new Seek(kb, agent, regroupPlanner, pointGoal.radius);
      } else {
        return new Seek(kb, agent, planner, pointGoal.radius);
      }
    }

    @Override
    public IProgressNote getProgress(KB kb, OccAgent occ) {
      // The new note is stored so the following call can pass it back as the previous one.
      d_progress = GoalUtil.getSeekProgress(kb, occ, d_progress);
      return d_progress;
    }

    @Override
    public Collection<ANode> getDestinationRooms() {
      // No destination rooms, so GoalUtil.overlap finds conflicts with this goal only through its
      // point.
      return Collections.emptySet();
    }

    @Override
    public boolean shouldFillRoomOnDetach(KB kb, OccAgent agent) {
      return false;
    }
  }
}
