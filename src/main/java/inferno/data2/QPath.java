package inferno.data2;

import inferno.sim.KB;
import inferno.sim.OccAgent;
import inferno.sim.path.PathGen;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import javax.vecmath.Point3d;

import thunderheadeng.util.stat.IDistributedVal;

/**
 * One waiting line along a polyline. The first point is the front, next to the services; the
 * last is the end point, where occupants join. Places lie a spacing apart from the front; an
 * occupant moves up a place when the one ahead is free, and never past the places of those
 * ahead of it in line. On a follow-path line occupants join at the last place and walk the line
 * up; on another they go straight to their place.
 */
public class QPath implements Serializable {
	static final long serialVersionUID = 1L;

	private static final long SPACING_SEED = 0x5ace;

	private final List<TriPoint> d_points;
	private final boolean d_followPath;
	private final IDistributedVal<Double> d_spacingDist;
	private final double d_spacing;
	private QBaseQueue d_parent;
	private List<TriPoint> d_places;

	private final List<OccAgent> d_unprocessed = new ArrayList<>();
	/** The occupants in line, head first. */
	private final List<OccAgent> d_line = new ArrayList<>();
	private final Map<OccAgent, Integer> d_placeOf = new IdentityHashMap<>();

	public QPath(List<TriPoint> points, boolean followPath, IDistributedVal<Double> spacingDist) {
		d_points = points;
		d_followPath = followPath;
		d_spacingDist = spacingDist;
		d_spacing = spacingDist.getValue(new Random(SPACING_SEED));
	}

	public void setParentSubUnit(QBaseQueue parent) {
		d_parent = parent;
	}

	QBaseQueue getParent() {
		return d_parent;
	}

	/** The occupant joins the line on the next update. */
	public void addUnprocessedOccupant(OccAgent occ) {
		d_unprocessed.add(occ);
	}

	/** Enqueues the waiting joiners, then offers a head that is at the front to a service. */
	public void update(KB kb) {
		if (d_places == null) {
			d_places = getPlaces(kb.getMesh());
		}
		for (OccAgent occ : d_unprocessed) {
			d_line.add(occ);
			int last = d_places.size() - 1;
			d_placeOf.put(occ, d_followPath ? last : Math.min(d_line.size() - 1, last));
			d_parent.setEnqueued(occ, this);
			d_parent.setQPath(occ, this);
		}
		d_unprocessed.clear();
		if (isHeadAtFront() && d_parent.tryServiceAccept(d_line.get(0), this)) {
			d_placeOf.remove(d_line.remove(0));
		}
	}

	private List<TriPoint> getPlaces(Mesh mesh) {
		List<TriPoint> places = new ArrayList<>();
		for (int i = 0; i * d_spacing <= getPathLength() + 1e-9; i++) {
			double along = i * d_spacing;
			for (int s = 0; s + 1 < d_points.size(); s++) {
				Point3d a = d_points.get(s).p;
				Point3d b = d_points.get(s + 1).p;
				double len = a.distance(b);
				if (along <= len + 1e-9 || s + 2 == d_points.size()) {
					Point3d p = new Point3d();
					p.interpolate(a, b, Math.min(1, along / len));
					Tri tri = mesh.getTri(p);
					places.add(new TriPoint(tri != null ? tri : d_points.get(s).tri, p));
					break;
				}
				along -= len;
			}
			if (d_spacing <= 0) {
				break;
			}
		}
		if (places.isEmpty()) {
			places.add(d_points.get(0));
		}
		return places;
	}

	private boolean isHeadAtFront() {
		if (d_line.isEmpty()) {
			return false;
		}
		OccAgent head = d_line.get(0);
		return d_placeOf.get(head) == 0 && head.getLoc().p.distance(d_places.get(0).p) <= getEndPointRadius(head);
	}

	public int getEnqueuedOccCount() {
		return d_line.size();
	}

	public TriPoint getEndPoint() {
		return d_points.get(d_points.size() - 1);
	}

	public boolean getFollowPath() {
		return d_followPath;
	}

	public double getPathLength() {
		return PathGen.getPathLength(d_points);
	}

	public IDistributedVal<Double> getSpacingDist() {
		return d_spacingDist;
	}

	public List<TriPoint> getPoints() {
		return d_points;
	}

	/** Within this distance of its place an occupant stands at it: half the spacing. */
	public double getEndPointRadius(OccAgent occ) {
		return d_spacing / 2;
	}

	/** The occupant's place in line, the same object while the place is the same. */
	public TriPoint getOccupantTriPoint(OccAgent occ) {
		Integer place = d_placeOf.get(occ);
		return place != null ? d_places.get(place) : null;
	}

	/** Moves the occupant up a place when the place ahead is free; true when it moved. */
	public boolean tryIncrementOccTriPoint(KB kb, OccAgent occ) {
		Integer place = d_placeOf.get(occ);
		if (place == null || place <= d_line.indexOf(occ) || d_placeOf.containsValue(place - 1)) {
			return false;
		}
		d_placeOf.put(occ, place - 1);
		return true;
	}

	/** Whether a head waits at the front and is not taken. */
	public boolean isOccHeadStuck(KB kb) {
		return isHeadAtFront();
	}
}
