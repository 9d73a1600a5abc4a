/*
 * Goal that sends an occupant through a QMetaQueue: the occupant idles until the queue's process
 * time, asks the queue to place it, then steers to the spot the chosen queue assigns until the
 * queue reports it ready. Each Instance is a small state machine: NO_PATH_CHOSEN can move to
 * QUEUING or FAILED (or stay put), and QUEUING moves to REACHED. Placement happens only inside
 * generateSteeringBehavior, which callers reach after needsNewSteeringBehavior returns true, and
 * REACHED is set only inside isReached, so both must be polled for the goal to advance.
 */
package inferno.data2.ai;

import inferno.data2.ANode;
import inferno.data2.QMetaQueue;
import inferno.data2.TriPoint;
import inferno.sim.DoorQueue;
import inferno.sim.KB;
import inferno.sim.OccAgent;
import inferno.sim.path.PathGen;
import inferno.sim.steering.IPathPlanner;
import inferno.sim.steering.ISteeringBehavior;
import inferno.sim.steering.ITpSource;
import inferno.sim.steering.RegroupPlanner;
import inferno.sim.steering.Shortest;
import inferno.sim.steering.SteerUtil;
import inferno.sim.steering.inverse.ISeekCalc;
import inferno.sim.steering.inverse.Seek;
import inferno.sim.steering.inverse.Wander;
import inferno.sim.steering.locallyquickest.LocalTimeEstimate;
import inferno.sim.steering.locallyquickest.LocallyQuickest;
import inferno.sim.steering.locallyquickest.PointTarget;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Objects;
import java.util.function.Supplier;

import thunderheadeng.util.theUtil;

/**
 * SeekGoal that has an instance wait in a queue before steering.
 */
public class QueueGoal implements ISeekGoal, Serializable {
  private static final long serialVersionUID = 1L;

  public final QMetaQueue qSrc;

  private final boolean useShortestPlanner = false;

  public QueueGoal( final QMetaQueue qSrc ) {
    this.qSrc = qSrc;
  }

  @Override
  public int hashCode() {
    // Hash and equality depend only on the queue, so every QueueGoal on the same queue is equal to
    // the others.
    return 1714717917 + Objects.hashCode( qSrc );
  }

  @Override
  public boolean equals( final Object obj ) {
    if( obj == this ) return true;
    if( obj == null ) return false;
    // An exact class match is required, so a subclass instance never equals a QueueGoal.
    if( !obj.getClass().equals( this.getClass() ) ) return false;
    QueueGoal qg = (QueueGoal) obj;
    return Objects.equals( qSrc, qg.qSrc );
  }

  @Override
  public boolean isImmediate() {
    return false;
  }

  @Override
  public ISeekGoalInstance begin( KB kb, OccAgent agent ) {
    // The queue is asked for its process time when the goal begins, not when steering is first
    // built.
    return new Instance( this, agent, kb );
  }

  /************************************************************************/
  /*
  /*
  /************************************************************************/
  public static class Instance implements ISeekGoalInstance {
    private static final long serialVersionUID = 1L;

    private final QueueGoal d_queueGoal;

    /**
     * The terminal flag is what isReached returns, so both FAILED and REACHED end the goal and a
     * true result does not say which one happened.
     */
    private enum State {
      NO_PATH_CHOSEN( false ), QUEUING( false ), FAILED( true ), REACHED( true );

      public final boolean terminal;

      private State( final boolean terminal ) {
        this.terminal = terminal;
      }
    }

    private State d_state = State.NO_PATH_CHOSEN;
    private QMetaQueue.ProcessOption d_choice;
    private double d_processTime;

    private transient IProgressNote d_progress;

    public Instance( QueueGoal queueGoal, OccAgent occ, KB kb ) {
      d_queueGoal = queueGoal;
      d_state = State.NO_PATH_CHOSEN;
      // Fixed at creation; isTimeToChoose compares the simulation clock against this value on
      // every check.
      d_processTime = d_queueGoal.qSrc.getProcessTime( kb, occ );
    }

    /**
     * A null option marks the goal FAILED. An option with a chosen queue registers the occupant
     * with its parent queue; a temporary option leaves the state at NO_PATH_CHOSEN, so with the
     * process time already passed the occupant is placed again on the next steering update. An
     * option without a chosen queue changes nothing and is retried later.
     */
    private void choosePath( KB kb, OccAgent occ ) {
      QMetaQueue.ProcessOption successfulOption = d_queueGoal.qSrc.processOccupant( kb, occ );

      if( successfulOption == null ) {
        d_state = State.FAILED;
        d_choice = null;
      } else if( successfulOption.chosenQ != null ) {
        d_choice = successfulOption;
        d_choice.parentQ.addUnprocessedOccupant( occ, successfulOption );
        // If is temp don't wait!
        if( !successfulOption.temporary ) d_state = State.QUEUING;
      }
    }

    @Override
    public ISeekGoal getGoal() {
      return d_queueGoal;
    }

    @Override
    public boolean needsNewSteeringBehavior( KB kb, OccAgent occ ) {
      switch( d_state ) {
      case QUEUING:
        // While queuing, the parent queue decides when steering must be rebuilt, keyed by the
        // occupant and its leader.
        return d_choice.parentQ.shouldOccupantUpdateSteering( occ, d_choice.leader );
      case NO_PATH_CHOSEN:
        // Before placement a new behavior is requested once the process time arrives, which is
        // what leads generateSteeringBehavior to call choosePath.
        return isTimeToChoose( kb );
      default:
        return false;
      }
    }

    private boolean isTimeToChoose( KB kb ) {
      // Compared with a 1e-6 tolerance argument, so small floating-point error in the clock does
      // not delay placement by a step.
      return theUtil.ge( kb.getCurrentSimTime(), d_processTime, 1e-6 );
    }

    @Override
    public ISteeringBehavior generateSteeringBehavior( KB kb, OccAgent occ ) {
      // Idling means wandering around the occupant's current location; the Supplier defers
      // building it to the branches that need it.
      Supplier<ISteeringBehavior> getIdleSteerInPlace = () -> SteerUtil.newIdleSteer( kb, occ, () -> new Wander(), () -> new ITpSource.ConstTpSource( occ.getLoc() ) );

      if( ( d_state == State.NO_PATH_CHOSEN ) && isTimeToChoose( kb ) ) {
        choosePath( kb, occ );
      }

      TriPoint tp;
      // Every state but QUEUING idles in place: waiting for the process time, failed, reached, or
      // after a temporary placement.
      if( d_state != State.QUEUING ) {
        return getIdleSteerInPlace.get();
      } else {
        tp = d_choice.parentQ.getOccupantTriPoint( occ, d_choice.leader );
        // The queue may not yet have a spot for the occupant, or may tell it to idle where it is.
        if( ( tp == null ) || d_choice.parentQ.isOccupantIdling( occ ) ) {
          return getIdleSteerInPlace.get();
        }
      }

      // TODO optimal path planner
      IPathPlanner pathPlanner = new LocallyQuickest( occ, new LocalTimeEstimate.QueueSizes(), new PointTarget( new ITpSource.ConstTpSource( tp ) ) );

      // Seeks the assigned spot with a fixed target; a moved spot is picked up only when
      // needsNewSteeringBehavior asks for a rebuild.
      return SteerUtil.newSeekSteer( kb, occ, pathPlanner );
    }

    @Override
    public void end( KB kb, OccAgent occ ) {
    }

    @Override
    public boolean isReached( KB kb, OccAgent occ ) {
      // Readiness is asked of the queue only while queuing; once REACHED, later calls return true
      // without asking again.
      if( ( d_state == State.QUEUING ) && d_choice.parentQ.getOccupantReady( occ, true ) ) {
        d_state = State.REACHED;
      }

      return d_state.terminal;
    }

    @Override
    public ISeekCalc getIdleSeek( KB kb, final OccAgent occ ) {
      PathGen.PointGoal pg = new PathGen.PointGoal( getSeekPoint( kb, occ ) );
      IPathPlanner planner = new Shortest( Arrays.asList( pg ), false );
      if( occ.getOcc().occupantGroup != null ) {
        // Get a regrouping seek
        RegroupPlanner regroupPlanner = RegroupPlanner.createRegroupPlanner( occ, kb, planner );
        // The 0.2 radius matches the one used in contains.
        return new Seek( kb, occ, regroupPlanner, 0.2 );
      } else {
        return new Seek( kb, occ, planner, 0.2 );
      }
    }

    @Override
    public IProgressNote getProgress( KB kb, OccAgent occ ) {
      switch( d_state ) {
      case QUEUING:
        // While queuing, progress comes from the queue as a whole rather than from the occupant's
        // path; every other state reports PROGRESSING, so a waiting or failed occupant never
        // appears stalled.
        d_progress = d_choice.parentQ.checkProgress();
        break;
      default:
        d_progress = IProgressNote.PROGRESSING;
      }

      return d_progress;
    }

    @Override
    public void doorCrossed( final OccAgent agent, final DoorQueue door ) {
      //No-op
    }

    @Override
    public boolean contains( KB kb, final OccAgent occ, final TriPoint p ) {
      switch( d_state ) {
      case QUEUING:
        TriPoint storedDest = d_choice.parentQ.getLastKnownSteeringDest( occ, d_choice.leader );
        if( storedDest != null ) {
          // Uses the same 0.2 radius as the idle seek: a point 0.15 from the stored destination
          // gives 0.0225 <= 0.04 and is contained.
          return p.p.distanceSquared( storedDest.p ) <= 0.2 * 0.2;
        } else {
          return false;
        }
      default:
        return false;
      }
    }

    @Override
    public TriPoint getSeekPoint( KB kb, final OccAgent occ ) {
      switch( d_state ) {
      case QUEUING:
        // Returns the queue's last known destination for this occupant, which can be null; outside
        // queuing the current location is returned, so the idle seek holds the occupant in place.
        return d_choice.parentQ.getLastKnownSteeringDest( occ, d_choice.leader );
      default:
        return occ.getLoc();
      }
    }

    @Override
    public boolean isUrgent( KB kb, OccAgent occ ) {
      return false;
    }

    @Override
    public Collection<ANode> getDestinationRooms() {
      // No destination rooms, and GoalUtil.getLoc yields null for this goal, so overlap can find a
      // conflict only when the other goal's point falls inside this goal's stored destination.
      return Collections.emptySet();
    }

    @Override
    public boolean shouldFillRoomOnDetach( KB kb, OccAgent agent ) {
      return false;
    }
  }
}
