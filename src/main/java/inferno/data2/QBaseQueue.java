package inferno.data2;

import inferno.data2.ai.IProgressNote;
import inferno.sim.KB;
import inferno.sim.OccAgent;
import inferno.sim.OccGroup;
import inferno.sim.path.EdgeFilters;
import inferno.sim.path.PathChange;
import inferno.sim.path.PathGen;
import inferno.sim.steering.Shortest;

import java.awt.Color;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Random;
import java.util.Set;
import java.util.Stack;
import java.util.function.Consumer;
import java.util.function.Predicate;

import merlin.actions.WriteMesh;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

import thunderheadeng.util.IdentityHashSet;
import thunderheadeng.util.LinkedIdentityHashMap;
import thunderheadeng.util.stat.IDistributedVal;
import thunderheadeng.util.stat.IUrn;

/**
 * A queue made of line paths that lead occupants to service points.
 */
public class QBaseQueue extends QMetaQueue implements Serializable {

	static final long serialVersionUID = 1L;

	private final String d_name;
	private final Color d_color;
	private boolean d_occupantsStuck = false;

	private List<QServicePoint> d_services = new ArrayList<QServicePoint>();
	private Map<OccAgent, QServicePoint> d_occServiceMap = new LinkedIdentityHashMap<OccAgent, QServicePoint>();

	private List<QPath> d_paths;
	private List<QPath> d_hotPaths = new ArrayList<>();
	private Map<OccAgent, QPath> d_occPathsMap = new LinkedIdentityHashMap<>();

	private final Map<OccGroup, OccAgent> d_groupLeaders = new LinkedIdentityHashMap<>();
	private final Map<OccAgent, ProcessOption> d_unprocessedLeaderContenders = new LinkedIdentityHashMap<>();

	private Map<OccAgent, Stack<TriPoint>> d_occDestinations = new LinkedIdentityHashMap<OccAgent, Stack<TriPoint>>();
	private Set<OccAgent> d_occReady = new IdentityHashSet<OccAgent>();

	private Set<OccAgent> d_needsNewSteering = new IdentityHashSet<>();
	private Map<OccAgent, TriPoint> d_lastKnownSteeringDest = new IdentityHashMap<>();
	private Set<OccAgent> d_idlingAgents = new IdentityHashSet<>();

	private double d_avgServiceTime = 1;

	public QBaseQueue(String name, Color color, List<QServicePoint> services, List<QPath> queues, QMetaQueue parent,
			QBalancingType bType, IUrn<Integer> sortUrn) {
		super(bType, sortUrn);

		d_name = name;
		d_color = color;
		d_services = services;
		d_paths = queues;

		for (QServicePoint service : d_services) {
			service.setParent(this);
		}

		for (QPath queue : d_paths) {
			queue.setParentSubUnit(this);
		}

		if (d_services.size() > 0) {
			double avgTime = 0;
			for (QServicePoint service : d_services) {
				avgTime += service.getAvgWaitTime();
			}

			// The average of the services' wait times, for example 4 and 8 give 6. With no
			// services it stays at 1.
			d_avgServiceTime = avgTime / d_services.size();
		}
	}

	public String getName() {
		return d_name;
	}

	public Color getColor() {
		return d_color;
	}

	@Override
	public int getNumPaths() {
		return d_paths.size();
	}

	public IProgressNote checkProgress() {
		if (d_occupantsStuck) {
			return IProgressNote.NOT_PROGRESSING;
		} else {
			return IProgressNote.PROGRESSING;
		}
	}

	public QServicePoint getService(OccAgent agent, boolean checkGroupLeader) {
		if (checkGroupLeader && agent.getGroup().isPresent()) {
			OccAgent leader = d_groupLeaders.get(agent.getGroup().get());
			if (leader != null) {
				agent = leader;
			}
		}

		return d_occServiceMap.get(agent);
	}

	public void updateProgress(KB kb, double dt) {
		boolean servicesEmpty = true;
		for (QServicePoint serv : d_services) {
			if (serv.getServicingOcc() != null) {
				servicesEmpty = false;
			}
		}

		boolean allOccsStuck = true;
		for (QPath path : d_paths) {
			if (!path.isOccHeadStuck(kb)) {
				allOccsStuck = false;
				break;
			}
		}

		d_occupantsStuck = servicesEmpty && allOccsStuck;
	}

	public JSONObject toJSON(Map<IDistributedVal<?>, Integer> distributions) {
		JSONObject obj = new JSONObject();
		obj.put("name", d_name);
		obj.put("color", WriteMesh.convertColorToJSON(d_color));

		JSONArray queues = new JSONArray();
		for (QPath path : d_paths) {
			JSONObject qObj = new JSONObject();
			qObj.put("followpath", path.getFollowPath());
			// Every path spacing distribution and every service wait distribution must be a key in
			// distributions, or the toString calls fail.
			qObj.put("spacingIndex", distributions.get(path.getSpacingDist()).toString());

			JSONArray qPoints = new JSONArray();
			for (TriPoint p : path.getPoints())
				qPoints.add(p.p.toString());

			qObj.put("points", qPoints);
			queues.add(qObj);
		}
		obj.put("paths", queues);

		JSONArray services = new JSONArray();
		for (QServicePoint serv : d_services) {
			JSONObject servObj = new JSONObject();
			servObj.put("point", serv.getLocation().toString());
			servObj.put("distindex", distributions.get(serv.getWaitTimeDist()).toString());
			services.add(servObj);
		}
		obj.put("services", services);

		if (getDistributionUrn() == null) {
			obj.put("sortindex", "null");
			obj.put("sorting", "auto");
		} else {
			obj.put("sortindex", distributions.get(getDistributionUrn()));
			obj.put("sorting", "dist");
		}

		return obj;
	}

	public List<QServicePoint> getServicePoints() {
		return d_services;
	}

	public List<QPath> getPaths() {
		return d_paths;
	}

	public List<QPath> getOccLineQueue() {
		return d_paths;
	}

	/**
	 * Checks the current OccAgent line queue this occupant is on
	 * and returns the queue's endpoint radius.
	 * 
	 * If the OccAgent is not queued, a default radius of 0.5 is returned.
	 * @return the endpoint radius
	 */
	public double getEndPointRadius(OccAgent occ) {
		if (d_occPathsMap.containsKey(occ)) {
			return d_occPathsMap.get(occ).getEndPointRadius(occ);
		} else {
			return .5D;
		}
	}

	public boolean getOccupantReady(OccAgent occ, boolean removeIfReady) {
		// With removeIfReady the ready flag is consumed, so only the first such check sees true.
		synchronized (d_occReady) {
			if (removeIfReady) {
				return d_occReady.remove(occ);
			} else {
				return d_occReady.contains(occ);
			}
		}
	}

	public OccAgent getLeaderOfOcc(OccAgent occ) {
		Optional<OccGroup> ogroup = occ.getGroup();
		if (!ogroup.isPresent()) {
			return null;
		}

		OccGroup group = ogroup.get();
		if (group.getLeader() != null) {
			return group.getLeader();
		}

		return d_groupLeaders.get(group);
	}

	/**
	 * Get the location this occupant queue is trying to go to on the next
	 * steering update.
	 * If leader is not null, the destination of the occ is actually based
	 * on the destination of the leader.
	 * @param  leader if not null, the destination of the occ is based on this leader (a groups function)
	 * @return the destination point, or the occupant's own location if none is known
	 */
	public TriPoint getOccupantTriPoint(OccAgent occ, OccAgent leader) {
		if (leader != null) {
			if (d_occDestinations.get(leader) != null) {
				return d_occDestinations.get(leader).peek();
			} else if (d_occPathsMap.get(leader) != null) {
				return d_occPathsMap.get(leader).getOccupantTriPoint(leader);
			} else {
				return occ.getLoc();
			}
		} else {
			if (d_occDestinations.get(occ) != null) {
				return d_occDestinations.get(occ).peek();
			} else if (d_occPathsMap.get(occ) != null) {
				return d_occPathsMap.get(occ).getOccupantTriPoint(occ);
			} else {
				return occ.getLoc();
			}
		}
	}

	/**
	 * Increment this occupant to their next piece of the queue.
	 * You ensure an increment was successful by checking the return value
	 * of this function. False indicates an increment was not possible this update.
	 * If the occupant has no destinations (not enqueued for example), false is
	 * also returned.
	 * @return true if the occ did indeed increment queue positions
	 */
	public boolean tryIncrementOccTriPoint(KB kb, OccAgent occ) {
		if (d_occDestinations.get(occ) != null) {
			// The last destination on the stack is never popped, so peek() in getOccupantTriPoint
			// always has a point while the entry exists.
			if (d_occDestinations.get(occ).size() == 1) {
				return false;
			} else {
				d_occDestinations.get(occ).pop();
				return true;
			}
		} else if (d_occPathsMap.get(occ) != null) {
			return d_occPathsMap.get(occ).tryIncrementOccTriPoint(kb, occ);
		} else {
			return false;
		}
	}

	@Override
	public ProcessOption processOccupant(KB kb, OccAgent occ) {

		/* Leader checks */
		Optional<OccGroup> ogroup = occ.getGroup();
		OccAgent groupLeader = null;
		boolean temporary = false;

		if (ogroup.isPresent()) {
			OccGroup group = ogroup.get();

			/* If the group has appointed a leader, return the leader queue */
			if (group.getLeader() != null) {
				// With an appointed leader, members join the leader's path at zero wait once it
				// has one. Until then they get an infinite wait. The leader itself goes on to
				// choose a path.
				QPath leaderPath = d_occPathsMap.get(group.getLeader());
				if (leaderPath != null) {
					return new ProcessOption(false,
						group.getLeader(), leaderPath, 0);
				} else if (group.getLeader() != occ) {
					return new ProcessOption(false,
						group.getLeader(), null, Double.MAX_VALUE);
				} else {
					groupLeader = group.getLeader();
				}
			} else {
				// Leader has already been decided, return their path
				OccAgent leader = d_groupLeaders.get(group);
				// A leader elected in update() is reused. Without one, the occupant becomes a
				// temporary contender for the next election.
				if (leader != null) {
					assert (d_occPathsMap.containsKey(leader));
					return new ProcessOption(false,
						leader, d_occPathsMap.get(leader), 0D);
				} else {
					// Assign temporary and unprocessed
					temporary = true;
				}
			}
		}

		/* Enqueue the occupant on a path */
		if (!d_paths.isEmpty()) {
			/* Choose a path to join */
			double waitTime = Double.MAX_VALUE;
			QPath chosenQ = null;
			switch (getBalancingType()) {
					/* Lowest Wait Time Option */
				case TIME:
					int qIndex = -1;
					for (int i = 0; i < d_paths.size(); i++) {
						// Get QueueLength, exclude target
						int occNum = d_paths.get(i).getEnqueuedOccCount();
						// Path length check
						Predicate<PathChange> filter = Shortest.getPathFilter(kb, occ, false);

						PathGen.IPathResult pathResult = PathGen.getPath(
							kb.getMesh(), occ.getLoc().tri, null, null,
							occ.getLoc().p, new PathGen.PointGoal(d_paths.get(i).getEndPoint()),
							occ.getOcc().bodyShape.getGeomRadius(), Double.MAX_VALUE, filter, null);

						if (pathResult.isSuccessful()) {
							double dist = pathResult.getLength();
							// A follow-path line is walked end to end, so its own length is added
							// to the approach distance.
							if (d_paths.get(i).getFollowPath())
								dist += d_paths.get(i).getPathLength();

							// Estimated wait is dist / maxVel + maxVel * 2 per queued occupant +
							// avgServiceTime per queued occupant. For example, maxVel 1.2, dist
							// 12, 3 queued and avgServiceTime 5 give 10 + 7.2 + 15 = 32.2.
							double thisWaitTime = dist / occ.getOcc().maxVel +
									(occ.getOcc().maxVel * occNum * 2) +
									occNum * d_avgServiceTime;

							// The strict comparison keeps the earliest path on a tie, so list
							// order matters. Paths with no walkable route never win, and if none
							// succeed no path is chosen.
							if (thisWaitTime < waitTime) {
								qIndex = i;
								waitTime = thisWaitTime;
							}
						}
					}

					if (qIndex == -1) {
						chosenQ = null;
					} else {
						chosenQ = d_paths.get(qIndex);
					}

					break;
				/* Probable Wait Time Option */
				case PROBABILITY:
					// The fixed seed with the time-based random keeps this draw repeatable per
					// occupant. The urn value is used directly as an index and must lie in [0,
					// number of paths).
					Random rnd = kb.getTimeBasedRandom(occ.getOcc(), 718363257163948952L);
					int chosenNum = (Integer) getDistributionUrn().getValue(rnd);
					chosenQ = d_paths.get(chosenNum);
					break;
				case PROFILE:
					// TODO: Implement
					chosenQ = null;
					break;
				default:
					chosenQ = d_paths.get(0);
					break;
			}

			if (chosenQ != null) {
				return new ProcessOption(temporary, groupLeader, chosenQ, waitTime);
			}
		}

		return null;
	}

	public boolean tryServiceAccept(OccAgent occ, QPath q) {
		QServicePoint chosenS = null;
		// The nearest ready service by straight-line distance is picked. Services without a
		// location are skipped, and one 999999 or more away is never chosen.
		double chosenDist = 999999f;
		for (QServicePoint service : d_services) {
			if (service.getLocation() == null) {
				continue;
			}
			double thisDist = occ.getLoc().p.distance(service.getLocation().p);
			if (service.isReady() && thisDist < chosenDist) {
				chosenS = service;
				chosenDist = thisDist;
			}
		}

		if (chosenS != null) {
			// A one-element stack holds the occupant at the service location, because
			// tryIncrementOccTriPoint refuses to pop the last point.
			Stack<TriPoint> singleStack = new Stack<>();
			singleStack.add(chosenS.getLocation());
			d_occDestinations.put(occ, singleStack);
			d_occServiceMap.put(occ, chosenS);
			// Dropping the path entry makes the destination stack the only source of this
			// occupant's target from now on.
			d_occPathsMap.remove(occ);

			// Marking the service busy keeps the next accepted occupant from being sent to the
			// same point.
			chosenS.setReady(false);
			chosenS.setServicingOcc(occ);

			if (q != null) {
				d_hotPaths.add(q);
			}

			return true;
		}

		return false;
	}

	protected void setEnqueued(OccAgent occ, QPath path) {
		d_occReady.remove(occ);
		d_occPathsMap.put(occ, path);
	}

	protected void setQPath(OccAgent occ, QPath path) {
		occ.getOcc().qpath = path;
	}

	protected boolean tryDischargeOccupant(OccAgent occ) {
		// Discharge happens only from the last queue in the chain. Otherwise the occupant's state
		// here is left untouched.
		if (getNext() != null) {
			return false;
		}
		
		// Every group member is marked ready and loses its qpath, but only the discharged
		// occupant's own map entries are cleared.
		Consumer<OccAgent> dischargeOcc = agent -> {
			d_occReady.add(agent);
			setQPath(agent, null);
		};

		dischargeOcc.accept(occ);
		d_occDestinations.remove(occ);
		d_occServiceMap.remove(occ);
		d_idlingAgents.remove(occ);
		d_lastKnownSteeringDest.remove(occ);

		if (occ.getGroup().isPresent()) {
			OccGroup group = occ.getGroup().get();
			for (OccAgent member : group.getMembers()) {
				if (member == occ) {
					continue;
				}

				dischargeOcc.accept(member);
			}

			// With the leader entry gone, members no longer get routed to this group's old path.
			d_groupLeaders.remove(group);
		}

		return true;
	}

	public void update(KB kb, double dt) {
		/* Update occ groups */
		if (!d_unprocessedLeaderContenders.isEmpty()) {
			Map<OccGroup, List<Map.Entry<OccAgent, ProcessOption>>> groups = new LinkedIdentityHashMap<>();

			for (Map.Entry<OccAgent, ProcessOption> entry : d_unprocessedLeaderContenders.entrySet()) {
				// get() cannot be empty here, because contenders are only added with a temporary
				// option, and processOccupant sets temporary only inside the group-present branch.
				groups.computeIfAbsent(entry.getKey().getGroup().get(), g -> new ArrayList<>())
					.add(entry);
			}

			for (Map.Entry<OccGroup, List<Map.Entry<OccAgent, ProcessOption>>> entry : groups.entrySet()) {
				/* Leader winner calculations */
				List<Map.Entry<OccAgent, ProcessOption>> competitors = entry.getValue();
				Map.Entry<OccAgent, ProcessOption> winner;
				if (competitors.size() == 1) {
					winner = competitors.iterator().next();
				} else {
					// The winner is the contender with the lowest estimated wait time. Ties go to
					// the lower occupant id, so the same inputs always elect the same leader.
					winner = competitors.stream().min((c1, c2) -> {
						int comp = Double.compare(c1.getValue().waitTime, c2.getValue().waitTime);
						if (comp != 0) {
							return comp;
						}

						return Integer.compare(c1.getKey().getOcc().id, c2.getKey().getOcc().id);
					}).get();
				}

				// Only the winner is handed to its chosen path. The other members later reach
				// processOccupant and are pointed at this leader's path through d_groupLeaders.
				winner.getValue().chosenQ.addUnprocessedOccupant(winner.getKey());
				d_groupLeaders.put(entry.getKey(), winner.getKey());
			}

			d_unprocessedLeaderContenders.clear();
		}

		for (QServicePoint sp : d_services) {
			sp.update(kb, dt);
		}

		for (QPath path : d_paths) {
			path.update(kb);
		}

		updateProgress(kb, dt);

		/* Move paths that just handed an occupant to a service to the back of the list */
		for (QPath path : d_hotPaths) {
			d_paths.remove(path);
			d_paths.add(path);
		}

		d_hotPaths.clear();

		updateSteeringTracker(kb);
	}

	private void updateSteeringTracker(KB kb) {
		// Flags are rebuilt on every update, so a steering request lasts for one update only.
		d_needsNewSteering.clear();

		/* Check if OccAgent has reached their destination, and update them if so */
		for (OccAgent occ : d_occDestinations.keySet()) {
			if (checkNeedsSteeringUpdate(kb, occ)) {
				d_needsNewSteering.add(occ);
			}
		}

		for (OccAgent occ : d_occPathsMap.keySet()) {
			if (checkNeedsSteeringUpdate(kb, occ)) {
				d_needsNewSteering.add(occ);
			}
		}
	}

	/**
	 * This method will return true if the occupant needs their steering updated.
	 *
	 * Occupants steering is updated if their destination has changed, if they reach
	 * their destination, or if they stop idling.
	 */
	private boolean checkNeedsSteeringUpdate(KB kb, OccAgent occ) {
		OccAgent leader = getLeaderOfOcc(occ);
		TriPoint destination = getOccupantTriPoint(occ, leader);
		TriPoint lastKnownSteeringDest = d_lastKnownSteeringDest.get(occ);
		
		if(destination == null) {
			return false;
		}

		// This is a reference comparison, so a new TriPoint object counts as a change even if it
		// has the same position. On the first check the stored value is null, so it is recorded
		// here, and it is always non-null below.
		if(lastKnownSteeringDest != destination) {
			d_lastKnownSteeringDest.put(occ, destination);
			return true;
		}

		// Check if the occ has reached his estimated position (the position he wants to go to)
		double checkDist = getEndPointRadius(occ);
		if (leader != null && occ != leader) {
			// Followers steer toward the leader's point, so they count as arrived at twice the
			// radius.
			checkDist *= 2;
		}

		double dist = occ.getLoc().p.distance(lastKnownSteeringDest.p);
		if(	dist < checkDist &&
				!kb.getMesh().isPathObstructed(occ.getLoc(), lastKnownSteeringDest, 0D, EdgeFilters.acceptAll())) {

			// If we can be incremented, then give him a new destination (updating steering)
			if(tryIncrementOccTriPoint(kb, occ)) {
				if(isOccupantIdling(occ)) {
					d_idlingAgents.remove(occ);
				}
				return true;
			} else if(isOccupantIdling(occ)) {
				return false;
			} else {
				d_idlingAgents.add(occ);
				return true;
			}
		}

		// Not at his destination yet, he will be updated only IF he was signaled as previously
		// not having a destination but currently does.
		if(isOccupantIdling(occ)) {
			d_idlingAgents.remove(occ);
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Gets this occupants last known steering destination point. That is
	 * the last destination recorded for this occupant (or its leader, if given).
	 */
	public TriPoint getLastKnownSteeringDest(OccAgent occ, OccAgent leader) {
		if(leader != null) {
			occ = leader;
		}

		return d_lastKnownSteeringDest.get(occ);
	}

	public boolean isOccupantIdling(OccAgent occ) {
		return d_idlingAgents.contains(occ);
	}

	public boolean shouldOccupantUpdateSteering(OccAgent occ, OccAgent leader) {
		if (leader != null) {
			occ = leader;
		}

		return d_needsNewSteering.contains(occ);
	}

	public void addUnprocessedOccupant(OccAgent occ, ProcessOption choice) {
		// Followers and occupants already on a path are ignored. Temporary options wait for the
		// leader election in update(); the rest go straight to their path.
		if (choice.leader != null && choice.leader != occ) {
			return;
		} else if (d_occPathsMap.containsKey(occ)) {
			return;
		}

		if (choice.temporary) {
			synchronized(d_unprocessedLeaderContenders) {
				d_unprocessedLeaderContenders.put(occ, choice);
			}
		} else {
			choice.chosenQ.addUnprocessedOccupant(occ);
		}
	}
}
